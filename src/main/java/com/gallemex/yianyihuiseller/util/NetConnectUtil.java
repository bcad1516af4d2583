/*
 * Reports whether any network the connectivity service lists is in the CONNECTED state. It stops
 * at the first one found, printing the state and type of each network checked along the way.
 */
package com.gallemex.yianyihuiseller.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectUtil {

	/**
	 * 判断App是否有网络连接
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable(Activity ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		// Also reached when the service is unavailable or no network is connected.
		return false;
	}



}
