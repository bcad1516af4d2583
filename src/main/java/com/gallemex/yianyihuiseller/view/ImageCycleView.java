package com.gallemex.yianyihuiseller.view;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The pictures of a group buy or a product as pages to swipe through, with the page number
 * ("1/3") in a corner. The listener shows each picture in its ImageView and hears clicks on it.
 */
public class ImageCycleView extends FrameLayout {

	private final ViewPager pager;
	private final TextView pageText;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ImageCycleViewListener listener;

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		pageText = new TextView(context);
		pageText.setTextColor(Color.WHITE);
		pageText.setBackgroundColor(0x80000000);
		pageText.setPadding(12, 4, 12, 4);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT);
		textParams.setMargins(0, 0, 12, 12);
		addView(pageText, textParams);

		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNumber(position);
			}
		});
	}

	/**
	 * Shows the pictures at these urls from the first one on. The list is copied, so a later call
	 * with a longer list shows the added pictures.
	 */
	public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
		this.imageUrls = new ArrayList<String>(imageUrlList);
		this.listener = imageCycleViewListener;
		pager.setAdapter(new ImagePagerAdapter());
		showPageNumber(0);
	}

	private void showPageNumber(int position) {
		int count = imageUrls.size();
		pageText.setText(count == 0 ? "" : (position + 1) + "/" + count);
		pageText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, imageView);
				}
			});
			container.addView(imageView);
			listener.displayImage(imageUrls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Shows the pictures and hears clicks on them.
	 */
	public interface ImageCycleViewListener {

		/** Loads the picture at imageURL into imageView. */
		public void displayImage(String imageURL, ImageView imageView);

		/** Shows a picture already in memory in imageView. */
		public void displayImageBitmap(Bitmap imgBitmap, ImageView imageView);

		/** The picture at position was clicked. */
		public void onImageClick(int position, View imageView);
	}
}
