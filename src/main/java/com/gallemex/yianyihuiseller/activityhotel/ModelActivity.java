/*
 * Shows a screen with no title bar, then fetches data from a web service and keeps the reply.
 * getInfo first posts a what-0 message to the handler, then queues a Volley POST whose JSON body
 * has a single "start" key. When a non-null reply arrives, it is stored in the jsonObject field
 * and a second what-0 message is posted. So the handler runs once right after onCreate and once
 * more for each reply.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelActivity extends BaseActivity implements OnClickListener{
	private JSONObject jsonObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after content is
		// added throws an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_model);
		initView();
		getInfo();
	}
	
	private void initView(){
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
	/**
	 * A Handler built without a Looper binds to the creating thread's looper, here the main
	 * thread, so handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				break;
			
			default:
				break;
			}
		}
	};
	
	private void getInfo() {
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
		try {
			// This local body shadows the field of the same name; the field is set only from the
			// reply.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("start", "");
			JsonObjectRequest jor = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://www.shop.example/yayhservice/", jsonObject, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					if(response != null){
						// The qualifier is needed because the plain name would refer to the
						// enclosing local request body, not the field.
						ModelActivity.this.jsonObject = response;
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					
				}
			}) {
			};
			// Nothing is sent until the request joins the shared queue in MyApplication; Volley
			// delivers both listeners on the main thread.
			MyApplication.queues.add(jor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
