// Stand-in for the WeChat SDK's API handle (not the real one): the calls the app makes.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Hands the pay request to WeChat; false when it was not taken. */
	boolean sendReq(PayReq req);

	/** Passes WeChat's answer carried by the intent to the handler; false when the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
