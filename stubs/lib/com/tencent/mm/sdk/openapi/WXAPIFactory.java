// Stand-in for the WeChat SDK's API factory (not the real one): there is no WeChat here, so a pay
// request is taken and answered unpaid at once, by starting the app's wxapi.WXPayEntryActivity as WeChat does on its return.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	static final String ERR_CODE = "wxapi_errcode";
	/** The answer's code for a payment that was not made. */
	static final int NOT_PAID = -1;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				String pkg = context.getPackageName();
				Intent back = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
						.putExtra(ERR_CODE, NOT_PAID).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(back);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, NOT_PAID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
