/*
 * Shows one customer review taken from the intent extras and posts the shop's reply to it. The
 * Volley listener stores the response in jsonObject and sends message 0. mHandler shows "result"
 * and, when "flag" is "true", sets RefreshFlag's pingjia value to 1 and finishes.
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复评价：显示评价，提交商家回复，评价管理界面回来后重新加载
 */
public class PingjiaReplyActivity extends BaseActivity implements View.OnClickListener {
	private EditText replyEditText;
	private long commentId;
	private JSONObject jsonObject;

	/**
	 * Message 0 means jsonObject holds a new response.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					if (jsonObject.getString("flag").equals("true")) {
						// Set before finish, so the value is in place when the previous screen
						// resumes.
						RefreshFlag.setPingjia(1);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pingjia_reply);
		// Taken from the "id" extra; 0 when the extra is missing.
		commentId = getIntent().getLongExtra("id", 0);
		((TextView) findViewById(R.id.username)).setText(getIntent().getStringExtra("userName"));
		((TextView) findViewById(R.id.comment_time)).setText(getIntent().getStringExtra("commentTime"));
		((TextView) findViewById(R.id.comment_content)).setText(getIntent().getStringExtra("commentContent"));
		((TextView) findViewById(R.id.shangpin_name)).setText(getIntent().getStringExtra("shangpinName"));
		// Shows the first star views and hides the rest, so 3 shows star1 to star3. A value above
		// 5 shows all five, and 0 or less shows none.
		int star = getIntent().getIntExtra("star", 0);
		int[] starIds = { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 };
		for (int i = 0; i < 5; i++) {
			findViewById(starIds[i]).setVisibility(i < star ? View.VISIBLE : View.GONE);
		}
		replyEditText = (EditText) findViewById(R.id.reply_content);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit) {
			// Trimmed, so a reply made only of spaces gets the prompt instead of a request.
			String reply = replyEditText.getText().toString().trim();
			if (reply.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入回复内容", Toast.LENGTH_SHORT).show();
			} else {
				submit(reply);
			}
		}
	}

	private void submit(String reply) {
		try {
			JSONObject json = new JSONObject();
			json.put("shopsId", LoginUser.getUserId());
			// The id is sent as a string, not as a number.
			json.put("commentId", String.valueOf(commentId));
			json.put("replyContent", reply);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.shop.example/service/commentMangerController/replyCommentSet", json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								jsonObject = response;
								// Same as building message 0 by hand.
								mHandler.sendEmptyMessage(0);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
