/*
 * Seller home dashboard. onCreateView reads the stored user type and binds the tiles and counters.
 * getInfo then fires two independent POST requests: one for today's order counts, score and
 * pending-order count, and one for the banner image URL. Each response is kept in its own field
 * (jsonObject, jsonObject1) and signalled to mHandler with its own message code, 0 or 1, so the
 * two can finish in either order. Clicks on the tiles open management activities only when the
 * stored user type is "1"; the payment-scan tile has its own listener and opens the scanner
 * without that check.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.CaiwuManageActivity;
import com.gallemex.yianyihuiseller.activity.DaibanDingdanActivity;
import com.gallemex.yianyihuiseller.activity.DingdanManageActivity;
import com.gallemex.yianyihuiseller.activity.InputCodeActivity;
import com.gallemex.yianyihuiseller.activity.JingyingShujuActivity;
import com.gallemex.yianyihuiseller.activity.JinrongFanganActivity;
import com.gallemex.yianyihuiseller.activity.MendianManageActivity;
import com.gallemex.yianyihuiseller.activity.PingjiaManageActivity;
import com.gallemex.yianyihuiseller.activity.ShangjiaLuntanActivity;
import com.gallemex.yianyihuiseller.activity.ShangpinManageActivity;
import com.gallemex.yianyihuiseller.activity.TuangouManageActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryActivity;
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

public class MainFragment extends Fragment implements View.OnClickListener{

	private View view =null;

	private View shumaView;

	private View saomaView;

	private View daibanView;

	private View todayWaimaiView;

	private View todayDingcanView;

	private View todayTuangouView;

	private View todayMaidanView;

	private View shangpinView;

	private View tuangouView;

	private View pingjiaView;

	private View caiwuView;

	private View jingyingView;

	private View mendianView;

	private View yanzhengView;

	private View jinrongView;

	private View shangjiaView;
	
	private ImageView bannerImageView;
	
	private TextView waimaiTextView;   //外卖点单文本控件

	private TextView dingcanTextView;  //订座点单文本控件

	private TextView tuangouTextView;  //团购点单文本控件

	private TextView maidanTextView;   //买单点单文本控件
	
	private View saomazhifuView;   //扫码支付图标控件
	
	/**
	 * Created in init from the host activity and its fragment manager; used only to load the
	 * banner.
	 */
	private ImageFetcher mImageFetcher;
	
	/**
	 * Holds the basic-info response until the handler reads it for message 0.
	 */
	private JSONObject jsonObject;

	/**
	 * Holds the banner response until the handler reads it for message 1.
	 */
	private JSONObject jsonObject1;

	/**
	 * Public and static so it can be reached without an instance; each onCreateView overwrites it
	 * with the newly inflated view, as it does daibanNumView.
	 */
	public static TextView daibanNumTextView;                   // 待办订单文本框
	
	public static View daibanNumView;                   // 待办订单数显示区域

	private TextView mypingfenTextView;     //我的评价控件
	
	/**
	 * Empty until init reads it; any value other than "1" makes onClick show a refusal dialog
	 * instead of navigating.
	 */
	private String userType="";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_main,container, false);
		init();
		getInfo();
		return view;
	}

	private void init() {
		// Read from the private preferences file "test" under "usertype"; a missing entry gives
		// "", which onClick rejects.
		SharedPreferences sharedPreferences=getActivity().getSharedPreferences("test", getActivity().MODE_PRIVATE);
		userType=sharedPreferences.getString("usertype", "");
		daibanNumTextView=(TextView)view.findViewById(R.id.daiban_num);
		daibanNumView=view.findViewById(R.id.daiban_num_view);
		bannerImageView=(ImageView)view.findViewById(R.id.banner_img);
		ViewSizeUtil.changeWideSize32to15(bannerImageView);
		mImageFetcher=BitmapFun.getImageFetcher(getActivity(), getActivity().getSupportFragmentManager());
		shumaView=view.findViewById(R.id.shuma);
		saomaView=view.findViewById(R.id.saoma);
		saomazhifuView=view.findViewById(R.id.saoma_zhifu);
		daibanView=view.findViewById(R.id.daiban);
		todayWaimaiView=view.findViewById(R.id.today_waimai);
		todayDingcanView=view.findViewById(R.id.today_dingcan);
		todayTuangouView=view.findViewById(R.id.today_tuangou);
		todayMaidanView=view.findViewById(R.id.today_maidan);
		shangpinView=view.findViewById(R.id.shangpin_manage);
		tuangouView=view.findViewById(R.id.tuangou_manage);
		pingjiaView=view.findViewById(R.id.pingjia_manage);
		caiwuView=view.findViewById(R.id.caiwu_manage);
		jingyingView=view.findViewById(R.id.jingying_manage);
		mendianView=view.findViewById(R.id.mendian_manage);
		yanzhengView=view.findViewById(R.id.yanzheng_history);
		jinrongView=view.findViewById(R.id.jinrong_fangan);
		shangjiaView=view.findViewById(R.id.shangjia_luntan);
		waimaiTextView=(TextView)view.findViewById(R.id.today_waimai_text);
		dingcanTextView=(TextView)view.findViewById(R.id.today_dingcan_text);
		tuangouTextView=(TextView)view.findViewById(R.id.today_tuangou_text);
		maidanTextView=(TextView)view.findViewById(R.id.today_maidan_text);

		mypingfenTextView=(TextView)view.findViewById(R.id.my_pingfen);   //我的评价文本控件

		shumaView.setOnClickListener(this);
		saomaView.setOnClickListener(this);
		daibanView.setOnClickListener(this); 
		todayWaimaiView.setOnClickListener(this);
		todayDingcanView.setOnClickListener(this);
		todayTuangouView.setOnClickListener(this);
		todayMaidanView.setOnClickListener(this);
		shangpinView.setOnClickListener(this);
		tuangouView.setOnClickListener(this);
		pingjiaView.setOnClickListener(this);
		caiwuView.setOnClickListener(this);
		jingyingView.setOnClickListener(this);
		mendianView.setOnClickListener(this);
		yanzhengView.setOnClickListener(this);
		jinrongView.setOnClickListener(this);
		shangjiaView.setOnClickListener(this);
		// Registered apart from the shared onClick, so this tile skips the user-type check; flag 1
		// tells the scanner this is the payment scan, while the plain scan tile passes 0.
		saomazhifuView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent saomazhifuIntent=new Intent(getActivity(),MipcaActivityCapture.class);
				saomazhifuIntent.putExtra("flag", 1);
				startActivity(saomazhifuIntent);
			}
		});
	}

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A response can arrive after the fragment has lost its activity, where the Toast and
			// the image loading would have no context, so the message is dropped.
			if(getActivity()==null){
				return;
			}
			if(msg.what==0){
				try {
					String flag=jsonObject.getString("flag");
					// The flag is compared as the string "true"; any other value is shown to the
					// user as a short toast whose text is the flag itself.
					if(flag.equals("true")){
						JSONObject dataJsonObject=jsonObject.getJSONObject("data");
						// Each count is read as an int and shown as its decimal string; a missing
						// key throws, so the remaining assignments are skipped and the later views
						// keep their text.
						waimaiTextView.setText(String.valueOf(dataJsonObject.getInt("takeOutNum")));
						dingcanTextView.setText(String.valueOf(dataJsonObject.getInt("orderDietNum")));
						tuangouTextView.setText(String.valueOf(dataJsonObject.getInt("todayGroupBuyNum")));
						maidanTextView.setText(String.valueOf(dataJsonObject.getInt("reservationNum")));
						// The score is read as a double, so a whole score of 5 is shown as "5.0"
						// and 4.5 as "4.5".
						mypingfenTextView.setText(String.valueOf(dataJsonObject.getDouble("score")));
						int daibanNumInt=dataJsonObject.getInt("waitNum");
						// The badge is filled and shown only for a positive count, e.g. waitNum 3
						// shows "3"; for 0 or less it is neither filled nor hidden here, so it
						// keeps its previous state.
						if(daibanNumInt>0){
							daibanNumTextView.setText(String.valueOf(daibanNumInt));
							daibanNumView.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(getActivity(),flag, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Banner response: its "data" field holds the image URL.
			if(msg.what==1){
				try {
					if(jsonObject1.getString("flag").equals("true")){
						String imgurl=jsonObject1.getString("data");
						// When StringUtil.isQiniuImg accepts the URL, ImageSuffix.bannerImg is
						// appended before loading; otherwise the URL is loaded as given.
						if(StringUtil.isQiniuImg(imgurl)){
							mImageFetcher.loadImage(imgurl+ImageSuffix.bannerImg,bannerImageView);
						}else{
							mImageFetcher.loadImage(imgurl,bannerImageView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	private void getInfo() {
		try {
			JSONObject object=new JSONObject();
			// The shop is identified by the logged-in user's id.
			object.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://www.seller.example/api/hotelController/hotelBasicInfo", object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonobject) {
							if(jsonobject!=null){
								jsonObject=jsonobject;
								Message message =new Message();
								message.what=0;
								mHandler.sendMessage(message);
							}
						};
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
			};
			// On error nothing is stored or sent, so the counters keep their layout text.
			MyApplication.queues.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A separate try block, so a failure while building the first request does not stop the
		// banner request from being queued.
		try {
			JSONObject bannerParams=new JSONObject();
			bannerParams.put("imgType", "1");
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://www.seller.example/api/myMangerController/topImgInfo", bannerParams,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonobject) {
							// Same pattern as the first listener, but it writes jsonObject1 and
							// sends message 1, so the handler knows which field to read.
							if(jsonobject!=null){
								jsonObject1=jsonobject;
								Message message =new Message();
								message.what=1;
								mHandler.sendMessage(message);
							}

						};
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}) {
			};
			MyApplication.queues.add(jsonObjectRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// The check covers every tile routed through this method; a user who is not type "1" only
		// sees the alert and nothing is started.
		if(!userType.equals("1")){
			CustomDialog.showAlertDialog(getActivity(), "您不是合作商家，不能使用此功能");
		}else{
			switch (v.getId()){
			case R.id.shuma:
				Intent shumaIntent=new Intent(getActivity(),InputCodeActivity.class);
				startActivity(shumaIntent);
				break;
			case R.id.saoma:
				Intent saomaIntent=new Intent(getActivity(),MipcaActivityCapture.class);
				saomaIntent.putExtra("flag", 0);
				startActivity(saomaIntent);
				break;
			case R.id.daiban:
				Intent daibanIntent=new Intent(getActivity(),DaibanDingdanActivity.class);
				startActivity(daibanIntent);
				break;
			// The four today tiles open the same order-management activity, differing only in the
			// title passed as "type" and the "orderType" code, "1" to "4".
			case R.id.today_waimai:
				Intent intent1=new Intent(getActivity(),DingdanManageActivity.class);
				intent1.putExtra("type", "外卖订单");
				intent1.putExtra("orderType", "1");
				startActivity(intent1);
				break;
			case R.id.today_dingcan:
				Intent intent=new Intent(getActivity(),DingdanManageActivity.class);
				intent.putExtra("type", "订座订单");
				intent.putExtra("orderType", "2");
				startActivity(intent);
				break;
			case R.id.today_tuangou:
				Intent intent3=new Intent(getActivity(),DingdanManageActivity.class);
				intent3.putExtra("type", "团购订单");
				intent3.putExtra("orderType", "3");
				startActivity(intent3);
				break;
			case R.id.today_maidan:
				Intent intent4=new Intent(getActivity(),DingdanManageActivity.class);
				intent4.putExtra("type", "买单订单");
				intent4.putExtra("orderType", "4");
				startActivity(intent4);
				break;

			// 作用：点击“商品管理”，跳到商品管理界面
			case R.id.shangpin_manage:
				Intent spmanageIntent=new Intent(getActivity(),ShangpinManageActivity.class);
				startActivity(spmanageIntent);
				break;
			case R.id.tuangou_manage:
				Intent tuangouIntent=new Intent(getActivity(),TuangouManageActivity.class);
				startActivity(tuangouIntent);
				break;
			case R.id.pingjia_manage:
				Intent pingjiaIntent=new Intent(getActivity(),PingjiaManageActivity.class);
				startActivity(pingjiaIntent);
				break;
			case R.id.caiwu_manage:
				Intent caiwuIntent=new Intent(getActivity(),CaiwuManageActivity.class);
				startActivity(caiwuIntent);
				break;
			case R.id.jingying_manage:
				Intent jingyingIntent=new Intent(getActivity(),JingyingShujuActivity.class);
				startActivity(jingyingIntent);
				break;
			case R.id.mendian_manage:
				Intent mendianIntent=new Intent(getActivity(),MendianManageActivity.class);
				startActivity(mendianIntent);
				break;
			case R.id.yanzheng_history:
				Intent historyIntent=new Intent(getActivity(),YanzhengHistoryActivity.class);
				startActivity(historyIntent);
				break;
			case R.id.jinrong_fangan:
				Intent jinrongIntent=new Intent(getActivity(),JinrongFanganActivity.class);
				startActivity(jinrongIntent);
				break;
			case R.id.shangjia_luntan:
				Intent shangjiaIntent=new Intent(getActivity(),ShangjiaLuntanActivity.class);
				startActivity(shangjiaIntent);
				break;
			default:
				break;
			}
		}
	}
}
