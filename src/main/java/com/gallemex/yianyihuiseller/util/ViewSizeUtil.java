/*
 * Resizes views from the screen size kept in MyApplication. Each method changes the view's
 * existing layout params and sets them back, which makes the view lay out again. So the view must
 * already have layout params, or getLayoutParams returns null and the assignment throws.
 */
package com.gallemex.yianyihuiseller.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallemex.yianyihuiseller.MyApplication;

public class ViewSizeUtil {
	public static void changeSize(View view,int parameter){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Integer division makes a square: with a screen width of 1080 and parameter 4, both sides
		// are 270.
		layoutParams.width=MyApplication.screenWidth/parameter;
		layoutParams.height=MyApplication.screenWidth/parameter;
		view.setLayoutParams(layoutParams);
	}
	public static void changeImageSize(ImageView view,int parameter){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width=MyApplication.screenWidth/parameter;
		layoutParams.height=MyApplication.screenWidth/parameter;
		view.setLayoutParams(layoutParams);
	}
	public static void changeSquareSize(View view,double parameter){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// The fraction is multiplied and then truncated: a width of 1080 times 0.3 gives 324 for
		// both sides.
		layoutParams.width= (int) (MyApplication.screenWidth*parameter);
		layoutParams.height=(int) (MyApplication.screenWidth*parameter);
		view.setLayoutParams(layoutParams);
	}
	public static void changeQuarterSize5to3(View view){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width=MyApplication.screenWidth/4;
		// With a width of 1080 this gives 270 by 162, a 5:3 box a quarter of the screen wide.
		layoutParams.height=MyApplication.screenWidth*3/20;
		view.setLayoutParams(layoutParams);
	}
	public static void changeWideSize5to3(View view){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width=MyApplication.screenWidth;
		// Full width with a 5:3 ratio: a width of 1080 gives a height of 648.
		layoutParams.height=MyApplication.screenWidth*3/5;
		view.setLayoutParams(layoutParams);
	}
	public static void changeWideSize32to15(View view){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width=MyApplication.screenWidth;
		// Multiplying before dividing keeps precision: 1080*15/32 = 16200/32, truncated to 506.
		layoutParams.height=MyApplication.screenWidth*15/32;
		view.setLayoutParams(layoutParams);
	}
	public static void changeWideSize8to5(View view){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width=MyApplication.screenWidth;
		// A width of 1080 gives a height of 675.
		layoutParams.height=MyApplication.screenWidth*5/8;
		view.setLayoutParams(layoutParams);
	}
	public static void changeWideSize2to1(View view){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width=MyApplication.screenWidth;
		// A width of 1080 gives a height of 540.
		layoutParams.height=(int) (MyApplication.screenWidth*0.5);
		view.setLayoutParams(layoutParams);
	}
	public static void changeFullScreenSize(View view){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// The two screen sizes are swapped: width takes screenHeight and height takes screenWidth.
		layoutParams.width=MyApplication.screenHeight;
		layoutParams.height=MyApplication.screenWidth;
		view.setLayoutParams(layoutParams);
	}
	public static void changeNotFullScreenSize(View view,int width,int height){
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width=width;
		layoutParams.height=height;
		view.setLayoutParams(layoutParams);
	}
}
