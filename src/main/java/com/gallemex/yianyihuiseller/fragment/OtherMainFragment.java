/*
 * Shows a seller's home screen. It inflates the layout, wires tiles to activities, and posts two
 * JSON requests whose responses fill in today's group-buy count, the score and a banner image.
 * onCreateView calls init, which finds the views and reads the stored user type. It then calls
 * getInfo, which queues both requests. Each response listener stores its JSON in a field and sends
 * a message whose what code (0 or 1) tells the handler which field to read. The user type is read
 * once in init and gates every tile routed through onClick, so a type other than "1" only gets an
 * alert dialog.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.CaiwuManageActivity;
import com.gallemex.yianyihuiseller.activity.InputCodeActivity;
import com.gallemex.yianyihuiseller.activity.JinrongFanganActivity;
import com.gallemex.yianyihuiseller.activity.PingjiaManageActivity;
import com.gallemex.yianyihuiseller.activity.ShangjiaLuntanActivity;
import com.gallemex.yianyihuiseller.activity.TuangouManageActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryOtherActivity;
import com.gallemex.yianyihuiseller.activityother.DingdanManageOtherActivity;
import com.gallemex.yianyihuiseller.activityother.OtherJingyingShujuActivity;
import com.gallemex.yianyihuiseller.activityother.OtherMendianManageActivity;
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

/**
 * Serves as the click listener for every tile except the scan-to-pay one, which has its own
 * listener set in init.
 */
public class OtherMainFragment extends Fragment implements View.OnClickListener{
	private View view = null;
	private View shumaView,saomaView,saomazhifuView;
	private View daibanView,todayTuangouView,tuangouView,pingjiaView,caiwuView,jingyingView,mendianView,
	yanzhengView,jinrongView,shangjiaView;
	/**
	 * Empty until init reads it; only the value "1" unlocks the tiles in onClick.
	 */
	private String userType="";
	private TextView tuangouTextView,mypingfenTextView;
	private ImageView bannerImageView;
	/**
	 * Latest non-null response of the basic-info request, read by the handler on message 0.
	 */
	private JSONObject jsonObject0;
	/**
	 * Latest non-null response of the banner request, read by the handler on message 1.
	 */
	private JSONObject jsonObject1;
	private ImageFetcher mImageFetcher;
	
