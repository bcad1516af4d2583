/*
 * Shows the seller's "my info" page. onCreateView inflates the layout and calls init, which reads
 * the shop name, phone, icon path and login type from the "test" shared preferences, fills the
 * header views and starts loading the icon through an ImageFetcher. init also registers the
 * fragment as the click listener of eight entry views, and onClick maps each view id to an
 * activity. For the order entry, onClick picks one of three activities by the stored login type.
 * loginType and phone are read once in init and kept in fields, so preference changes made later
 * are seen only when the view is created again.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.WodeAdviceActivity;
import com.gallemex.yianyihuiseller.activity.WodeCaigoudanActivity;
import com.gallemex.yianyihuiseller.activity.WodeChangePwdActivity;
import com.gallemex.yianyihuiseller.activity.WodeDingdanActivity;
import com.gallemex.yianyihuiseller.activity.WodeHelpActivity;
import com.gallemex.yianyihuiseller.activity.WodeTongzhiActivity;
import com.gallemex.yianyihuiseller.activity.WodeTuijianActivity;
import com.gallemex.yianyihuiseller.activity.WodeWalletActivity;
import com.gallemex.yianyihuiseller.activityhotel.WodeDingdanHotelActivity;
import com.gallemex.yianyihuiseller.activityother.WodeDingdanOtherActivity;
import com.gallemex.yianyihuiseller.base.BaseUrl;
import com.gallemex.yianyihuiseller.view.BitmapFun;

/**
 * “我的”：商家名称、头像、电话和各个入口
 */
public class MainMyinfoFragment extends Fragment implements View.OnClickListener {

	private View view = null;

	private ImageView shopIconImageView;

	private TextView shopNameTextView;

	private TextView shopPhoneTextView;

	private ImageFetcher mImageFetcher;

	/**
	 * The empty default keeps the equals calls in onClick from throwing when the preference is
	 * absent, and any value other than "2" or "3" opens WodeDingdanActivity.
	 */
	private String loginType = "";

	private String phone = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myinfo, container, false);
		init();
		return view;
	}

	/**
	 * Must run after the layout is inflated, because every findViewById here goes through the view
	 * field set in onCreateView.
	 */
	private void init() {
		SharedPreferences sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		loginType = sp.getString("loginType", "");
		phone = sp.getString("linkphone", "");
		String icon = sp.getString("shopsicon", "");
		shopIconImageView = (ImageView) view.findViewById(R.id.shop_icon);
		shopNameTextView = (TextView) view.findViewById(R.id.shop_name);
		shopPhoneTextView = (TextView) view.findViewById(R.id.shop_phone);
		shopNameTextView.setText(sp.getString("shopsname", ""));
		shopPhoneTextView.setText(phone);
		mImageFetcher = BitmapFun.getImageFetcher(getActivity(), getActivity().getSupportFragmentManager());
		// An empty icon path skips the request, so the image view keeps whatever the layout gives
		// it.
		if (!icon.equals("")) {
			mImageFetcher.loadImage(BaseUrl.IMG_URL + icon, shopIconImageView);
		}
		// Each id here needs a matching case in onClick; an id without one falls to the default
		// branch and its click does nothing.
		int[] ids = {R.id.wode_dingdan, R.id.wode_caigoudan, R.id.wode_wallet, R.id.wode_tongzhi,
				R.id.wode_help, R.id.wode_advice, R.id.wode_tuijian, R.id.wode_changepwd};
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.wode_dingdan:
			if (loginType.equals("2")) {
				intent = new Intent(getActivity(), WodeDingdanHotelActivity.class);
			} else if (loginType.equals("3")) {
				intent = new Intent(getActivity(), WodeDingdanOtherActivity.class);
			} else {
				intent = new Intent(getActivity(), WodeDingdanActivity.class);
			}
			break;
		case R.id.wode_caigoudan:
			intent = new Intent(getActivity(), WodeCaigoudanActivity.class);
			break;
		case R.id.wode_wallet:
			intent = new Intent(getActivity(), WodeWalletActivity.class);
			break;
		case R.id.wode_tongzhi:
			intent = new Intent(getActivity(), WodeTongzhiActivity.class);
			break;
		case R.id.wode_help:
			intent = new Intent(getActivity(), WodeHelpActivity.class);
			break;
		case R.id.wode_advice:
			intent = new Intent(getActivity(), WodeAdviceActivity.class);
			// The advice screen receives the phone read from preferences under the extra key
			// "phone".
			intent.putExtra("phone", phone);
			break;
		case R.id.wode_tuijian:
			intent = new Intent(getActivity(), WodeTuijianActivity.class);
			break;
		case R.id.wode_changepwd:
			intent = new Intent(getActivity(), WodeChangePwdActivity.class);
			break;
		// Returning here keeps startActivity from being called with a null intent for unknown view
		// ids.
		default:
			return;
		}
		startActivity(intent);
	}
}
