/*
 * Keeps one set of order and payment values in static fields, so every caller in the process reads
 * and writes the same single copy through the static getters and setters. Nothing validates,
 * copies or clears a value: it stays until the next set call, and a read before any set returns
 * null, or 0 for the int type.
 */
package com.gallemex.yianyihuiseller.wxapi;

public class WXParams {
	/**
	 * The only numeric field; every other value is held as an unparsed String.
	 */
	private static int	type;			// 支付方式
	private static String taocanId;		// 商品id
	private static String price;		// 单价
	private static String walletuse;	// 是否使用钱包
	private static String totalprice;	// 总价
	private static String indentid;				// 订单号
	private static String account;		//充值的金额
	
	public static String getIndentid() {
		return indentid;
	}
	
	public static void setIndentid(String indentid) {
		WXParams.indentid = indentid;
	}
	
	public static String getWalletuse() {
		return walletuse;
	}
	
	public static void setWalletuse(String walletuse) {
		WXParams.walletuse = walletuse;
	}
	
	public static String getTotalprice() {
		return totalprice;
	}
	
	public static void setTotalprice(String totalprice) {
		WXParams.totalprice = totalprice;
	}
	
	public static int getType() {
		return type;
	}
	
	public static void setType(int type) {
		WXParams.type = type;
	}
	
	public static String getTaocanId() {
		return taocanId;
	}
	
	public static void setTaocanId(String taocanId) {
		WXParams.taocanId = taocanId;
	}
	
	public static String getPrice() {
		return price;
	}
	
	public static void setPrice(String price) {
		WXParams.price = price;
	}

	public static String getAccount() {
		return account;
	}

	public static void setAccount(String account) {
		WXParams.account = account;
	}
	
}
