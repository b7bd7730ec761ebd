/*
 * Keeps one SetData, built from this application context when the process starts, and returns it
 * through getSettingData.
 */
package com.valvivo.istrip2;

import android.app.Application;

import com.valvivo.istrip2.data.SetData;

public class IsTripApplication extends Application {
	private SetData settingData;

	public SetData getSettingData() {
		return settingData;
	}

	public void onCreate() {
		super.onCreate();
		initData();
	}

	public void initData() {
		settingData = new SetData(this);
	}

	private void startAutoCheckTimer() {

	}

}
