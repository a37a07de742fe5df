/*
 * Holds the host context as a singleton and offers lifecycle hooks; only onDestroy acts, unbinding
 * SDKPort's billing service if one is set and clearing both singletons.
 */
package com.privelix.sdkMethod;

import android.content.Context;

public class WYDActivityManager {
	private static WYDActivityManager instance = null;
	public Context context = null;

	private WYDActivityManager(Context _context) {
		this.context = _context;
	}

	/**
	 * The first call fixes the context; later calls ignore their argument.
	 */
	public static WYDActivityManager getInstance(Context context) {
		if (instance == null) {
			instance = new WYDActivityManager(context);
		}
		return instance;
	}

	/**
	 * Returns null until getInstance(Context) has run.
	 */
	public static WYDActivityManager getInstance() {
		if (instance == null) {
			System.out.println("not a context");
			return null;
		} else {
			return instance;
		}

	}

	public void onResume() {
	}

	public void onPause() {

	}

	public void onCreate() {

	}


	public void onFinish() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		// SDKPort.instance must be non-null here, so this must run at most once per SDKPort
		// creation.
		if (SDKPort.instance.mService != null) {
			SDKPort.instance.getContext().unbindService(SDKPort.instance.mServiceConn);
		}
		SDKPort.instance = null;
		instance = null;
	}

	public void onRestart() {
	}

}