	/**
	 * Runs on the thread that created the fragment. Response data reaches it only through
	 * jsonObject0 (today's figures) and jsonObject1 (the banner), each set before its message is sent.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0){
				try {
					// A flag other than "true" leaves the labels unchanged; a missing key throws
					// JSONException, which is only printed.
					if(jsonObject0.getString("flag").equals("true")){
						JSONObject dataJsonObject=jsonObject0.getJSONObject("data");
						tuangouTextView.setText(String.valueOf(dataJsonObject.getInt("todayGroupBuyNum")));
						// String.valueOf on a double always shows a decimal part: a score of 4
						// shows as "4.0" and 4.5 as "4.5", while a count of 12 shows as "12".
						mypingfenTextView.setText(String.valueOf(dataJsonObject.getDouble("score")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what==1){
				try {
					if(jsonObject1.getString("flag").equals("true")){
						String imgurl=jsonObject1.getString("data");
						// URLs for which StringUtil.isQiniuImg is true get ImageSuffix.bannerImg
						// appended before loading; any other URL loads unchanged.
						if(StringUtil.isQiniuImg(imgurl)){
							mImageFetcher.loadImage(imgurl+ImageSuffix.bannerImg, bannerImageView);
						}else{
							mImageFetcher.loadImage(imgurl, bannerImageView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_other, container, false);
		init();
		// init must run first, because it assigns the views, the image fetcher and userType that
		// the handler and onClick rely on.
		getInfo();
		return view;
	}
	private void init(){
		// A missing usertype key yields "", which onClick treats the same as any non-"1" value.
		userType=getActivity().getSharedPreferences("test",Context.MODE_PRIVATE).getString("usertype","");
		bannerImageView=(ImageView) view.findViewById(R.id.banner_img);
		ViewSizeUtil.changeWideSize32to15(bannerImageView);
		// The same fetcher serves every banner load in the handler, and it is created here so it
		// exists before any response arrives.
		mImageFetcher = BitmapFun.getImageFetcher(getActivity(), getActivity().getSupportFragmentManager());
		
		shumaView=view.findViewById(R.id.shuma);
		saomaView=view.findViewById(R.id.saoma);
		saomazhifuView=view.findViewById(R.id.saoma_zhifu);
		daibanView=view.findViewById(R.id.daiban);
		todayTuangouView=view.findViewById(R.id.today_tuangou);
		tuangouView=view.findViewById(R.id.tuangou_manage);
		pingjiaView=view.findViewById(R.id.pingjia_manage);
		caiwuView=view.findViewById(R.id.caiwu_manage);
		jingyingView=view.findViewById(R.id.jingying_manage);
		mendianView=view.findViewById(R.id.mendian_manage);
		yanzhengView=view.findViewById(R.id.yanzheng_history);
		jinrongView=view.findViewById(R.id.jinrong_fangan);
		shangjiaView=view.findViewById(R.id.shangjia_luntan);
		tuangouTextView=(TextView)view.findViewById(R.id.today_tuangou_text);
		mypingfenTextView=(TextView)view.findViewById(R.id.my_pingfen);
		
		shumaView.setOnClickListener(this);
		saomaView.setOnClickListener(this);
		daibanView.setOnClickListener(this);
		todayTuangouView.setOnClickListener(this);
		tuangouView.setOnClickListener(this);
		pingjiaView.setOnClickListener(this);
		caiwuView.setOnClickListener(this);
		jingyingView.setOnClickListener(this);
		mendianView.setOnClickListener(this);
		yanzhengView.setOnClickListener(this);
		jinrongView.setOnClickListener(this);
		shangjiaView.setOnClickListener(this);
		
		// This tile has its own listener, so it opens the scanner with flag 1 for every user type
		// and skips the userType check; the plain scan tile in onClick passes flag 0.
		saomazhifuView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent saomazhifuIntent=new Intent(getActivity(),MipcaActivityCapture.class);
				saomazhifuIntent.putExtra("flag", 1);
				startActivity(saomazhifuIntent);
			}
		
		});
	}
	private void getInfo(){
		try {
			JSONObject object0=new JSONObject();
			// The shop id comes from LoginUser. The handler uses the response only if it holds a
			// flag and a data object with todayGroupBuyNum and score.
			object0.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest basicRequest=new JsonObjectRequest(Request.Method.POST, "https://www.service-host.example/service/hotelController/hotelBasicInfo", object0,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Null responses are dropped, so the labels keep whatever text they
							// already had.
							if(response!=null){
								jsonObject0=response;
								Message message=new Message();
								message.what=0;
								mHandler.sendMessage(message);
							}
						}
					},new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}){
			};
			MyApplication.queues.add(basicRequest);
			JSONObject object=new JSONObject();
			// The handler expects this response's data to be a single image URL string.
			object.put("imgType", "3");
			JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, "https://www.service-host.example/service/myMangerController/topImgInfo", object, 
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if(response!=null){
								// The two responses may arrive in either order, but each writes
								// its own field and sends its own code, so neither overwrites the
								// other.
								jsonObject1=response;
								Message message=new Message();
								message.what=1;
								mHandler.sendMessage(message);
							}
						}
				
					},new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
				
					}){
				
			};
			MyApplication.queues.add(jsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every tile handled here opens its activity only when userType is "1"; any other value,
		// including "", shows the alert instead.
		if(userType.equals("1")){
			switch (v.getId()) {
			case R.id.shuma:
				Intent shumaIntent=new Intent(getActivity(),InputCodeActivity.class);
				startActivity(shumaIntent);
				break;
			case R.id.saoma:
				Intent saomaIntent=new Intent(getActivity(),MipcaActivityCapture.class);
				saomaIntent.putExtra("flag", 0);
				startActivity(saomaIntent);
				break;
			case R.id.today_tuangou:
				Intent intent3=new Intent(getActivity(),DingdanManageOtherActivity.class);
                intent3.putExtra("type", "团购订单");
				startActivity(intent3);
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
				Intent jingyingIntent=new Intent(getActivity(),OtherJingyingShujuActivity.class);
				startActivity(jingyingIntent);
				break;
			case R.id.mendian_manage:
				Intent mendianIntent=new Intent(getActivity(),OtherMendianManageActivity.class);
				startActivity(mendianIntent);
				break;
			case R.id.yanzheng_history:
				Intent historyIntent=new Intent(getActivity(),YanzhengHistoryOtherActivity.class);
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
		}else{
			// Shown with a fixed message on each tile click by a user whose type is not "1", and
			// no activity is started.
			CustomDialog.showAlertDialog(getActivity(), "您不是合作商家，不能使用此功能");
		}
	}
}
