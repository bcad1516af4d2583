/*
 * Wallet detail screen restricted to record type "1", with an earnings title.
 */
package com.gallemex.yianyihuiseller.activity;

/**
 * @description 收益明细页面（收入记录）
 */
public class ShouyiDetailActivity extends WodeWalletDetailActivity {

	public ShouyiDetailActivity() {
		super("1", "收益明细");
	}
}
