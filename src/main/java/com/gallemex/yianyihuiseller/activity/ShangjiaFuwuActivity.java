/*
 * Edits the merchant-service text held by StoreString. The stored value is shown when the screen
 * opens. A non-empty entry is saved back before the screen returns RESULT_OK. An empty entry shows
 * an alert and keeps the screen open, so no result is set.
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
 * 商家服务：填写后存入StoreString，发布团购界面在onActivityResult里读取
 */
public class ShangjiaFuwuActivity extends BaseActivity implements View.OnClickListener {

	private EditText serviceEditText;
	private Button finishButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangjiafuwu);
		serviceEditText = (EditText) findViewById(R.id.service_content);
		// Starts from the last saved text, so reopening the screen keeps earlier edits.
		serviceEditText.setText(StoreString.getShangjiafuwu());
		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String service = serviceEditText.getText().toString().trim();
		if (service.equals("")) {
			CustomDialog.showAlertDialog(this, MyApplication.resources.getString(R.string.msg_input_allinfo));
		} else {
			// Saved before setResult, so the caller reads the new value when it handles the
			// result.
			StoreString.setShangjiafuwu(service);
			setResult(RESULT_OK);
			finish();
		}
	}
}
