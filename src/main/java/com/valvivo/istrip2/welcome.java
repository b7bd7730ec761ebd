/*
 * Shows a splash screen with a background and logo chosen for the current orientation. It then
 * checks the network and, only when a network is present, reads from the local database whether a
 * user is logged in. After a two-second delay it opens MainActivity when both hold, and the login
 * screen when only the network is present. Without a network it pauses one more second and closes.
 */
package com.valvivo.istrip2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvivo.istrip2.net.CommonMethod;
import com.valvivo.istrip2.util.MyDbAdapter;

// 欢迎界面
public class welcome extends BaseActivity {
	// 启动页面延迟2秒
	private final int SPLASH_DELAY_TIME = 2000;
	/**
	 * Root layout whose background is swapped for portrait or landscape.
	 */
	private RelativeLayout lineWelcome;
	MyDbAdapter myadapter;
	//欢迎页LOGO，横竖屏各用不同的图片
	private ImageView landWelLogo;
	//竖屏LOGO
	private Drawable portlogo;
	//横屏LOGO
	private Drawable landlogo;
	//日志标示
	private String Tag="WelcomeActivity";
	//是否已登录
	private boolean isLogin=false;
	//是否有网络
	private boolean isNetwork=false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// 设置全屏且不带标题栏
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);
		lineWelcome = (RelativeLayout) findViewById(R.id.welcome_linearlayout);
		landWelLogo=(ImageView)findViewById(R.id.welcome_logo);
		portlogo = getResources().getDrawable(R.drawable.logo_welcome);
		landlogo = getResources().getDrawable(R.drawable.logo_welcome_land);
		// 初始化根据横竖屏判断背景图
		AutoBackground(welcome.this, lineWelcome,
				R.drawable.bg_welcome,
				R.drawable.bg_welcome_landscape);
		CommonMethod comm;
		try {
			// If CommonMethod or the database throws, isLogin and isNetwork keep their values from
			// before, so the delayed step may still close the app.
			comm = new CommonMethod(this);
			isNetwork = comm.CheckNetwork();
			if (!isNetwork) {
				Toast.makeText(welcome.this, R.string.common_no_net,
						Toast.LENGTH_LONG).show();
			} else {
				myadapter = new MyDbAdapter(welcome.this);
				myadapter.open();
				isLogin = myadapter.isLogin();
				if (myadapter != null) {
					myadapter.close();
				}
			}
		} catch (Exception e1) {
			Log.e("welcome", String.valueOf(e1.getMessage()), e1);
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// A stored login leads to MainActivity only when a network was also found.
				if (isLogin && isNetwork) {
					Intent mainIntent = new Intent(welcome.this,
							MainActivity.class);
					welcome.this.startActivity(mainIntent);
				} else {
					if(isNetwork){
					Intent mainIntent = new Intent(welcome.this,
							login.class);
					welcome.this.startActivity(mainIntent);
					}else{
						//如无网络，延时1秒退出程序
						try {
							// The runnable is posted to a Handler created on the main thread, so
							// this one-second pause blocks that thread before finish().
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				welcome.this.finish();
			}
		}, SPLASH_DELAY_TIME);

	}

	/**
	 * 获取当前屏幕方向
	 * 
	 * @return 0,为横屏; 1,为竖屏
	 */
	public int ScreenOrient(Activity activity) {
		// A fixed LANDSCAPE or PORTRAIT request is returned unchanged; these platform constants
		// are 0 and 1, matching the documented return values. Any other request is decided by the
		// display size, for example 720 by 1280 gives 1, portrait.
		int orient = activity.getRequestedOrientation();
		if (orient != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& orient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			orient = screenWidth < screenHeight ? 1 : 0;
		}
		return orient;
	}
	/**
	 * 用于屏幕跳转时判断横竖屏，自动更改背景图
	 * @param activity
	 * 传入当前活动窗体
	 * @param view
	 * 传入界面背景组件
	 * @param Background_v
	 * 竖屏（垂直屏幕）时背景图
	 * @param Background_h
	 * 横屏（水平屏幕）时背景图
	 */
	public void AutoBackground(Activity activity,View view,int Background_v,int Background_h) {
		// Sets landWelLogo, portlogo and landlogo, so onCreate must assign them before calling
		// this.
		if (ScreenOrient(activity) == 1) {
			view.setBackgroundResource(Background_v); // 竖屏
			//设置竖屏LOGO
			landWelLogo.setBackgroundDrawable(portlogo);
		} else {
			view.setBackgroundResource(Background_h); // 横屏
			//设置横屏LOGO
	        landWelLogo.setBackgroundDrawable(landlogo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every key returns false without calling the superclass handler.
			return false;
		} else {
			return false;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Only the root background is swapped here; the logo keeps the drawable chosen in
		// onCreate.
		super.onConfigurationChanged(newConfig);
		// 检测实际的方向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			lineWelcome.setBackgroundResource(R.drawable.bg_welcome_landscape);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			lineWelcome.setBackgroundResource(R.drawable.bg_welcome);
		}
	}
}
