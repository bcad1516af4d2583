/*
 * Edits a shop's brand story text. On creation it shows the shop name passed in the launching
 * intent and posts the user id to the info service; the reply is stored in a field and handed to
 * mHandler as code 0, which fills the input box and keeps the returned dietid. A text watcher sets
 * buttonFlag from the trimmed length. A click posts the text, dietid and user id, and that reply
 * comes back through mHandler as code 1, which closes the screen when data is "true".
 */
package com.gallemex.yianyihuiseller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MendianPinpaigushiActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Hands the info reply from the Volley listener to mHandler's code 0 branch.
	 */
	private JSONObject jsonObject;//用于存储json数据
	private JSONObject jsonObject1;//用于存储json数据
	/**
	 * Null until the info reply is parsed; a save sent before then carries no dietid key, since
	 * JSONObject.put with a null value removes the key.
	 */
	private Long dietId;
	private String mendianNameString;
	private TextView mendianNameTextView;//门店名称
	/**
	 * 1 allows submission and 0 blocks it; the int starts at 0, so a click does nothing until the
	 * text watcher has run.
	 */
	private int buttonFlag;
	private EditText inputEditText;
	private Button submitButton;
	private TextView textNumTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mendian_pinpaigushi);
		initView();
	    getInfo();
	}

	private void initView() {//初始化控件
		mendianNameString=getIntent().getStringExtra("mendianName");//获取传递过来的门店名称
		textNumTextView=(TextView) findViewById(R.id.caipin_text_limit);
		mendianNameTextView=(TextView) findViewById(R.id.mendianname);
		inputEditText=(EditText) findViewById(R.id.input_string);
		submitButton=(Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		mendianNameTextView.setText(mendianNameString);
		
		// 控制字符数目
		EdittextUtil.watchLength(inputEditText, textNumTextView, 300);
		// 控制键盘
		EdittextUtil.enterHidden(this, inputEditText);
				
		//监听输入框改变的事件
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {
				// Only the trimmed text counts, so 49 letters plus spaces stays grey and 50
				// letters turns red. The watcher also fires when mHandler calls setText, so a
				// loaded story of 50 or more characters enables the button without any typing.
				if(s.toString().trim().length()<50){//当内容字数小于50的时候，按钮置灰
					submitButton.setBackground(MyApplication.resources.getDrawable(R.drawable.btn_background_grey));
					buttonFlag=0;
				}else if(s.toString().trim().length()>=50){//当内容字数不少于50的时候，按钮变红
					submitButton.setBackground(MyApplication.resources.getDrawable(R.drawable.btn_background_red));
					buttonFlag=1;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				String inputString=inputEditText.getText().toString().trim();//得到输入的品牌故事
				if(buttonFlag==1){//字数达到50的时候
					try {
						JSONObject params=new JSONObject();
						params.put("shopsid", LoginUser.getUserId());
						params.put("brandstory", inputString);
						params.put("dietid", dietId);
						// Success is seen only through mHandler; the error listener is empty, so a
						// failed save leaves the screen unchanged and shows no message.
						JsonObjectRequest request_new=new JsonObjectRequest(Method.POST, "https://www.shop-backend.example/yayhservice/hotelMangerController/dishMangerMsgSet", params, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if(null!=response){
									jsonObject1=response;
									Message message1=new Message();
									message1.what=1;
									mHandler.sendMessage(message1);
								}
							}
						}, new Response.ErrorListener() {
	
							@Override
							public void onErrorResponse(VolleyError error) {
							}
							
						}){};
						MyApplication.queues.add(request_new);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}
	
	private void getInfo(){
		try {
			JSONObject params=new JSONObject();
			params.put("shopsId",LoginUser.getUserId());
			JsonObjectRequest request=new JsonObjectRequest(Method.POST, "https://www.shop-backend.example/yayhservice/hotelMangerController/dishMangerMsgInfo", params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(null!=response){
						jsonObject=response;
						Message message=new Message();
						message.what=0;
						mHandler.sendMessage(message);
					}
				}
				
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					
				}
			}){};
			MyApplication.queues.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Built with the activity on the main thread, so its messages run there in order: code 0 means
	 * the info arrived, code 1 means the save was answered.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				try {
					// Expects a body like {"data":{"brandstory":"...","dietid":12}}; if dietid is
					// missing, getLong throws and the setText below is skipped, leaving the box
					// empty.
					JSONObject dataJsonObject=jsonObject.getJSONObject("data");
					String brandstory=dataJsonObject.getString("brandstory");
					dietId=dataJsonObject.getLong("dietid");
					inputEditText.setText(brandstory);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==1){
				try {
					String dataString=jsonObject1.getString("data");
					// getString turns a JSON boolean true into "true", so either form closes the
					// screen; any other value leaves it open with no message.
					if(dataString.equals("true")){
						Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG).show();
						MendianPinpaigushiActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each press, hide the soft keyboard when the helper judges the touch to fall outside
		// the focused input, then dispatch as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
