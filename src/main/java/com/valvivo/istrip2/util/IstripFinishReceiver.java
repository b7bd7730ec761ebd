/*
 * Finishes the Activity passed to the constructor when it receives a broadcast whose action equals
 * PreferencesUtil.ACTIONFINISH. Any other action is ignored.
 */
package com.valvivo.istrip2.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @Description: 关闭所有页面广播
 */
public class IstripFinishReceiver extends BroadcastReceiver {
	Activity activity;
	
	public IstripFinishReceiver(Activity act){
		activity = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(PreferencesUtil.ACTIONFINISH)) {
			activity.finish();
		}
	}
}
