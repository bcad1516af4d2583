/*
 * Constants shared app-wide; interface fields are implicitly public static final, so even
 * inSampleSize and pageSize cannot be reassigned.
 */
package com.gallemex.yianyihuiseller.base;

public interface BaseUrl {

	String HTTP_URL = "https://www.shop-service.example/service/";
	String IMG_URL = "https://img.shop-service.example/";

	String APK_URL = "";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static int inSampleSize = 1;
	public static String pageSize = "10";
}
