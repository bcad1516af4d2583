/*
 * Hotel-seller home screen. On view creation it binds its tiles and then queues three POST
 * requests on the shared Volley queue: today's booking and group-buy counts, the banner image, and
 * the shop score. Each success listener stores its response in its own field and posts a numbered
 * message; mHandler reads that field and fills the matching view. Most tiles open a management
 * activity, but only when the stored user type is "1"; the scan-to-pay tile skips that check.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.CaiwuManageActivity;
import com.gallemex.yianyihuiseller.activity.DingdanManageActivity;
import com.gallemex.yianyihuiseller.activity.InputCodeActivity;
import com.gallemex.yianyihuiseller.activity.JinrongFanganActivity;
import com.gallemex.yianyihuiseller.activity.PingjiaManageActivity;
import com.gallemex.yianyihuiseller.activity.ShangjiaLuntanActivity;
import com.gallemex.yianyihuiseller.activity.TuangouManageActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryHotelActivity;
import com.gallemex.yianyihuiseller.activityhotel.DingdanManageHotelActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelJingyingShujuActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelManageActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelRoomManageActivity;
import com.gallemex.yianyihuiseller.base.BaseUrl;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.qr_codescan.MipcaActivityCapture;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelMainFragment extends Fragment implements View.OnClickListener{

	private View view = null;
	private View shumaView = null;
	private View saomaView = null;
	private View saomazhifuView = null;
	private View daibanView = null;
	private View todayDingfangView = null;
	private View todayTuangouView = null;
	private View shangpinView = null;
	private View tuangouView = null;
	private View pingjiaView = null;
	private View caiwuView = null;
	private View jingyingView = null;
	private View mendianView = null;
	private View yanzhengView = null;
	private View jinrongView = null;
	private View shangjiaView = null;
	private TextView dingfangTextView;
	private TextView tuangouTextView;
	private TextView mypingfenTextView;
	private ImageView bannerImageView;
	private ImageFetcher mImageFetcher;
	/**
	 * Read in init from the "test" preferences; the empty default never equals "1", so a missing
	 * value makes every checked tile show the alert instead.
	 */
	private String userType = "";
	/**
	 * These three fields are written by the Volley listeners and read by mHandler; the message's
	 * what code selects which one is read, so each field must be assigned before its message is
	 * sent.
	 */
	private JSONObject basicInfoJson;//请求成功的数据
	private JSONObject bannerJson;//请求成功的数据
	private JSONObject shopMsgJson;//请求成功的数据
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must be inflated first, because init looks up every view inside it.
		view = inflater.inflate(R.layout.fragment_main_hotel, container, false);
		init();
		// Runs after init, so the views that the handler updates are already bound when responses
		// arrive.
		getInfo();
		return view;
	}
	
	private void init(){
		userType = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE).getString("usertype", "");
		bannerImageView = (ImageView) view.findViewById(R.id.banner_img);
		ViewSizeUtil.changeWideSize32to15(bannerImageView);
		mImageFetcher = BitmapFun.getImageFetcher(getActivity(), getActivity().getSupportFragmentManager());
		shumaView = view.findViewById(R.id.shuma);
		saomaView = view.findViewById(R.id.saoma);
		saomazhifuView = view.findViewById(R.id.saoma_zhifu);
		daibanView = view.findViewById(R.id.daiban);
		todayDingfangView = view.findViewById(R.id.today_dingfang);
		todayTuangouView = view.findViewById(R.id.today_tuangou);
		shangpinView = view.findViewById(R.id.shangpin_manage);
		tuangouView = view.findViewById(R.id.tuangou_manage);
		pingjiaView = view.findViewById(R.id.pingjia_manage);
		caiwuView = view.findViewById(R.id.caiwu_manage);
		jingyingView = view.findViewById(R.id.jingying_manage);
		mendianView = view.findViewById(R.id.mendian_manage);
		yanzhengView = view.findViewById(R.id.yanzheng_history);
		jinrongView = view.findViewById(R.id.jinrong_fangan);
		shangjiaView = view.findViewById(R.id.shangjia_luntan);
		dingfangTextView = (TextView) view.findViewById(R.id.today_dingfang_text);
		tuangouTextView = (TextView) view.findViewById(R.id.today_tuangou_text);
		mypingfenTextView = (TextView) view.findViewById(R.id.my_pingfen);
		
		shumaView.setOnClickListener(this);
		saomaView.setOnClickListener(this);
		daibanView.setOnClickListener(this);
		todayDingfangView.setOnClickListener(this);
		todayTuangouView.setOnClickListener(this);
		shangpinView.setOnClickListener(this);
		tuangouView.setOnClickListener(this);
		pingjiaView.setOnClickListener(this);
		caiwuView.setOnClickListener(this);
		jingyingView.setOnClickListener(this);
		mendianView.setOnClickListener(this);
		yanzhengView.setOnClickListener(this);
		jinrongView.setOnClickListener(this);
		shangjiaView.setOnClickListener(this);
		// This tile gets its own listener instead of going through onClick, so it opens the
		// scanner even for users whose type is not "1".
		saomazhifuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent saomazhifuIntent = new Intent(getActivity(), MipcaActivityCapture.class);
				// Flag 1 here and 0 on the saoma tile tell the two MipcaActivityCapture launches
				// apart.
				saomazhifuIntent.putExtra("flag", 1);
				startActivity(saomazhifuIntent);
			}
		});
	}
	
	/**
	 * Created without a Looper argument, so it runs on the Looper of the thread that builds the
	 * fragment. Codes: 0 is basic info, 1 is the banner, 2 is the shop score. In each branch, a
	 * JSONException is printed and the view keeps its previous content.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				try {
					//处理成功的数据
					if (basicInfoJson.getString("flag").equals("true")) {
						JSONObject dataJsonObject = basicInfoJson.getJSONObject("data");
						// A missing key or non-numeric value throws JSONException, which is caught
						// below, so neither count is updated; both reads happen before either
						// setText.
						int reservationNum = dataJsonObject.getInt("reservationNum");
						int todayGroupBuyNum = dataJsonObject.getInt("todayGroupBuyNum");
						dingfangTextView.setText(String.valueOf(reservationNum));
						tuangouTextView.setText(String.valueOf(todayGroupBuyNum));
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what == 1){
				try {
					//处理成功的数据
					if (bannerJson.getString("flag").equals("true")) {
						String imgurl = bannerJson.getString("data");
						// The suffix selects the banner rendition, and it is added only when
						// StringUtil.isQiniuImg accepts the URL.
						if(StringUtil.isQiniuImg(imgurl)){
							mImageFetcher.loadImage(imgurl + ImageSuffix.bannerImg, bannerImageView);
						}else{
							mImageFetcher.loadImage(imgurl, bannerImageView);
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what == 2){
				try {
					//处理成功的数据
					if (shopMsgJson.getString("flag").equals("true")) {
						JSONObject dataJsonObject = shopMsgJson.getJSONObject("data");
						JSONObject shopsMsgJson = dataJsonObject.getJSONObject("shopsMsg");
						// String.valueOf on a double always shows a decimal part, so a score of
						// 4.5 displays as "4.5" and a score of 5 as "5.0".
						double pingfen = shopsMsgJson.getDouble("shopscore");
						mypingfenTextView.setText(String.valueOf(pingfen));
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * The three requests are independent and may complete in any order, which is why each has its
	 * own field and message code. The error listeners do nothing, so a failed request leaves its
	 * views showing the layout's text.
	 */
	private void getInfo() {
		try {
			/**请求基本信息**/
			JSONObject params = new JSONObject();
			// Sends LoginUser's userId, which is "1" until setUserId runs.
			params.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest basicInfoRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST,
					BaseUrl.HTTP_URL + "hotelController/hotelBasicInfo", params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// A null response is dropped without posting a message, so the handler
							// never reads a stale or null field.
							if (response != null) {
								basicInfoJson = response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {}
					}) {			
			};
			MyApplication.queues.add(basicInfoRequest);
			
			/**请求banner图**/
			JSONObject params1 = new JSONObject();
			// The same request is used with a fixed imgType value of "1".
			params1.put("imgType", "1");
			JsonObjectRequest bannerRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST,
					BaseUrl.HTTP_URL + "myMangerController/topImgInfo", params1,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								bannerJson = response;
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {}
					}) {			
			};
			MyApplication.queues.add(bannerRequest);
			
			/**请求店铺评分**/
			JSONObject params2 = new JSONObject();
			// Uses the same shop id as the basic-info request.
			params2.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest shopMsgRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST,
					BaseUrl.HTTP_URL + "hotelMangerController/hotelMangerMsgInfo", params2,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								shopMsgJson = response;
								Message message = new Message();
								message.what = 2;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {}
					}) {			
			};
			MyApplication.queues.add(shopMsgRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the exact string "1" passes; every tile handled here shows the alert otherwise.
		if(!userType.equals("1")){
			CustomDialog.showAlertDialog(getActivity(), "您不是合作商家，不能使用此功能");
		}else{
			switch (v.getId()) {
				case R.id.shuma:
					Intent shumaIntent = new Intent(getActivity(), InputCodeActivity.class);
					startActivity(shumaIntent);
					break;
				case R.id.saoma:
					Intent saomaIntent = new Intent(getActivity(), MipcaActivityCapture.class);
					saomaIntent.putExtra("flag", 0);
					startActivity(saomaIntent);
					break;
				// This tile only passes the user-type check and then does nothing.
				case R.id.daiban:
					break;
				case R.id.today_dingfang:
					Intent intent2 = new Intent(getActivity(), DingdanManageHotelActivity.class);
					// Room orders go to the hotel-specific order screen with orderType "6", while
					// group-buy orders below use the shared DingdanManageActivity with "3".
					intent2.putExtra("type", "订房订单");
					intent2.putExtra("orderType", "6");
					startActivity(intent2);
					break;
				case R.id.today_tuangou:
					Intent intent3 = new Intent(getActivity(), DingdanManageActivity.class);
					intent3.putExtra("type", "团购订单");
					intent3.putExtra("orderType", "3");
					startActivity(intent3);
					break;
				case R.id.shangpin_manage:
					// On this hotel screen, the goods-management tile opens room management.
					Intent spmanageIntent = new Intent(getActivity(), HotelRoomManageActivity.class);
					startActivity(spmanageIntent);
					break;
				case R.id.tuangou_manage:
					Intent tuangouIntent = new Intent(getActivity(), TuangouManageActivity.class);
					startActivity(tuangouIntent);
					break;
				case R.id.pingjia_manage:
					Intent pingjiaIntent = new Intent(getActivity(), PingjiaManageActivity.class);
					startActivity(pingjiaIntent);
					break;
				case R.id.caiwu_manage:
					Intent caiwuIntent = new Intent(getActivity(), CaiwuManageActivity.class);
					startActivity(caiwuIntent);
					break;
				case R.id.jingying_manage:
					Intent jingyingIntent = new Intent(getActivity(), HotelJingyingShujuActivity.class);
					startActivity(jingyingIntent);
					break;
				case R.id.mendian_manage:
					Intent mendianIntent = new Intent(getActivity(), HotelManageActivity.class);
					startActivity(mendianIntent);
					break;
				case R.id.yanzheng_history:
					Intent historyIntent = new Intent(getActivity(), YanzhengHistoryHotelActivity.class);
					startActivity(historyIntent);
					break;
				case R.id.jinrong_fangan:
					Intent jinrongIntent = new Intent(getActivity(), JinrongFanganActivity.class);
					startActivity(jinrongIntent);
					break;
				case R.id.shangjia_luntan:	
					Intent shangjiaIntent = new Intent(getActivity(), ShangjiaLuntanActivity.class);
					startActivity(shangjiaIntent);
					break;
			}
		}
	}
	
}
