/*
 * Lets a user reset a forgotten password by phone: they ask for a code by SMS or by voice call,
 * then submit phone, code and a new password. Each of the three requests is a Volley JSON POST
 * added to MyApplication.queues. Its success listener stores the response in its own field and
 * posts a message with what 0, 1 or 2 to mHandler, which reads that field and updates the screen.
 * smsWait and voiceWait block duplicate sends: they are set to 60 before a request and go back to
 * 0 only on a network error or a "false" flag.
 */
package com.gallemex.yianyihuiseller;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.CountDownTimerUtils;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements OnClickListener {
    private EditText passwordEditText;
    private EditText confirmPwdEditText;
    private EditText codeEditText;
    private EditText telephoneEditText;
    /**
     * Hash of the new password from LoginUser.stringMD5; resetPassword sends this as passWord,
     * never the plain text.
     */
    String stringMD5;
    private View confirmView;
    private Button getCodeButton;
    private String codeString;
    private TextView yuyinTextView;
    /**
     * view1 and view2 are handed to the countdown helper; view2 is hidden and view3 shown once the
     * voice request succeeds.
     */
    private View view1;
    private View view2;
    private View view3;
    private String linkphone;
    private String passwordString;
    private String confirmPwdString;
    /**
     * Last response of each request: jsonObject for the SMS code, jsonObject1 for the reset,
     * jsonObject2 for the voice code; mHandler reads each after the matching message.
     */
    private JSONObject jsonObject;
    private JSONObject jsonObject1;
    /**
     * 0 means an SMS code may be requested; 60 blocks further taps until a network error or a
     * "false" flag sets it back to 0.
     */
    private int smsWait = 0;
    private JSONObject jsonObject2;
    /**
     * Same guard as smsWait, for the voice-call request.
     */
    private int voiceWait = 0;
    private TextView tishiTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must come before setContentView, because Android rejects window feature requests once
    	// content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_forgetpassword);
    	
        initView();
    }
    
    private void initView() {
    	view1 = findViewById(R.id.view1); 
    	view2 = findViewById(R.id.view2); 
    	view3 = findViewById(R.id.view3); 
    	passwordEditText = (EditText) findViewById(R.id.edittext_newpwd);
    	confirmPwdEditText = (EditText) findViewById(R.id.edittext_confirmpwd);
    	codeEditText = (EditText) findViewById(R.id.edittext_code);
    	telephoneEditText = (EditText) findViewById(R.id.edittext_telephone);
    	EdittextUtil.enterHidden(this, passwordEditText);
    	EdittextUtil.enterHidden(this, codeEditText);
    	EdittextUtil.enterHidden(this, confirmPwdEditText);
		confirmView = findViewById(R.id.confirm_view);
		getCodeButton = (Button) findViewById(R.id.btn_getcode);
		yuyinTextView = (TextView) findViewById(R.id.yuyin_view);
		// setFlags replaces all paint flags with the underline flag alone.
		yuyinTextView.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );
		yuyinTextView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		tishiTextView = (TextView) findViewById(R.id.tishi_text);
	}
    
    @Override
	public void onClick(View view) {
    	switch (view.getId()) {
		case R.id.confirm_view:
			// Checks run in order: empty fields, then mismatch, then length, and only the first
			// failure is shown. For example, "abc12" typed twice passes the first two checks and
			// stops at the 6-character minimum.
			passwordString = passwordEditText.getText().toString().trim();
			confirmPwdString = confirmPwdEditText.getText().toString().trim();
			// The hash is computed before validation but is only used if resetPassword is reached.
			stringMD5 = LoginUser.stringMD5(passwordString);
			codeString = codeEditText.getText().toString();
			linkphone = telephoneEditText.getText().toString().trim();
			if (passwordString.equals("")||codeString.equals("")||linkphone.equals("")) {
				CustomDialog.showAlertDialog(this,getResources().getString(R.string.msg_input_allinfo));
			}else if (!passwordString.equals(confirmPwdString)) {
				CustomDialog.showAlertDialog(this,"两次密码输入不一致");
			} else if (passwordString.length()<6) {
				CustomDialog.showAlertDialog(this,"密码长度不能少于6位");
			}else if (confirmPwdString.length()<6) {
				CustomDialog.showAlertDialog(this,"确认密码长度不能少于6位");
			}else {
				resetPassword();
			}
			break;
			case R.id.btn_getcode:
				linkphone = telephoneEditText.getText().toString().trim();
				if (linkphone.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
				}else {
					// Setting smsWait before sending means a second tap while the request is in
					// flight sends nothing.
					if (smsWait==0) {
						smsWait = 60;
						sendSmsCode();
					}
					
				}
				break;
			case R.id.yuyin_view:
				// Unlike the SMS branch, the phone field is not reread here, so linkphone holds
				// the value stored by the last confirm or get-code tap.
				if (voiceWait==0) {
					voiceWait = 60;
					// Both setClickable(false) and voiceWait block repeat taps, and both are
					// undone together on failure.
					yuyinTextView.setClickable(false);
					sendVoiceCode();
				}
				break;
		default:
			break;
		}
	}
    
    private void sendSmsCode() {
    	try {
    		JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("phone",linkphone);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, "https://seller.example/yayhservice/myMangerController/forgetPosswordInfo", mJsonObject,  
		            new Response.Listener<JSONObject>() {  
		                @Override  
		                public void onResponse(JSONObject jsonObject) {  
		                    // The response is handed to mHandler instead of being handled here, so
		                    // all screen updates happen in one place keyed by message.what.
		                    if(jsonObject != null){  
		                       ForgetPwdActivity.this.jsonObject = jsonObject;
		                       Message message = new Message();
		                       message.what = 0;
		                       mHandler.sendMessage(message);
		                    }  
		                }  
		            },  
		            new Response.ErrorListener() {  
		                @Override  
		                public void onErrorResponse(VolleyError volleyError) {  
		                	// Clearing smsWait on a network error lets the user tap again.
		                	smsWait = 0;
		                	Toast.makeText(ForgetPwdActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
		                }  
		            })  
		    { 
		    }; 
		    // The constructor sets a 60-second timeout and zero retries, and getCurrentRetryCount
		    // is overridden to report 2.
		    jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 60000,0,1.0f) {
				@Override
				public int getCurrentRetryCount() {
					return 2;
				}
			});
			
		    MyApplication.queues.add(jsonRequest);  
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    private void resetPassword() {
    	try {
    		JSONObject mJsonObject1 = new JSONObject();
    		mJsonObject1.put("phone",linkphone);
    		mJsonObject1.put("verifycode",codeString);
    		mJsonObject1.put("passWord",stringMD5);
    		// shopsId comes from LoginUser.getUserId and is sent with the phone, the code and the
    		// hashed password.
    		mJsonObject1.put("shopsId",LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, "https://seller.example/yayhservice/myMangerController/updateForgetPassWordSet", mJsonObject1,  
		            new Response.Listener<JSONObject>() {  
		                @Override  
		                public void onResponse(JSONObject jsonObject) {  
		                    if(jsonObject != null){  
		                       jsonObject1 = jsonObject;
		                       Message message = new Message();
		                       message.what = 1;
		                       mHandler.sendMessage(message);
		                    }  
		                }  
		            },  
		            new Response.ErrorListener() {  
		                @Override  
		                public void onErrorResponse(VolleyError volleyError) {  
		                }  
		            })  
		    { 
		    }; 
			
		    MyApplication.queues.add(jsonRequest);  
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    private void sendVoiceCode() {
    	try {
    		JSONObject mJsonObject2 = new JSONObject();
			mJsonObject2.put("phone",linkphone);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, "https://seller.example/yayhservice/myMangerController/sendVoiceInfo", mJsonObject2,  
		            new Response.Listener<JSONObject>() {  
		                @Override  
		                public void onResponse(JSONObject jsonObject) {  
		                    if(jsonObject != null){  
		                       jsonObject2 = jsonObject;
		                       Message message = new Message();
		                       message.what = 2;
		                       mHandler.sendMessage(message);
		                    }  
		                }  
		            },  
		            new Response.ErrorListener() {  
		                @Override  
		                public void onErrorResponse(VolleyError volleyError) {  
		                	// Re-enabling the view and clearing voiceWait together allows another
		                	// voice request.
		                	yuyinTextView.setClickable(true);
		                	voiceWait = 0;
		                	Toast.makeText(ForgetPwdActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
		                }  
		            })  
		    { 
		    }; 
		    jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 60000,0,1.0f) {
				@Override
				public int getCurrentRetryCount() {
					return 2;
				}
			});
		    MyApplication.queues.add(jsonRequest);  
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    private Handler mHandler = new Handler() {
   	 @Override
   	 public void handleMessage(Message msg) {
   		 if (msg.what==0) {
   			try {
   				// flag is compared as text, so values other than "true" or "false" get no
   				// reaction. A missing key only prints the JSONException and leaves smsWait at 60.
   				String flag = jsonObject.getString("flag");
   				if (flag.equals("true")) {
   					Toast.makeText(ForgetPwdActivity.this, "短信发送成功！", Toast.LENGTH_SHORT).show();
   					// Counts down 60000 ms in 1000 ms ticks, 60 ticks in all, through
   					// CountDownTimerUtils over view1, view2 and getCodeButton.
   					CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(view1,view2,getCodeButton, 60000, 1000);  
   					mCountDownTimerUtils.start();
				} else if (flag.equals("false")) {
					smsWait = 0;
					String result = jsonObject.getString("result");
					// This one server message is replaced by a prompt to use the notification
					// number given at registration; any other message is shown as it came.
					if (result.equals("短信发送失败，请检查手机号是否正确")) {
						Toast.makeText(ForgetPwdActivity.this, "请输入注册时填写的通知号码", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(ForgetPwdActivity.this, result, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (msg.what==1) {
			try {
				String flag = jsonObject1.getString("flag");
				if (flag.equals("true")) {
					String result = jsonObject1.getString("result");
					Toast.makeText(ForgetPwdActivity.this, result, Toast.LENGTH_SHORT).show();
					// Only a "true" flag closes the screen; on "false" the user stays and can
					// correct the input.
					finish();
				} else if (flag.equals("false")) {
					String result = jsonObject1.getString("result");
					Toast.makeText(ForgetPwdActivity.this, result, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (msg.what==2) {
			try {
				String flag = jsonObject2.getString("flag");
				if (flag.equals("true")) {
					Toast.makeText(ForgetPwdActivity.this, "请求成功，等待验证电话！", Toast.LENGTH_SHORT).show();
					// On success the hint text changes and view3 takes the place of view2.
					tishiTextView.setText("已发送成功");
					view2.setVisibility(View.GONE);
					view3.setVisibility(View.VISIBLE);
				} else if (flag.equals("false")) {
					yuyinTextView.setClickable(true);
					voiceWait = 0;
					String result = jsonObject2.getString("result");
					Toast.makeText(ForgetPwdActivity.this, result, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
   	 }
    };
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the keyboard is hidden when KeyBoardUtil.isShouldHideInput returns true
        // for the focused view and this event; the event is then dispatched normally.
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
        // Events that no view in the window consumes fall back to the activity's onTouchEvent.
        return onTouchEvent(ev);
    }
}
