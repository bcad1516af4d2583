/*
 * Edits one product. initView fills the form from Intent extras and loads the product image. The
 * save button posts the edited fields as JSON through the shared Volley queue. The reply is stored
 * in the jsonObject field and handed to mHandler on the main thread by a message with what 0. On
 * success the handler marks the list the screen came from for refresh, chosen by flag, and closes;
 * otherwise it shows the server's result text.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑商品：flag为1时从出售中列表进入，为2时从已下架列表进入
 */
public class ShangpinEditActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEditText;
	private EditText priceEditText;
	private EditText descEditText;
	private TextView typeTextView;
	private ImageView shangpinImageView;
	private Button saveButton;
	private ImageFetcher mImageFetcher;
	/**
	 * "2" means the screen was opened from the off-sale list; any other value, null included,
	 * makes a save refresh the on-sale list.
	 */
	private String flag;
	/**
	 * Defaults to 0 when the extra is missing; it is sent as the string menuId in the save
	 * request.
	 */
	private int menuid;
	/**
	 * Defaults to 0 when the extra is missing; it is sent as the string goodsId, so id 42 becomes
	 * "42".
	 */
	private long id;
	/**
	 * Last server reply, written by the Volley listener before mHandler is messaged; it holds a
	 * meaningful value only once a what-0 message has been sent.
	 */
	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangpin_edit);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		menuid = intent.getIntExtra("menuid", 0);
		id = intent.getLongExtra("id", 0);

		nameEditText = (EditText) findViewById(R.id.edittext_name);
		priceEditText = (EditText) findViewById(R.id.edittext_price);
		descEditText = (EditText) findViewById(R.id.edittext_desc);
		typeTextView = (TextView) findViewById(R.id.shangpin_type);
		shangpinImageView = (ImageView) findViewById(R.id.shangpin_img);
		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);

		nameEditText.setText(intent.getStringExtra("name"));
		priceEditText.setText(intent.getStringExtra("price"));
		descEditText.setText(intent.getStringExtra("desc"));
		typeTextView.setText(intent.getStringExtra("type"));

		mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		String imgUrl = intent.getStringExtra("imgurl");
		// A null or empty URL shows the placeholder. A URL that StringUtil.isQiniuImg accepts gets
		// ImageSuffix.goodsImg appended; any other URL is loaded unchanged.
		if (imgUrl == null || imgUrl.equals("")) {
			shangpinImageView.setImageResource(R.drawable.ic_pic_notfound);
		} else if (StringUtil.isQiniuImg(imgUrl)) {
			mImageFetcher.loadImage(imgUrl + ImageSuffix.goodsImg, shangpinImageView);
		} else {
			mImageFetcher.loadImage(imgUrl, shangpinImageView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Both fields are trimmed, so whitespace-only input counts as empty; the description
			// is allowed to be empty.
			String name = nameEditText.getText().toString().trim();
			String price = priceEditText.getText().toString().trim();
			if (name.equals("") || price.equals("")) {
				CustomDialog.showAlertDialog(this, getResources().getString(R.string.msg_input_allinfo));
			} else {
				saveInfo(name, price, descEditText.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Success is decided by the reply's "data" field being the string "true". A missing key throws
	 * JSONException, which is only printed, so the screen stays open with no message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					if (jsonObject.getString("data").equals("true")) {
						Toast.makeText(ShangpinEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						// 回到列表时刷新
						if ("2".equals(flag)) {
							RefreshFlag.setShangpinOffline(1);
						} else {
							RefreshFlag.setShangpinOnline(1);
						}
						finish();
					} else {
						Toast.makeText(ShangpinEditActivity.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 保存商品修改
	private void saveInfo(String name, String price, String desc) {
		// This local shadows the field: it is the request body, while the reply is stored through
		// ShangpinEditActivity.this.jsonObject.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("goodsId", String.valueOf(id));
			jsonObject.put("shopsId", LoginUser.getUserId());
			jsonObject.put("goodsName", name);
			jsonObject.put("goodsPrice", price);
			jsonObject.put("goodsDesc", desc);
			jsonObject.put("menuId", String.valueOf(menuid));

			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://www.seller-api.example/yayhservice/goodsMangerController/goodsMsgSet", jsonObject,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// A null reply sends no message, so the form stays as it is.
							if (response != null) {
								ShangpinEditActivity.this.jsonObject = response;
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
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
