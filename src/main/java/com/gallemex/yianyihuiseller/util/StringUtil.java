/*
 * Two string helpers: a prefix check against BaseUrl.IMG_URL that returns false for null, and a
 * comma join, e.g. [a, b, c] gives "a,b,c" and an empty list gives "".
 */
package com.gallemex.yianyihuiseller.util;

import java.util.List;

import com.gallemex.yianyihuiseller.base.BaseUrl;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 图片是否存放在七牛（图片服务器）上，是则可以加缩略图后缀
	 */
	public static boolean isQiniuImg(String url) {
		return url != null && url.startsWith(BaseUrl.IMG_URL);
	}

	/**
	 * 列表转成以逗号分隔的字符串
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
