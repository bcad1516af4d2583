// Stand-in for the Qiniu cloud storage SDK (not the real one): the outcome of one upload.
package com.qiniu.android.http;

public final class ResponseInfo {
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo status:" + statusCode + ", error:" + error + "}";
	}
}
