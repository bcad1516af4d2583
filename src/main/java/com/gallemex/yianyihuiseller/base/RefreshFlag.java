/*
 * Process-wide integer flags, each read and written through a static getter and setter, so one
 * part of the app can set a value that another part checks later. Every flag starts at 0. The
 * accessors only read or assign, and reading never clears a flag, so a value stays set until some
 * caller writes it back. What each value means is decided entirely by the callers.
 */
package com.gallemex.yianyihuiseller.base;

public class RefreshFlag {

	private static int shangpinOnline = 0;
	private static int shangpinOffline = 0;
	private static int tuangou = 0;
	private static int shopingCart = 0;
	private static int shangcheng = 0;
	private static int shangcheng1 = 0;
	public static int getShangcheng1() {
		return shangcheng1;
	}

	public static void setShangcheng1(int shangcheng1) {
		RefreshFlag.shangcheng1 = shangcheng1;
	}

	/**
	 * wxFlag is declared further down; a method may refer to a static field declared later,
	 * because all statics are initialized in textual order when the class loads, before any getter
	 * can run.
	 */
	public static int getWxFlag() {
		return wxFlag;
	}

	public static void setWxFlag(int wxFlag) {
		RefreshFlag.wxFlag = wxFlag;
	}

	/**
	 * These fields hold no data beyond their int value and have no range checks, so any int,
	 * including negatives, is stored as given.
	 */
	private static int gotoCart = 0;
	private static int jiesuanFlag = 0;
	private static int tuangouOnline = 0;
	private static int tuangouOffline = 0;
	private static int tuangouCaogao = 0;
	private static int wallet = 0;
	private static int pingjia = 0;
	/**
	 * Like the other flags, this value lasts only as long as the process; it is lost when the
	 * process is restarted.
	 */
	private static int wxFlag = 0;
	
	public static int getPingjia() {
		return pingjia;
	}

	public static void setPingjia(int pingjia) {
		RefreshFlag.pingjia = pingjia;
	}

	public static int getWallet() {
		return wallet;
	}

	public static void setWallet(int wallet) {
		RefreshFlag.wallet = wallet;
	}

	public static int getTuangouOnline() {
		return tuangouOnline;
	}

	public static void setTuangouOnline(int tuangouOnline) {
		RefreshFlag.tuangouOnline = tuangouOnline;
	}

	public static int getTuangouOffline() {
		return tuangouOffline;
	}

	public static void setTuangouOffline(int tuangouOffline) {
		RefreshFlag.tuangouOffline = tuangouOffline;
	}

	public static int getTuangouCaogao() {
		return tuangouCaogao;
	}

	public static void setTuangouCaogao(int tuangouCaogao) {
		RefreshFlag.tuangouCaogao = tuangouCaogao;
	}

	public static int getJiesuanFlag() {
		return jiesuanFlag;
	}

	public static void setJiesuanFlag(int jiesuanFlag) {
		RefreshFlag.jiesuanFlag = jiesuanFlag;
	}

	public static int getGotoCart() {
		return gotoCart;
	}

	public static void setGotoCart(int gotoCart) {
		RefreshFlag.gotoCart = gotoCart;
	}

	public static int getShangpinOnline() {
		return shangpinOnline;
	}

	public static void setShangpinOnline(int shangpinOnline) {
		RefreshFlag.shangpinOnline = shangpinOnline;
	}

	public static int getShangpinOffline() {
		return shangpinOffline;
	}

	public static void setShangpinOffline(int shangpinOffline) {
		RefreshFlag.shangpinOffline = shangpinOffline;
	}

	public static int getTuangou() {
		return tuangou;
	}

	public static void setTuangou(int tuangou) {
		RefreshFlag.tuangou = tuangou;
	}

	public static int getShopingCart() {
		return shopingCart;
	}

	public static void setShopingCart(int shopingCart) {
		RefreshFlag.shopingCart = shopingCart;
	}

	public static int getShangcheng() {
		return shangcheng;
	}

	public static void setShangcheng(int shangcheng) {
		RefreshFlag.shangcheng = shangcheng;
	}
	
	
}
