/*
 * Shows hotel verification history as a single YanzhengAllHotelFragment placed under the two count
 * views. Those views are exposed statically for the fragment to fill.
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.fragment.YanzhengAllHotelFragment;

/**
 * 验证历史（酒店）
 */
public class YanzhengHistoryHotelActivity extends BaseActivity {

	// 验证总数、团购验证数，由YanzhengAllHotelFragment填写
	public static TextView yanzhengNum;
	public static TextView tuangouNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yanzheng_history_hotel);
		yanzhengNum = (TextView) findViewById(R.id.yanzhengnum_tv);
		tuangouNum = (TextView) findViewById(R.id.tuangounum_tv);
		// On recreation the fragment manager restores the earlier fragment, so adding one only on
		// first creation avoids stacking a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.yanzheng_content, new YanzhengAllHotelFragment()).commit();
		}
	}
}
