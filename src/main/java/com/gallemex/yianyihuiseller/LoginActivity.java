/*
 * Login screen: it fills the fields from saved credentials and lights the login button only when
 * both fields hold text. A tap posts the credentials with Volley. The Volley listener stores the
 * reply in a field and posts message 0 to mHandler, which parses it on the main thread. On success
 * it saves the shop profile and a login type to the "test" preferences, sets LoginUser's id and
 * type, and opens MainActivity. Two extra buttons skip the request and open MainActivity with a
 * fixed login type.
 */
package com.gallemex.yianyihuiseller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener{

	/**
	 * 1 means the login button is active (red background); login taps are ignored while it is 0.
	 * Set by checkContent and by the FIRST preference check in initView.
	 */
	private int loginFlag = 0;
	private Button registerButton,loginButton,loginButton1,loginButton2;
	private ImageView loginLogoImageView,pwdVisibleImageView;
	private TextView forgetView;
	private EditText usernameEditText,passwordEditText;
	private String username = "";
	private String password = "";
	/**
	 * 0 means the password is masked, 1 means it is shown; toggled by the pwd_visible view.
	 */
	private int pwdFlag = 0;
	private String cid;
	private SharedPreferences sp;
	String linkphone;
	String qrcode;
	String yewuyuanName;
	String yewuyuanPhone;
	String opentime;
	private String shopicon;
	/**
	 * Latest non-null server reply, written by the Volley listener and read by mHandler once
	 * message 0 arrives.
	 */
	private JSONObject jsonObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initView();		
	}
	
	private void initView(){
		
		pwdVisibleImageView = (ImageView) findViewById(R.id.pwd_visible);
		loginLogoImageView = (ImageView) findViewById(R.id.app_logo);
		ViewSizeUtil.changeSize(loginLogoImageView, 5);
		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.login_view);
		loginButton.setOnClickListener(this);
		forgetView = (TextView) findViewById(R.id.forget_view);
		forgetView.setOnClickListener(this);
		pwdVisibleImageView.setOnClickListener(this);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		EdittextUtil.enterHidden(LoginActivity.this,usernameEditText);
		EdittextUtil.enterHidden(LoginActivity.this,passwordEditText);
		
		loginButton1 = (Button) findViewById(R.id.login_view1);
		loginButton2 = (Button) findViewById(R.id.login_view2);
		
		// Bypasses validation and the network: writes loginType "2" and user type 1, the same pair
		// the handler assigns for shoptype 782.
		loginButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("loginType", "2");
				editor.commit();
				
				LoginUser.setUserType(1);
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				
			}
		});
		
		// Same bypass with loginType "3" and user type 3, matching the handler's fallback branch.
		loginButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("loginType", "3");
				editor.commit();
				LoginUser.setUserType(3);
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
			}
		});
		//从SharedPreferences中获取用户登录数据，如果有，则默认显示
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		// Password is restored only when a saved username exists. The TextWatchers are attached
		// after these setText calls, so restoring text does not run checkContent and loginFlag
		// stays 0 unless the FIRST check below sets it.
		username = sp.getString("username", "");
		if(username!=null && !username.equals("")){
			password = sp.getString("password", "");
			usernameEditText.setText(username);
			passwordEditText.setText(password);
		}
		usernameEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				checkContent();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		passwordEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				checkContent();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		
		// FIRST defaults to true when the key is absent, so the button starts active only if some
		// other code stored false under it.
		Boolean user_first = getSharedPreferences("CitiGame.ini", MODE_PRIVATE).getBoolean("FIRST", true);
		if(!user_first){
			loginButton.setBackgroundResource(R.drawable.btn_background_red);
			loginFlag = 1;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_view:
			// loginType "1" is saved before the fields are checked, so it is written even when the
			// empty-field dialog stops the request; a successful reply overwrites it from
			// shoptype.
			if(loginFlag == 1){
				SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("loginType", "1");
				editor.commit();
				
				username = usernameEditText.getText().toString().trim();
				password = passwordEditText.getText().toString().trim();
				if(username.equals("") || password.equals("")){
					CustomDialog.showAlertDialog(LoginActivity.this, "用户名和密码不能为空");
				}
				else{
					getInfo();
					// The button stays disabled until mHandler or the error listener enables it
					// again, so repeated taps cannot queue duplicate requests.
					loginButton.setEnabled(false);
				}
			}
			break;
		case R.id.pwd_visible:
			if(pwdFlag == 0){
				pwdFlag = 1;
				passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// The cursor index comes from the password field, which checkContent updates on
				// each edit; for example, text "abc" puts the cursor at 3.
				passwordEditText.setSelection(password.length());//设置光标在文本框末尾	        	
			}else{
				pwdFlag = 0;
				passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordEditText.setSelection(password.length());//设置光标在文本框末尾	     
			}

			break;
		case R.id.forget_view:
			Intent intent1 = new Intent(getApplicationContext(),ForgetPwdActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_register:
			Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/*
	 * 检查内容是否为空
	 */
	private void checkContent(){
		// Both values are trimmed, so whitespace-only input counts as empty: "  " becomes "", the
		// button turns grey, and loginFlag becomes 0.
		username = usernameEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		if(username.equals("") || password.equals("")){
			loginButton.setBackgroundResource(R.drawable.btn_background_grey);
			loginFlag = 0;
		}else{
			loginButton.setBackgroundResource(R.drawable.btn_background_red);
			loginFlag = 1;
		}
	}
	
	private void getInfo(){
		// The body carries loginName, the LoginUser.stringMD5 output of the password, a constant
		// type "2", and the token from LoginUser.getCid().
		String passwordMd5 = LoginUser.stringMD5(password);	
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("loginName", username);
			jsonObject.put("passWord", passwordMd5);
			jsonObject.put("type", "2");
			jsonObject.put("token", LoginUser.getCid());

			// Volley delivers both callbacks on the main thread. The reply still goes through
			// mHandler so that all parsing happens in one place.
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, "https://www.seller.example/yayhservice/shopsController/loginInfo", jsonObject, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					// A null reply sends no message, so the handler never runs for it.
					if(jsonObject != null){
						LoginActivity.this.jsonObject = jsonObject;
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					loginButton.setEnabled(true);
				}
			}){};
			// The request runs asynchronously on the shared queue, and getInfo returns
			// immediately.
			MyApplication.queues.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only what == 0 is handled. The button is re-enabled first, so it comes back even if the
	 * parsing below throws.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {	
			try {
				switch (msg.what) {
				case 0:
					loginButton.setEnabled(true);
					JSONObject jsonObject;
					jsonObject = LoginActivity.this.jsonObject;
					// A missing flag throws JSONException, which is caught below and only logged,
					// so no toast appears. A flag that is neither "true" nor "false" only
					// re-enables the button.
					String flag = jsonObject.getString("flag");//判断登陆成功与否
					if(flag.equals("true")){
						 jsonObject = jsonObject.getJSONObject("data");
						 linkphone = jsonObject.getString("linkPhone");
						 SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
						 Editor editor = sp.edit();
						 editor.putString("username", username);
						 editor.putString("password", password);
						 editor.putString("linkphone", linkphone);
						 editor.putString("notifyphone", jsonObject.getString("notifyphone"));
						 editor.putString("shopsname", jsonObject.getString("shopname"));
						 // shopIcon is optional and falls back to "". Just below, shopsnickname
						 // falls back to "暂无". The other keys are required: a missing one throws
						 // before commit, so nothing is saved and no navigation happens.
						 try {
						
						 editor.putString("shopsicon", jsonObject.getString("shopIcon"));
						 }catch(Exception e){
							 editor.putString("shopsicon", "");
							 e.printStackTrace();
						 }
						 // get().toString() stores any JSON type as text; for example, a numeric
						 // areaid of 12 is saved as "12".
						 editor.putString("areaid", jsonObject.get("areaid").toString());
						 editor.putString("usertype", jsonObject.get("usertype").toString());
						 try{
						 editor.putString("shopsnickname", jsonObject.getString("shopsnickname"));
						 }catch(Exception e){
							 editor.putString("shopsnickname", "暂无");
							 e.printStackTrace(); 
						 }
						 editor.putString("linkman", jsonObject.get("linkman").toString());
						 editor.putString("address", jsonObject.get("address").toString());	
						 
						editor.commit();
						LoginUser.setUserId(jsonObject.get("shopsid").toString());
						
						
					   // Maps shoptype to the saved loginType and LoginUser type: 755 gives "1"
					   // and 2, 782 gives "2" and 1, any other value gives "3" and 3. It reuses
					   // the already committed editor and commits again.
					   int type =jsonObject.getInt("shoptype");
					   if(type == 755){
							editor.putString("loginType", "1");
							editor.commit();
						    LoginUser.setUserType(2);
						}else if (type == 782){
							editor.putString("loginType", "2");
							editor.commit();
						    LoginUser.setUserType(1);
						}else {
							editor.putString("loginType", "3");
							editor.commit();
							LoginUser.setUserType(3);
						}
					   
						Toast.makeText(getApplicationContext(), "登录成功！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getApplicationContext(),MainActivity.class);
						startActivity(intent);
						// finish removes the login screen from the back stack, so Back from
						// MainActivity does not return here.
						finish();
					}else if(flag.equals("false")){
						Toast.makeText(getApplicationContext(), "登录失败，请检测账号或密码是否正确！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		};
	};
	
	/*
	 * 监听点击键盘以外,使得键盘消失
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On ACTION_DOWN the keyboard is hidden when KeyBoardUtil.isShouldHideInput accepts the
		// focused view and the event. The event is then dispatched normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    View v = getCurrentFocus();
		    if (KeyBoardUtil.isShouldHideInput(v, event)) {
		         
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        if (imm != null) {
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        }
		    }
		    return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
		    return true;
		}
		// Other actions go straight to the window; if no view consumes them, the activity's own
		// onTouchEvent decides the result.
		return onTouchEvent(event);
	}

}
