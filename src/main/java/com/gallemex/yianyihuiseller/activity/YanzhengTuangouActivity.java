/*
 * Shows one group-buy item from its intent extras (id, img, title, time, number) and a calendar
 * for picking a day. Picking a day that is not in the future opens YanzhengTuangouDetailActivity
 * with every extra forwarded plus the chosen day.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.squareup.timessquare.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 团购验证：一个团购的验证记录，选择日期查看当天的验证明细
 */
public class YanzhengTuangouActivity extends BaseActivity {

	/**
	 * Produces the "yyyy-MM-dd" text sent as "format1".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private ImageFetcher mImageFetcher;
	private String id, img, title, time, number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yanzheng_tuangou);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		img = intent.getStringExtra("img");
		title = intent.getStringExtra("title");
		time = intent.getStringExtra("time");
		number = intent.getStringExtra("number");

		mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		ImageView tuangouImageView = (ImageView) findViewById(R.id.shangpin_img);
		ViewSizeUtil.changeSize(tuangouImageView, 4);
		// URLs that StringUtil.isQiniuImg accepts get ImageSuffix.tuangouImg appended; any other
		// URL is loaded as given.
		if (StringUtil.isQiniuImg(img)) {
			mImageFetcher.loadImage(img + ImageSuffix.tuangouImg, tuangouImageView);
		} else {
			mImageFetcher.loadImage(img, tuangouImageView);
		}
		((TextView) findViewById(R.id.shangpin_name)).setText(title);
		((TextView) findViewById(R.id.shangpin_online_time)).setText(time);
		((TextView) findViewById(R.id.yanzheng_num)).setText(number);

		CalendarView calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {
				// Compares millisecond values, so only dates whose time is not after the current
				// instant open the detail screen. Later dates show a toast and nothing else
				// happens.
				if (date.getTime() > new Date().getTime()) {
					Toast.makeText(YanzhengTuangouActivity.this, getResources().getString(R.string.date_laterthan_today), Toast.LENGTH_SHORT).show();
				} else {
					Intent detailIntent = new Intent(YanzhengTuangouActivity.this, YanzhengTuangouDetailActivity.class);
					// Keys carry a "1" suffix, which is what the detail screen must read.
					detailIntent.putExtra("id1", id);
					detailIntent.putExtra("img1", img);
					detailIntent.putExtra("title1", title);
					detailIntent.putExtra("time1", time);
					detailIntent.putExtra("number1", number);
					detailIntent.putExtra("format1", sdf.format(date));
					startActivity(detailIntent);
				}
			}
		});
	}
}
