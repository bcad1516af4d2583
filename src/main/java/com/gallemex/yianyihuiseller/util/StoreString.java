/*
 * Static holders for two strings and a bitmap, shared by every caller in the process. Each value
 * stays until it is set again. The strings start empty and the bitmap starts null.
 */
package com.gallemex.yianyihuiseller.util;

import android.graphics.Bitmap;

public class StoreString {
    private static String wenxintishi="";
    private static String shangjiafuwu="";
    private static Bitmap foodBitmap=null;
    public static String getWenxintishi() {
		return wenxintishi;
	}

	public static void setWenxintishi(String wenxintishi) {
		StoreString.wenxintishi = wenxintishi;
	}

	public static String getShangjiafuwu() {
		return shangjiafuwu;
	}

	public static void setShangjiafuwu(String shangjiafuwu) {
		StoreString.shangjiafuwu = shangjiafuwu;
	}

	public static Bitmap getFoodBitmap() {
		return foodBitmap;
	}

	public static void setFoodBitmap(Bitmap foodBitmap) {
		StoreString.foodBitmap = foodBitmap;
	}


}
