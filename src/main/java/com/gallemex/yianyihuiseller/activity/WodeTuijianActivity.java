/*
 * Shows the app's installed version name and a QR code image whose address comes from the server.
 * onCreate sets up the image fetcher and the version text, then getInfo requests the image address
 * with an empty JSON body. The reply is stored in jsonObject and handed to mHandler, which sizes
 * the image view and starts the load.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.example.android.bitmapfun.util.ImageFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class WodeTuijianActivity extends BaseActivity implements View.OnClickListener {
	private ImageFetcher mImageFetcher;
	private ImageView qrCodeImageView;
	private TextView versionTextView;
	private JSONObject jsonObject;
	private String appUrlString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_tuijian);
		initView();
		getInfo();
	}

	private void initView() {
		// mImageFetcher must exist before mHandler can run, because the handler uses it to load
		// the QR image.
		mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		qrCodeImageView = (ImageView) findViewById(R.id.qrcode);
		versionTextView = (TextView) findViewById(R.id.version_text);
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// 按包名获取本应用的版本信息
		PackageInfo packInfo;
		try {
			// Reads the version of the package with this fixed name. If that package is not found,
			// the exception is printed and the text view keeps its layout text.
			packInfo = packageManager.getPackageInfo(
					"com.gallemex.yianyihuiseller", 0);
			String version = packInfo.versionName;
			versionTextView.setText(version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * No view registers this listener in the shown code, and the switch has only a default case,
	 * so taps do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void getInfo() {
		try {
			JSONObject param = new JSONObject();
			// The request body is an empty JSON object; the endpoint needs no shop id.
			JsonObjectRequest postRequest = new JsonObjectRequest(
					Request.Method.POST, "https://www.seller-api.example/yayhservice/myMangerController/getQRcodeImg", param,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (null != response) {
								jsonObject = response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
			};
			MyApplication.queues.add(postRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// Only a "flag" of "true" is acted on. The image address is then taken from
					// "data" and also kept in appUrlString.
					if (jsonObject.getString("flag").equals("true")) {
						appUrlString = jsonObject.getString("data");
						ViewSizeUtil.changeSquareSize(qrCodeImageView, 0.75);
						// For addresses that StringUtil.isQiniuImg accepts, ImageSuffix.shareImg
						// is appended before loading; any other address loads as is.
						// changeSquareSize runs first, with a factor of 0.75.
						if (StringUtil.isQiniuImg(appUrlString)) {
							mImageFetcher.loadImage(appUrlString
									+ ImageSuffix.shareImg, qrCodeImageView);
						} else {
							mImageFetcher.loadImage(appUrlString,
									qrCodeImageView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
}
