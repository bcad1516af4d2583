/*
 * Builds a new ImageFetcher on each call, with ic_pic_notfound set as the image shown while
 * loading.
 */
package com.gallemex.yianyihuiseller.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.gallemex.yianyihuiseller.R;

public class BitmapFun {

	/**
	 * 获取图片加载器，加载中和加载失败时显示默认图片
	 */
	public static ImageFetcher getImageFetcher(Context context, FragmentManager fragmentManager) {
		ImageFetcher imageFetcher = new ImageFetcher(context);
		imageFetcher.setLoadingImage(R.drawable.ic_pic_notfound);
		return imageFetcher;
	}
}
