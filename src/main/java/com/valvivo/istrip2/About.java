/*
 * Shows a full-screen about page with a logo and a background picked for the current screen
 * orientation, plus a return button that closes the page. onCreate loads both logo drawables
 * before setVeiw finds the logo view, and AutoBackground needs both of them, so this order has to
 * hold. When the system delivers a configuration change to this activity, onConfigurationChanged
 * swaps the same background and logo pair by the new orientation.
 */
package com.valvivo.istrip2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class About extends Activity {
	private LinearLayout lineWelcome;
	private ImageView aboutLogo;
	private Button btnReturn;
	private Drawable portlogo, landlogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.about_istrip_layout);

		lineWelcome = (LinearLayout) findViewById(R.id.about_linearlayout);
		// Both logos are loaded once here, so an orientation switch only swaps the two cached
		// drawables.
		portlogo = getResources().getDrawable(R.drawable.logo_welcome);
		landlogo = getResources().getDrawable(R.drawable.logo_welcome_land);
		Log.d("about", portlogo + "");

		// setVeiw must come before AutoBackground, because AutoBackground sets the logo on
		// aboutLogo, and setVeiw is what assigns that field.
		setVeiw();
		AutoBackground(this, lineWelcome, R.drawable.bg_welcome,
				R.drawable.bg_welcome_landscape);
	}

	public void setVeiw() {
		aboutLogo = (ImageView) findViewById(R.id.about_istrip_logo);
		btnReturn = (Button) findViewById(R.id.about_btn_return);
		btnReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing this activity returns to whatever screen opened it.
				About.this.finish();
			}
		});
	}

	/**
	 * 屏幕方向
	 */
	public int ScreenOrient(Activity activity) {
		// An explicit portrait or landscape request is returned as is. Any other value falls back
		// to comparing the display size. For example, 480x800 gives portrait and 800x480 gives
		// landscape; a square display gives landscape because the comparison is strict.
		int orient = activity.getRequestedOrientation();
		if (orient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& orient != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			orient = screenWidth < screenHeight ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return orient;
	}

	/**
	 * 根据屏幕方向设置背景和标志
	 * 
	 * 
	 * param activity
	 *            页面的Activity
	 * 
	 * param view
	 *            需要设置背景的VIEW
	 * 
	 * 第三个参数v 竖屏背景，第四个参数h 横屏背景
	 */
	public void AutoBackground(Activity activity, View view, int Background_v,
			int Background_h) {
		// Every result other than portrait, including the fallback, takes the landscape branch.
		if (ScreenOrient(activity) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			view.setBackgroundResource(Background_v);
			aboutLogo.setBackgroundDrawable(portlogo);
		} else {
			view.setBackgroundResource(Background_h);
			aboutLogo.setBackgroundDrawable(landlogo);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 检测屏幕的方向
		super.onConfigurationChanged(newConfig);
		// Orientation is read from the current resources rather than from newConfig. If it is
		// neither landscape nor portrait, the background and logo stay as they were.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lineWelcome
					.setBackgroundResource(R.drawable.bg_welcome_landscape);
			aboutLogo.setBackgroundDrawable(landlogo);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lineWelcome.setBackgroundResource(R.drawable.bg_welcome);
			aboutLogo.setBackgroundDrawable(portlogo);
		}
	}

}
