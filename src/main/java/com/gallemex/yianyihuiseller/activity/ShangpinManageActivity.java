/*
 * Shows the on-sale and off-sale product lists as two tabs in one container. A tab click records
 * the previous and new index, and changeFragment recolours the two bar views and swaps the
 * fragments. barViews and fragments share the same indexes: 0 is on sale and 1 is off sale.
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.fragment.ShangpinOfflineFragment;
import com.gallemex.yianyihuiseller.fragment.ShangpinOnlineFragment;

/**
 * 商品管理：出售中和已下架两个标签
 */
public class ShangpinManageActivity extends BaseActivity implements OnClickListener {

	private View onlineView, offlineView;
	private View[] barViews;
	private ShangpinOnlineFragment onlineFragment = new ShangpinOnlineFragment();
	private ShangpinOfflineFragment offlineFragment = new ShangpinOfflineFragment();
	private Fragment[] fragments;
	/**
	 * currentIndex starts at 0 to match the on-sale fragment added in initView; oldIndex is set
	 * just before each changeFragment call.
	 */
	private int currentIndex = 0, oldIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangpinmanage);
		initView();
	}

	private void initView() {
		onlineView = findViewById(R.id.online);
		offlineView = findViewById(R.id.offline);
		// The order must match the fragments array, because both arrays are indexed by
		// currentIndex and oldIndex.
		barViews = new View[]{findViewById(R.id.online_bar), findViewById(R.id.offline_bar)};
		onlineView.setOnClickListener(this);
		offlineView.setOnClickListener(this);
		fragments = new Fragment[]{onlineFragment, offlineFragment};
		FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
		// Only the on-sale fragment is added at start; the off-sale one is added the first time
		// its tab is chosen.
		ftr.add(R.id.fragment_container, onlineFragment);
		ftr.show(onlineFragment).commit();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.online:
			oldIndex = currentIndex;
			currentIndex = 0;
			changeFragment();
			break;
		case R.id.offline:
			oldIndex = currentIndex;
			currentIndex = 1;
			changeFragment();
			break;

		default:
			break;
		}
	}

	private void changeFragment() {
		// Tapping the tab already shown leaves both indexes equal, for example 0 and 0, so nothing
		// changes.
		if (oldIndex != currentIndex) {
			barViews[oldIndex].setBackgroundColor(getResources().getColor(R.color.white));
			barViews[currentIndex].setBackgroundColor(getResources().getColor(R.color.appcolor));
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[oldIndex]);
			// The isAdded check stops a second add on later switches; after that the fragments are
			// only hidden and shown, so each keeps its state.
			if (!fragments[currentIndex].isAdded()) {
				trx.add(R.id.fragment_container, fragments[currentIndex]);
			}
			trx.show(fragments[currentIndex]).commit();
		}
	}
}
