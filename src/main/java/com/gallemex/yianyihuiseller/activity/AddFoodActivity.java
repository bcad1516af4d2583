/*
 * Collects a name, price and quantity for one item and hands them back to the calling screen
 * through setResult, using the caller's "flag" extra as the result code. The labels depend on the
 * stored "loginType", and a "flag" below 1000 pre-fills the fields from the launching intent's
 * extras. The price, quantity and sum views are passed together to EdittextUtil helpers. Leaving
 * by the back key or the back button asks for confirmation first, and confirming returns an empty
 * name. A touch-down outside the focused field can hide the soft keyboard.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

/**
 * 新增商品
 */
public class AddFoodActivity extends BaseActivity implements View.OnClickListener {


	private EditText nameEditText, oldpriceEditText, numEditText, priceEditText;
	private TextView sumTextView,titleTextView,nameTextView;
	private Button finishButton;
	private View imgView;
	private ImageView addpicView;
	/**
	 * Result code for every setResult call, read once from the intent's "flag" extra in initView.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_food);
		initView();
	}

	private void initView() {

		titleTextView = (TextView) findViewById(R.id.addfood_title);
		nameTextView = (TextView) findViewById(R.id.name);
		nameEditText = (EditText) findViewById(R.id.addfood_name);
		// Only "3" and "1" change the title, label and hint; any other value, including the ""
		// default, keeps the layout's own text.
		SharedPreferences sharedpf = getSharedPreferences("test", MODE_PRIVATE);
		String loginType = sharedpf.getString("loginType", "");
		if (loginType.equals("3")) {
			titleTextView.setText("新增内容");
			nameTextView.setText("项目");
			nameEditText.setHint("请输入项目名称");

		} else if (loginType.equals("1")) {
			titleTextView.setText("菜品");
			nameTextView.setText("菜品");
			nameEditText.setHint("请输入菜品名称");

		}

		imgView = findViewById(R.id.img_view);
		addpicView = (ImageView) findViewById(R.id.shangpin_img);
		ViewSizeUtil.changeSize(addpicView, 4);
		numEditText = (EditText) findViewById(R.id.addfood_num);
		sumTextView = (TextView) findViewById(R.id.addfood_sum);
		priceEditText = (EditText) findViewById(R.id.addfood_price);
		oldpriceEditText = (EditText) findViewById(R.id.addfood_oldprice);

		// Both helpers get the same three views, so the price field, the quantity field and the
		// sum view are wired to one another.
		EdittextUtil.priceFormatPrice(priceEditText, numEditText, sumTextView);
		EdittextUtil.priceFormatNum(priceEditText, numEditText, sumTextView);

		EdittextUtil.enterHidden(this, nameEditText);
		EdittextUtil.enterHidden(this, numEditText);
		EdittextUtil.enterHidden(this, priceEditText);
		EdittextUtil.enterHidden(this, oldpriceEditText);

		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);
		imgView.setOnClickListener(this);
		// getInt yields 0 when the key is absent, and 0 passes the check below, so such a launch
		// pre-fills from extras as if editing.
		flag = getIntent().getExtras().getInt("flag");
		// For example, flag 5 copies the name, price, num and sum extras into the fields, while
		// flag 1000 or above opens blank.
		if (flag < 1000) {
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
			String sum = sumTextView.getText().toString();
			// Only the name and the sum are required; price and quantity are sent back as typed,
			// even when empty.
			if (name.equals("") || sum.equals("")) {
				CustomDialog.showAlertDialog(AddFoodActivity.this,MyApplication.resources.getString(R.string.msg_input_allinfo));
			}else {
				Intent backIntent = new Intent();
				backIntent.putExtra("name", name);
				backIntent.putExtra("price", priceEditText.getText().toString());
				backIntent.putExtra("num", numEditText.getText().toString());
				backIntent.putExtra("sum", sum);
				// The caller gets back the same code it sent, so it can match the reply to its
				// request.
				setResult(flag, backIntent);
				finish();
			}
			break;
			
		}

	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sets the opacity of the whole activity window.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	@Override
	public void back(View v) {
		showAlertDialogExist(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 提示退出
			showAlertDialogExist(this);
			// Returning true consumes the key, so the activity does not close until the dialog's
			// positive button calls finish.
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * @Title: showAlertDialogExist 
	 * @Description: 提示退出
	 */
	public void showAlertDialogExist(Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage("信息尚未保存，您确定退出吗？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name is something the finish button never returns, so the
						// caller can tell a discarded entry from a saved one.
						dialog.dismiss();
						Intent i = new Intent();
						i.putExtra("name", "");
						setResult(flag, i);
						finish();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		builder.create().show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// The check runs before dispatch so the keyboard closes on the same touch that is
			// delivered to the tapped view.
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// getSystemService can return null, so the keyboard is hidden only when the
				// manager exists.
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}

			return super.dispatchTouchEvent(ev);
		}

		// Events other than ACTION_DOWN go to the window's view tree first and fall back to
		// onTouchEvent, as Activity's default dispatch does.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

}
