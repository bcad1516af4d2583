/*
 * Takes the WeChat SDK's result intent, whether it comes at launch or is delivered again later,
 * and passes it to the IWXAPI handler. On any response it sets the shared pay flag and closes.
 */
package com.gallemex.yianyihuiseller.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果（微信支付后返回此界面）：标记返回，支付界面回到前台时向服务器查询支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest delivery when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// The response's result is not read here; the flag only marks that a response arrived.
		RefreshFlag.setWxFlag(1);
		finish();
	}
}
