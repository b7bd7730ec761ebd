/*
 * Reports whether the device has an active, available network, using the Context given to the
 * constructor.
 */
package com.valvivo.istrip2.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 公共方法
 */
public class CommonMethod {
	private Context context;

	public CommonMethod(Context context) {
		this.context = context;
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean CheckNetwork() {
		ConnectivityManager connectivitymanager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		if (connectivitymanager == null) {
			return false;
		}
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which also counts as
		// offline.
		return networkinfo != null && networkinfo.isAvailable();
	}
}
