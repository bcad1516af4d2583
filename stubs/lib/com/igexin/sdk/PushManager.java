// Stand-in for the Getui push service's client (not the real one): a push service can't be had here, so it keeps what it is told and pushes nothing.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private boolean initialized;
	private String alias;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		initialized = true;
	}

	/** Binds the device to an alias; only once initialised, as the service requires. */
	public boolean bindAlias(Context context, String alias) {
		if (!initialized) {
			return false;
		}
		this.alias = alias;
		return true;
	}
}
