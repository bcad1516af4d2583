/*
 * Shows verification history in two swipeable tabs, all verifications and group-buy verifications.
 * A ViewPager is tied to a page indicator that takes its labels from the adapter. The two count
 * TextViews are exposed as static fields so the fragments can fill them in. These fields point at
 * the views of the most recently created instance.
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.fragment.YanzhengAllFragment;
import com.gallemex.yianyihuiseller.fragment.YanzhengTuangouFragment;
import com.viewpagerindicator.PageIndicator;

/**
 * 验证历史（餐厅）：全部、团购两个标签
 */
public class YanzhengHistoryActivity extends BaseActivity {

	// 验证总数、团购验证数，由YanzhengAllFragment填写
	public static TextView yanzhengnum_tv;
	/**
	 * Reassigned in every onCreate, so it holds the views of the most recently created screen.
	 */
	public static TextView tuangounum_tv;
	private ViewPager mContentViewPager;
	private PageIndicator mTitlePageIndicator;
	/**
	 * Parallel to titles: index 0 is the "全部" tab and index 1 is the "团购" tab, so both arrays must
	 * keep the same length and order.
	 */
	private Fragment[] mFragments;
	private String[] titles = { "全部", "团购" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yanzheng_history);
		yanzhengnum_tv = (TextView) findViewById(R.id.yanzhengnum_tv);
		tuangounum_tv = (TextView) findViewById(R.id.tuangounum_tv);
		mFragments = new Fragment[] { new YanzhengAllFragment(), new YanzhengTuangouFragment() };
		mContentViewPager = (ViewPager) findViewById(R.id.pager);
		mTitlePageIndicator = (PageIndicator) findViewById(R.id.indicator);
		mContentViewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		// The indicator is attached after the adapter is set, because it reads the page count and
		// titles from it.
		mTitlePageIndicator.setViewPager(mContentViewPager);
	}

	class TabAdapter extends FragmentPagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Returns the prebuilt instance; FragmentPagerAdapter calls this only when it holds no
			// fragment for that position.
			return mFragments[i];
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
