/*
 * Builds a category pager for the mall's all-goods screen from a server response. onCreateView
 * inflates the layout, wires the search box and scan icon, then posts one category request. The
 * response is stored in jsonObject and handed to mHandler as message 0, which turns each entry of
 * "data" into a tab title and a ShangchengShangpinFragment and installs a CategoryPagerAdapter.
 * The static adapter and currentPosition let the static refresh methods reach the selected page's
 * fragment without an instance.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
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
import com.gallemex.yianyihuiseller.activity.ShangpinSearchActivity;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.example.qr_codescan.MipcaActivityCapture;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabStylePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 作用：商城首页 中的 全部商品 中的全部Fragment
 */
public class MainAllShangpinFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener {

	private View view =null;
	private ViewPager mContentViewPager;                                                        //滚动的内容
	private PageIndicator mTitlePageIndicator;   //滚动的标题
	/**
	 * Filled in step with titleList: index i of both lists holds the fragment and the tab title of
	 * the same category.
	 */
	private List<Fragment> mFragments=new ArrayList<Fragment>();                                    //fragment集合
	private List<String> titleList=new ArrayList<String>();                                         //标题list
	/**
	 * Static, so it holds the adapter of the most recently loaded instance; it stays null until
	 * message 0 is handled, so refresh and refreshFragment must not be called before then.
	 */
	public  static FragmentPagerAdapter mFragmentPagerAdapter;                                      //Adapter
	private View searchView;   //搜索框
	private JSONObject jsonObject;
	/**
	 * Written only by the indicator's page listener; it stays 0 until the user changes page, so
	 * refresh targets the first category by default.
	 */
	private static int currentPosition;   // 当前位置
	private ImageView saomazhifuImageView;                   //扫码支付图标控件


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_main_allshangpin,container, false);
		init();
		getInfo();
		return view;
	}

	private void init() {
		saomazhifuImageView=(ImageView)view.findViewById(R.id.saomazhifu_img);
		saomazhifuImageView.setOnClickListener(this);
		mContentViewPager=(ViewPager)view.findViewById(R.id.pager);
		mTitlePageIndicator=(PageIndicator)view.findViewById(R.id.indicator);
		searchView=view.findViewById(R.id.search_view);
		searchView.setOnClickListener(this);
	}

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The response can arrive after the fragment is detached; with no activity the views
			// and resources cannot be used, so the message is dropped.
			if(getActivity()==null){
				return;
			}
			if(msg.what==0){
				// Clearing first means a repeated response replaces the categories instead of
				// appending duplicates.
				titleList.clear();
				mFragments.clear();
				try {
					JSONArray dataArray=jsonObject.getJSONArray("data");
					int len=dataArray.length();
					for (int i=0;i<len;i++){
						JSONObject object= dataArray.getJSONObject(i);
						titleList.add(object.getString("ipcname"));
						// Each category hands its own "categorys" array and numeric "ipcid" to its
						// page fragment; a "data" array of three entries gives three tabs in
						// server order.
						mFragments.add(new ShangchengShangpinFragment(object.getJSONArray("categorys"),object.getLong("ipcid")));
					}
				} catch (JSONException e) {
					// A malformed entry ends the loop, but the adapter below is still built from
					// whatever was added before it.
					e.printStackTrace();
				}
				mFragmentPagerAdapter = new CategoryPagerAdapter(getFragmentManager());
				mContentViewPager.setAdapter(mFragmentPagerAdapter);
				// The indicator is bound after the pager has its adapter so it can read the page
				// count and titles from it.
				mTitlePageIndicator.setViewPager(mContentViewPager);
				mTitlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						currentPosition=arg0;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
				view.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
			}
		}
	};

	/***
	 * 刷新页面
	 */
	public static void refresh(){
		// getItem returns the already-built fragment at that index from mFragments rather than
		// creating one, so the cast and refresh act on the same instance the pager was given.
		Fragment fragment= mFragmentPagerAdapter.getItem(currentPosition);
		ShangchengShangpinFragment shangchengShangpinFragment=(ShangchengShangpinFragment)fragment;
		shangchengShangpinFragment.refresh();
	}
	/***
	 * 刷新页面
	 */
	public static void refreshFragment(){
		Fragment fragment= mFragmentPagerAdapter.getItem(currentPosition);
		ShangchengShangpinFragment shangchengShangpinFragment=(ShangchengShangpinFragment)fragment;
		shangchengShangpinFragment.refresh();
		// The reload is the same as in refresh; the only difference is this flag reset that
		// follows it.
		RefreshFlag.setShangcheng(0);//刷新状态改为默认的0
	}

	private void getInfo() {
		// The request sends no parameters, only an empty JSON object.
		JSONObject object=new JSONObject();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				"https://www.seller.example/api/purchaseMangerController/cateGoryInfo", object,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobject) {
						// Only a non-null response is stored and forwarded; the handler reads the
						// field later, so it must be set before the message is sent.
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
		// On error nothing is stored or sent, so the pager keeps whatever adapter it already had.
		MyApplication.queues.add(jsonObjectRequest);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.search_view:
			//跳转到搜索页面
			Intent intent=new Intent(getActivity(),ShangpinSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.saomazhifu_img:
			Intent saomazhifuIntent=new Intent(getActivity(),MipcaActivityCapture.class);
			// Flag 1 matches what MainFragment's payment-scan tile passes; its plain scan tile
			// passes 0.
			saomazhifuIntent.putExtra("flag", 1);
			startActivity(saomazhifuIntent);
			break;
		default:
			break;
		}
	}	

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Serves pages and tab titles straight from the outer fragment's two lists, so it must be
	 * created after they are filled; the page count is the size of mFragments.
	 */
	class CategoryPagerAdapter extends FragmentPagerAdapter implements
			TabStylePagerAdapter {

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			return mFragments.get(i);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public void changeStyle(int position, TextView tv) {
			// Called by the indicator for a tab label; it centers the text and applies the tab
			// color selector so the text color follows the tab's state.
			if(tv != null){
				tv.setGravity(Gravity.CENTER);
				try{

					ColorStateList csl =getResources().getColorStateList(R.color.selector_prizecore_tab_color);
					if(csl!=null){
						tv.setTextColor(csl);
					}
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}


	}
}
