/*
 * Date helpers for delivery scheduling: a range check on a picked day, a check for whether a time
 * falls between 08:00 and 23:00, and a label that formats a day.
 */
package com.gallemex.yianyihuiseller.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 判断起始时间与选择时间的日期差通过返回值
	 * 
	 * @param selectDate
	 *            时间参数，Date 类型
	 * @param sentDay
	 *            起始时间的说带天数， integer 类型
	 * @return Boolean 类型，选择的时间在当前时间+起始天数之后的15天内，返回true；
	 */
	public static Boolean compareDate(Date selectDate, int sentDay) {
		int dayMillis = 3600 * 24 * 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nowDate = new Date(); // 获取当前时间
		String selectTime = sdf.format(selectDate);
		String nowTime = sdf.format(nowDate);
		// Turning both dates into strings and parsing them back with a midnight time drops the
		// time of day, so the difference below is counted in whole calendar days.
		selectTime = selectTime+" 00:00:00";
		nowTime = nowTime+" 00:00:00";
		
		try {
			nowDate = sdf2.parse(nowTime);
			selectDate = sdf2.parse(selectTime);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		long dateDiff = selectDate.getTime()-nowDate.getTime();
		if (dateDiff < 0)
			return false;
		int days = (int) (dateDiff / (dayMillis)); // 今天距离选择时间的距离
		// True for days sentDay+1 through sentDay+15. With sentDay 2, picks 3 to 17 days ahead
		// pass, while today (0 days) and day 2 fail.
		if (days > sentDay && (days < sentDay + 16))
			return true;
		else
			return false;
	}
	/**
	 * 判断当前时间是否在8点以后和23点以前
	 * 
	 * @return
	 */
	public static Boolean between() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// Minutes since midnight: 480 is 08:00 and 1380 is 23:00. Both ends are included, so 23:00
		// passes and 23:01 fails.
		int time = hour * 60 + minute;
		if (time >= 480 && (time <= 1380)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 判断传入时间是否在8点以后和23点以前
	 * 
	 * @return
	 */
	public static Boolean between(long given) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(given);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// Same window as between(), applied to the given epoch millis in the device's default time
		// zone.
		int time = hour * 60 + minute;
		if (time >= 480 && (time <= 1380)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 将毫秒数转化为时间
	 * @param given 毫秒数
	 * @return
	 */
	public static String timeStampToString(long given){
		Date date = new Date(given); 
		// getMonth is zero-based, hence the +1. Both fields come from the default time zone.
		return "预购："+(date.getMonth()+1)+"月"+date.getDate()+"日送达";
	}
}
