// Stand-in for the WeChat SDK's answer to a request (not the real one): the field the stand-in fills in.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	/** 0 when WeChat did what was asked; the stand-in never pays, so its pay answers are not 0. */
	public int errCode;
}
