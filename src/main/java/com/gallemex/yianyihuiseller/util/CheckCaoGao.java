/*
 * Checks whether the "data" object of a JSON response has every required field filled in,
 * returning true only when it does. Text fields are read through getMsg, which turns a missing key
 * into an empty string. Each number and array is read in its own try block, so a missing value
 * leaves its counter at 0. Any empty string or zero counter makes the result false.
 */
package com.gallemex.yianyihuiseller.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCaoGao {
	public static Boolean caogaoCheck(JSONObject json) {
		Boolean complete=true;
		try {
			JSONObject dataJsonObject = json.getJSONObject("data");
			String groupbuyname = getMsg("groupbuyname", dataJsonObject);
			String groupbuyprice = getMsg("groupbuyprice", dataJsonObject);
			String origprice = getMsg("origprice", dataJsonObject);
			long validtime = 0;
			try {
				validtime = dataJsonObject.getLong("validtime");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String usetime = getMsg("usetime", dataJsonObject);
			String reminderday = getMsg("reminderday", dataJsonObject);
			String userlimitbuyName =  getMsg("userlimitbuyName", dataJsonObject);
			String warmreminder = getMsg("warmreminder", dataJsonObject);
			String shopserver = getMsg("shopserver", dataJsonObject);
			int userlimitbuy = 0;
			try {
				userlimitbuy = dataJsonObject.getInt("userlimitbuy");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int jsonFuwu = 0;
			try {
				JSONArray groupBuyCategory = dataJsonObject.getJSONArray("groupBuyCategory");
				 // With exactly one category, the length of that category's groupBuyContent
				 // replaces the count. If that array is missing, the exception fires after
				 // jsonFuwu was already set to 1, so the check still passes. With two or more
				 // categories, their contents are not looked at.
				 jsonFuwu = groupBuyCategory.length();
				 if(jsonFuwu==1){
					 JSONArray groupBuyContent = groupBuyCategory.getJSONObject(0).getJSONArray("groupBuyContent");
					 jsonFuwu = groupBuyContent.length();
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int jsonImgs = 0;
			try {
				JSONArray groupBuyImgs = dataJsonObject.getJSONArray("groupBuyImgs");
				jsonImgs = groupBuyImgs.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(groupbuyname.equals("")||groupbuyprice.equals("")||origprice.equals("")||usetime.equals("")||reminderday.equals("")||userlimitbuyName.equals("")||warmreminder.equals("")||shopserver.equals("")||validtime==0||userlimitbuy==0||jsonFuwu==0||jsonImgs==0) {
				complete=false;
			}
		} catch (JSONException e) {
			// Reached only when "data" is missing or not an object, since every later read catches
			// its own failure.
			complete=false;
		}
		
		return complete;
	}
	public static String getMsg(String string, JSONObject dataJsonObject) {
		String temp= "";
		try {
			temp = dataJsonObject.getString(string);
		} catch (JSONException e) {
			// missing key: keep the empty default
		}
		return temp;
	}
}
