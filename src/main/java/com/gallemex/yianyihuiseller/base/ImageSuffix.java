/*
 * Image-name suffixes grouped by screen (shop application, goods, group buying, catering, mall,
 * hotel, banner), each appended to an image URL to request a particular rendition for that screen.
 */
package com.gallemex.yianyihuiseller.base;

/**
 * The fields are public static and not final, so any class can reassign a suffix, and every URL
 * built from it afterwards changes with it.
 */
public class ImageSuffix {

	/***************************商家入驻**************************/
	public static String shopLicense = "-a.s.apply.license";//营业执照
	public static String shopImg = "-a.s.apply.index";//首页图片
	
	/***************************商品**************************/
	public static String goodsMainImg = "-a.d.good.master";//商品详情主要图片
	
	/***************************团购**************************/
	public static String tuangouMainImg = "-a.g.publish";//团购详情主要图片
	
	/***************************餐饮首页**************************/
	public static String canyinShopImg = "-a.d.index";//首页图片
	/**
	 * The small and large comment renditions differ only in their last segment, so pick the one
	 * matching the size of the view being filled.
	 */
	public static String pingjiaImg = "-a.s.commment.s";//评论图片
	public static String pingjiaImgBig = "-a.s.commment.b";//评论图片大图
	public static String peisongImg = "-a.p.order.list";//配送图标
	public static String peisongDetailImg = "-a.p.order.detail";//配送详情主要图片
	public static String caigouImg = "-a.p.order.common";//采购图标
	public static String shareImg = "-a.s.recommend";//分享图片
	public static String tuangouImg = "-a.g.index";//商铺团购图片
	public static String goodsImg = "-a.d.good.list";//商铺商品图片
	
	/***************************商城首页**************************/
	public static String shangchengImg = "-a.p.good.list";//商铺商品
	public static String shangchengGoodsMainImg = "-a.p.good.master";//主要图片
	public static String shangchengGoodsDetailImg = "-a.p.good.detail";//详情主要图片
	public static String shoppingCartImg = "-a.p.good.cart";//购物车轮播图
	
	/***************************酒店首页**************************/
	public static String jiudianShopImg = "-a.h.index"; //酒店营业首页
	public static String roomImg = "-a.h.room.list";//房间轮播图
	public static String roomDetailImg = "-a.h.room.order";//房间详细
	
	/***************************其他四个首页**************************/
	public static String otherShopImg = "-a.s.room.list";//商铺轮播图
	
	/***************************banner**************************/
	public static String bannerImg = "-a.a.banner";
}
