/*
 * Entry screen with two buttons: login opens LoginActivity and register opens RegisterActivity.
 * onCreate also calls getInfo, which posts a message with what 0 to mHandler, whose branch for 0
 * has an empty body.
 */
package com.gallemex.yianyihuiseller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.gallemex.yianyihuiseller.base.BaseActivity;

import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements OnClickListener {

	private Button loginButton;
	private Button registerButton;
	private JSONObject jsonObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index);
		initView();
		getInfo();
	}

	private void initView() {
		
		loginButton = (Button) findViewById(R.id.login_view);
		registerButton = (Button) findViewById(R.id.register_view);
		
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_view:
			
			// The Intent is built with the application context, but startActivity is still called
			// on this activity.
			Intent intent1 = new Intent(getApplicationContext(),LoginActivity.class);
			startActivity(intent1);
			
			break;
		case R.id.register_view:
			
			Intent intent2 = new Intent(getApplicationContext(),RegisterActivity.class);
			startActivity(intent2);
			
			break;
	
		default:
			break;
		}
	}

   /**
    * The message is queued on the handler of the thread that created the activity, so its branch
    * runs after onCreate returns.
    */
   private void getInfo() {
    	Message message = new Message();
        message.what = 0;
        mHandler.sendMessage(message);
    }
    
    private Handler mHandler = new Handler() {
   	 @Override
   	 public void handleMessage(Message msg) {
   		 if (msg.what==0) {
		}
   	   }
    };
}
