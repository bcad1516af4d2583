// Stand-in for the Alipay SDK's pay task (not the real one): there is no Alipay here, so every payment answers unpaid (status 4000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** The service's answer in its resultStatus={..};memo={..};result={..} form. */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
