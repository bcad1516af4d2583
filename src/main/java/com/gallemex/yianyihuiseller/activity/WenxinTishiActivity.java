/*
 * Edits a tip text. The field is prefilled from StoreString and saved back there on finish.
 * RESULT_OK carries no Intent data, so the caller reads the text from StoreString. Empty or
 * whitespace-only text shows an alert and keeps the screen open.
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.util.StoreString;
import com.gallemex.yianyihuiseller.view.CustomDialog;

/**
 * 温馨提示：填写后存入StoreString，发布团购界面在onActivityResult里读取
 */
public class WenxinTishiActivity extends BaseActivity implements View.OnClickListener {

	private EditText tishiEditText;
	private Button finishButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wenxintishi);
		tishiEditText = (EditText) findViewById(R.id.tishi_content);
		tishiEditText.setText(StoreString.getWenxintishi());
		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the finish button registers this listener, so the view id is not checked.
		String tishi = tishiEditText.getText().toString().trim();
		if (tishi.equals("")) {
			CustomDialog.showAlertDialog(this, MyApplication.resources.getString(R.string.msg_input_allinfo));
		} else {
			StoreString.setWenxintishi(tishi);
			setResult(RESULT_OK);
			finish();
		}
	}
}
