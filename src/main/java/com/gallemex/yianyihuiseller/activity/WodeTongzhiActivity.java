/*
 * Shows and toggles three on/off notification settings for the logged-in shop, identified to the
 * server as noticeId 1, 2 and 3 and drawn by tuisongImageView, yuyinImageView and
 * miandaraoImageView. onCreate binds the views and calls getInfo, which fetches all three states.
 * A tap posts the opposite state to setAccountNoticeSet. Every network reply is stored in a field
 * and then signalled to mHandler by a message code. mHandler reads the stored reply and is the
 * only place that changes the flags and swaps the drawables, so the flags and images change only
 * after the server answers.
 */
package com.gallemex.yianyihuiseller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WodeTongzhiActivity extends BaseActivity implements View.OnClickListener {
	private ImageView tuisongImageView;
	private ImageView yuyinImageView;
	private ImageView miandaraoImageView;
	/**
	 * selectDrawable marks a setting that is open (state 1) and unselectDrawable one that is
	 * closed (state 0); the handler always changes a flag and its image together.
	 */
	private Drawable selectDrawable;
	private Drawable unselectDrawable;
	private JSONObject jsonObject;
	/**
	 * Each flag holds 0 for closed or 1 for open, as last confirmed by the server. Fields start at
	 * 0, so a tap before getInfo has answered sends an open request (state 1).
	 */
	private int tuisongFlag;
	private int yuyinFlag;
	private int miandaraoFlag;
	/**
	 * Each field holds the latest reply for one setting and action. A reply is written here just
	 * before its message code is sent, and the matching handler branch reads it.
	 */
	private JSONObject tuisongOpenResult;
	private JSONObject tuisongCloseResult;
	private JSONObject yuyinOpenResult;
	private JSONObject yuyinCloseResult;
	private JSONObject miandaraoOpenResult;
	private JSONObject miandaraoCloseResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_tongzhi);
		initView();
		// getInfo runs after initView because its reply is applied to the image views through
		// mHandler.
		getInfo();
	}

	private void initView() {
		tuisongImageView = (ImageView) findViewById(R.id.tuisong_img);
		yuyinImageView = (ImageView) findViewById(R.id.yuyin_img);
		miandaraoImageView = (ImageView) findViewById(R.id.miandarao_img);
		tuisongImageView.setOnClickListener(this);
		yuyinImageView.setOnClickListener(this);
		miandaraoImageView.setOnClickListener(this);
		selectDrawable = getResources().getDrawable(R.drawable.yingyezhong);
		unselectDrawable = getResources().getDrawable(R.drawable.weiyingye);
	}

	@Override
	public void onClick(View arg0) {
		// Every branch posts to the same endpoint with noticeId fixed by the tapped view and state
		// set to the opposite of its flag. The reply's message code is 2 × noticeId − 1 for open
		// and 2 × noticeId for close. For example, closing noticeId 2 sends state 0 and message 4.
		switch (arg0.getId()) {
		case R.id.tuisong_img:
			// A flag of 0 sends state 1, and a flag of 1 sends state 0; no other flag value sends
			// anything.
			if (tuisongFlag == 0) { // 打开
				try {
					JSONObject param = new JSONObject();
					param.put("state", 1);// 状态(1打开 0 关闭)
					param.put("noticeId", 1);// 通知类型 1.推送 2.语音播报 3.免打扰
					param.put("shopsId", LoginUser.getUserId());
					JsonObjectRequest postRequest = new JsonObjectRequest(
							Request.Method.POST, "https://www.seller-api.example/yayhservice/myMangerController/setAccountNoticeSet",
							param, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									// A null reply sends no message, and the empty error listener
									// means a failed request leaves the flag and the image as they
									// were.
									if (null != response) {
										tuisongOpenResult = response;
										Message message = new Message();
										message.what = 1;
										mHandler.sendMessage(message);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							}) {
					};
					// The flag changes only when mHandler processes the reply, so a second tap
					// before the first reply arrives posts the same state again.
					MyApplication.queues.add(postRequest);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (tuisongFlag == 1) { // 关闭
				try {
					JSONObject param = new JSONObject();
					param.put("state", 0);
					param.put("noticeId", 1);
					param.put("shopsId", LoginUser.getUserId());
					JsonObjectRequest postRequest = new JsonObjectRequest(
							Request.Method.POST, "https://www.seller-api.example/yayhservice/myMangerController/setAccountNoticeSet",
							param, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (null != response) {
										tuisongCloseResult = response;
										Message message = new Message();
										message.what = 2;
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
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			break;
		// Same open/close pattern as above with noticeId 2, using message codes 3 and 4.
		case R.id.yuyin_img:
			if (yuyinFlag == 0) { // 打开
				try {
					JSONObject param = new JSONObject();
					param.put("state", 1);// 状态(1打开 0 关闭)
					param.put("noticeId", 2);// 通知类型 1.推送 2.语音播报 3.免打扰
					param.put("shopsId", LoginUser.getUserId());
					JsonObjectRequest postRequest = new JsonObjectRequest(
							Request.Method.POST, "https://www.seller-api.example/yayhservice/myMangerController/setAccountNoticeSet",
							param, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (null != response) {
										yuyinOpenResult = response;
										Message message = new Message();
										message.what = 3;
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
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (yuyinFlag == 1) { // 关闭
				try {
					JSONObject param = new JSONObject();
					param.put("state", 0);
					param.put("noticeId", 2);
					param.put("shopsId", LoginUser.getUserId());
					JsonObjectRequest postRequest = new JsonObjectRequest(
							Request.Method.POST, "https://www.seller-api.example/yayhservice/myMangerController/setAccountNoticeSet",
							param, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (null != response) {
										yuyinCloseResult = response;
										Message message = new Message();
										message.what = 4;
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
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			break;
		// Same pattern with noticeId 3, using message codes 5 and 6.
		case R.id.miandarao_img:
			if (miandaraoFlag == 0) { // 打开
				try {
					JSONObject param = new JSONObject();
					param.put("state", 1);
					param.put("noticeId", 3);
					param.put("shopsId", LoginUser.getUserId());
					JsonObjectRequest postRequest = new JsonObjectRequest(
							Request.Method.POST, "https://www.seller-api.example/yayhservice/myMangerController/setAccountNoticeSet",
							param, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (null != response) {
										miandaraoOpenResult = response;
										Message message = new Message();
										message.what = 5;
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
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (miandaraoFlag == 1) { // 关闭
				try {
					JSONObject param = new JSONObject();
					param.put("state", 0);
					param.put("noticeId", 3);
					param.put("shopsId", LoginUser.getUserId());
					JsonObjectRequest postRequest = new JsonObjectRequest(
							Request.Method.POST, "https://www.seller-api.example/yayhservice/myMangerController/setAccountNoticeSet",
							param, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (null != response) {
										miandaraoCloseResult = response;
										Message message = new Message();
										message.what = 6;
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
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			break;
		}
	}

	// 获取通知状态
	private void getInfo() {
		try {
			JSONObject param = new JSONObject();
			param.put("shopsId", LoginUser.getUserId());
			// Only shopsId is sent; the reply's "data" array is expected to hold one entry per
			// setting, with "isopen" and "noticeid" integers.
			JsonObjectRequest postRequest = new JsonObjectRequest(
					Request.Method.POST, "https://www.seller-api.example/yayhservice/myMangerController/myAccountNoticeInfo", param,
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
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Built when the activity is constructed, so messages are handled on that thread's looper,
	 * where the image views can be updated. Code 0 applies the full status list, and codes 1 to 6
	 * apply a single toggle reply.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A missing "data" array or a non-integer field throws JSONException, which stops the
			// loop. Entries applied before that point stay applied.
			if (msg.what == 0) { // 获取通知状态
				try {
					JSONArray data = jsonObject.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject object = data.getJSONObject(i);
						int isopen = object.getInt("isopen");
						int noticeid = object.getInt("noticeid");
						// Entries whose isopen or noticeid falls outside 0/1 and 1–3 match no
						// branch and are skipped. If several entries share a noticeid, the last
						// one wins.
						if (isopen == 0 && noticeid == 1) { // 关闭推送
							tuisongFlag = 0;
							tuisongImageView.setImageDrawable(unselectDrawable);
						} else if (isopen == 1 && noticeid == 1) { // 打开推送
							tuisongFlag = 1;
							tuisongImageView.setImageDrawable(selectDrawable);
						} else if (isopen == 0 && noticeid == 2) { // 关闭语音播报
							yuyinFlag = 0;
							yuyinImageView.setImageDrawable(unselectDrawable);
						} else if (isopen == 1 && noticeid == 2) { // 打开语音
							yuyinFlag = 1;
							yuyinImageView.setImageDrawable(selectDrawable);
						} else if (isopen == 0 && noticeid == 3) { // 关闭免打扰
							miandaraoFlag = 0;
							miandaraoImageView.setImageDrawable(unselectDrawable);
						} else if (isopen == 1 && noticeid == 3) { // 打开免打扰
							miandaraoFlag = 1;
							miandaraoImageView.setImageDrawable(selectDrawable);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) { // 打开推送
				try {
					// Unlike the other five branches, this one also requires the flag to still be
					// 0. A success reply arriving after the flag was already set open is therefore
					// ignored.
					if (tuisongOpenResult.getString("data").equals("true") && tuisongFlag == 0) {
						tuisongFlag = 1;
						tuisongImageView.setImageDrawable(selectDrawable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) { // 关闭推送
				try {
					// Only the string "true" in "data" counts as success. Any other value leaves
					// the flag and the image unchanged.
					if (tuisongCloseResult.getString("data").equals("true")) {
						tuisongFlag = 0;
						tuisongImageView.setImageDrawable(unselectDrawable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) { // 打开语音
				try {
					if (yuyinOpenResult.getString("data").equals("true")) {
						yuyinFlag = 1;
						yuyinImageView.setImageDrawable(selectDrawable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) { // 关闭语音
				try {
					if (yuyinCloseResult.getString("data").equals("true")) {
						yuyinFlag = 0;
						yuyinImageView.setImageDrawable(unselectDrawable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 5) { // 打开免打扰
				try {
					if (miandaraoOpenResult.getString("data").equals("true")) {
						miandaraoFlag = 1;
						miandaraoImageView.setImageDrawable(selectDrawable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 6) { // 关闭免打扰
				try {
					if (miandaraoCloseResult.getString("data").equals("true")) {
						miandaraoFlag = 0;
						miandaraoImageView.setImageDrawable(unselectDrawable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

}
