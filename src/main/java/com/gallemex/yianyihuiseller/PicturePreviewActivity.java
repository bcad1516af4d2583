/*
 * Shows one image full screen, loaded from the "url" extra through the shared image fetcher, and
 * closes when the image is tapped.
 */
package com.gallemex.yianyihuiseller;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.view.BitmapFun;

/**
 * 图片大图预览：extra "url" 为图片地址，"indentify" 为加载中显示的图片（0 为无），点击关闭
 */
public class PicturePreviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_preview);
		ImageView imageView = (ImageView) findViewById(R.id.image);
		ImageFetcher imageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		// A drawable id to show while the image loads; 0, also returned when the extra is missing,
		// keeps the fetcher's own setting.
		int indentify = getIntent().getIntExtra("indentify", 0);
		if (indentify != 0) {
			imageFetcher.setLoadingImage(indentify);
		}
		imageFetcher.loadImage(getIntent().getStringExtra("url"), imageView);
		// Tapping the image is the only way this screen closes itself.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
