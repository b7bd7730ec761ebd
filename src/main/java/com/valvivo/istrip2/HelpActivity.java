package com.valvivo.istrip2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

/*
 * 帮助页面：第一次登录时由MainActivity打开，点击屏幕或返回键关闭
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help);
		// 已看过帮助，MainActivity下次启动时不再打开
		SharedPreferences sp = getSharedPreferences(MainActivity.SETTING, 0);
		sp.edit().putBoolean("isFirstLogin", true).commit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
