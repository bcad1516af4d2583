/*
 * Shows a form for one service entry (name, price, quantity, read-only total), prefilled from the
 * launching Intent when its "flag" extra is below 1000. On the finish button it checks the fields
 * and returns them to the caller, using flag as the result code. Leaving by the title-bar back,
 * the back key or the dialog's positive button returns the same code with an empty name instead.
 * Touch dispatch hides the soft keyboard when KeyBoardUtil reports a tap that should dismiss it.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import org.json.JSONObject;

public class AddServiceActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEditText, numEditText, priceEditText;
	private TextView sumTextView;
	private Button finishButton;
	/**
	 * Read once from the launching Intent and reused as the result code on every exit path, so the
	 * caller can tell entries apart by resultCode.
	 */
	private int flag;
	private JSONObject jsonObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_service);
		initView();
	}

	private void initView() {
		nameEditText = (EditText) findViewById(R.id.addfood_name);
		numEditText = (EditText) findViewById(R.id.addfood_num);
		sumTextView = (TextView) findViewById(R.id.addfood_sum);
		
		priceEditText = (EditText) findViewById(R.id.addfood_price);
		
		// Both helpers get the price field, the quantity field and the total view together.
		// onClick returns whatever text the total view then holds as "sum" and never computes it
		// itself.
		EdittextUtil.priceFormatPrice(priceEditText, numEditText, sumTextView);
		EdittextUtil.priceFormatNum(priceEditText, numEditText, sumTextView);
		EdittextUtil.enterHidden(this, nameEditText);
		EdittextUtil.enterHidden(this, numEditText);
		EdittextUtil.enterHidden(this, priceEditText);
		
		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);
		
		// The Intent must carry extras, or getExtras() returns null and this throws. A missing
		// "flag" reads as 0, which counts as below 1000 and triggers prefill. For example, flag 3
		// prefills all four views and later returns result code 3, while flag 1000 leaves the form
		// blank.
		flag = getIntent().getExtras().getInt("flag");
		if(flag < 1000) {
			nameEditText.setText(getIntent().getStringExtra("name"));
			priceEditText.setText(getIntent().getStringExtra("price"));
			numEditText.setText(getIntent().getStringExtra("num"));
			sumTextView.setText(getIntent().getStringExtra("sum"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			String name = nameEditText.getText().toString().trim();
			String sum = sumTextView.getText().toString().trim();
			String num = numEditText.getText().toString().trim();
			// Price is not part of this check. Because name must be non-empty here, a returned
			// empty name can only come from the exit dialog.
			if(name.equals("") || sum.equals("") || num.equals("")) {
				CustomDialog.showAlertDialog(this, MyApplication.resources.getString(R.string.msg_input_allinfo));
				return;
			}
			Intent data = new Intent();
			data.putExtra("name", name);
			data.putExtra("price", priceEditText.getText().toString());
			data.putExtra("num", numEditText.getText().toString());
			data.putExtra("sum", sum);
			// The result code is flag rather than RESULT_OK, so the caller's onActivityResult must
			// switch on resultCode.
			setResult(flag, data);
			finish();
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void back(View v) {
		showAlertDialogExist(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local shadows the field and only carries the return value. Returning true for BACK
		// stops the default finish, so only the dialog can close the screen.
		boolean flag;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialogExist(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * The positive button finishes with an empty name. The negative button only dismisses, leaving
	 * the form as it was.
	 */
	public void showAlertDialogExist(Context context) {
		CustomDialog.Builder alertDialog = new CustomDialog.Builder(context);
		alertDialog.setMessage("\u4fe1\u606f\u5c1a\u672a\u4fdd\u5b58\uff0c\u60a8\u786e\u5b9a\u9000\u51fa\u5417\uff1f");
		alertDialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent data = new Intent();
				data.putExtra("name", "");
				// An empty "name" is the caller's signal that nothing was saved. No price, num or
				// sum extras are sent.
				setResult(flag, data);
				finish();
			}
		});
		alertDialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden first and the event is then dispatched normally.
        // Other actions go straight to the window and, if no view consumes them, to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {
 
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }  
            return super.dispatchTouchEvent( ev );
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
