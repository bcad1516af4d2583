/*
 * Reads the versionCode of the app's own package from the package manager.
 */
package com.gallemex.yianyihuiseller.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionCodeUtil {



	// 根据上下文获取包管理器信息并获取当前版本号
	public static int getVersionCode(Context ctx) {

		int code = 0;

		PackageManager pm = ctx.getPackageManager();

		try {

			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);

			code = info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		// Stays 0 when the package name is not found.
		return code;

	}
}
