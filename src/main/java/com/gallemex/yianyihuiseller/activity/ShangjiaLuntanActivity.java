/*
 * Reuses the finance-plan list for forum posts: it sends the forum call and shows author and time,
 * two spaces apart, under each title.
 */
package com.gallemex.yianyihuiseller.activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家论坛：商家们发的帖子（标题、作者和时间）
 */
public class ShangjiaLuntanActivity extends JinrongFanganActivity {

	public ShangjiaLuntanActivity() {
		super("forumPostInfo", "商家论坛");
	}

	@Override
	protected String secondLine(JSONObject object) throws JSONException {
		return object.getString("author") + "  " + object.getString("time");
	}
}
