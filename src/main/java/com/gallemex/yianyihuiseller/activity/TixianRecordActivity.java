/*
 * Wallet detail screen restricted to record type "2", with a withdrawal-records title.
 */
package com.gallemex.yianyihuiseller.activity;

/**
 * @description 提现记录页面
 */
public class TixianRecordActivity extends WodeWalletDetailActivity {

	public TixianRecordActivity() {
		super("2", "提现记录");
	}
}
