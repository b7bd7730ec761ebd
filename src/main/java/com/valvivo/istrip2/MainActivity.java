/*
 * Hosts the app's main screen: a five-tab bar whose tabs embed child activities, a repeating
 * notification alarm, and an exit dialog on the back key. In onCreate, when the first-login flag
 * is false, a worker thread posts message 11 to messageHandler, which starts the help screen on
 * the UI thread. getNotification must run before startAlarmAndService, because it fills intvalTime
 * and isRmain from the stored settings. Exiting through the dialog cancels the alarm, the service
 * and five notifications, while onDestroy clears only the notifications.
 */
package com.valvivo.istrip2;

import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.valvivo.istrip2.data.SetData;
import com.valvivo.istrip2.notification.NotificationService;
import com.valvivo.istrip2.notification.NotificationTimerReceiver;

import java.lang.reflect.Field;

public class MainActivity extends ActivityGroup {
	// SharedPreferences 键值
	public static final String SETTING = "LOGIN";

	/**
	 * Set by getNotification from the stored notification switch; when true, onCreate schedules
	 * the repeating alarm.
	 */
	private boolean isRmain = false;// 是否提醒
	/**
	 * Repeat interval of the alarm in milliseconds, derived in getNotification from the chosen
	 * refresh entry, which is in minutes.
	 */
	private long intvalTime;//通知间隔时间

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintab_layout);
		// Must exist before the help thread starts, since that thread posts to it; created here on
		// the UI thread, it handles its messages on that thread.
		messageHandler = new MessageHandler();
		SharedPreferences sp = getSharedPreferences(SETTING, 0);
		// A missing key reads as false, so a fresh install takes the help-screen path.
		Boolean isFirstLog = sp.getBoolean("isFirstLogin", false);// 默认为false，即第一次登陆
		if (isFirstLog == false) {
			startHelpThread = new StartHelpActivity();
			startHelpThread.start();
		}
		// Fills isRmain and intvalTime, which the check below and startAlarmAndService read.
		getNotification();
		if(isRmain)
		{
			startAlarmAndService();//启动提醒服务
		}
		
		final TabHost tabs = (TabHost) findViewById(R.id.tabhost);
		final TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// setup with the local activity manager is required before adding tabs whose content is an
		// Intent.
		tabs.setup(this.getLocalActivityManager());

		// If any step throws, the message is printed and the tabs not yet added are skipped; the
		// styling loop below then works on whatever children exist.
		try {
			LayoutInflater inflater = this.getLayoutInflater();

			TabHost.TabSpec tabSpec = tabs.newTabSpec("first tab");
			View inView = inflater.inflate(R.layout.tabinddicator, null);
			ImageView img = (ImageView) inView.findViewById(R.id.tab_icon);
			img.setImageDrawable(getResources().getDrawable(R.drawable.xinchen));
			TextView txt = (TextView) inView.findViewById(R.id.tab_title);
			txt.setText(getResources().getText(R.string.tab_xincheng)
					.toString());
			tabSpec.setIndicator(inView);
			tabSpec.setContent(new Intent(this, TripList.class));
			tabs.addTab(tabSpec);

			tabSpec = tabs.newTabSpec("second tab");
			inView = inflater.inflate(R.layout.tabinddicator, null);
			img = (ImageView) inView.findViewById(R.id.tab_icon);
			img.setImageDrawable(getResources().getDrawable(R.drawable.youji));

			txt = (TextView) inView.findViewById(R.id.tab_title);
			txt.setText(getResources().getText(R.string.tab_youji).toString());

			tabSpec.setIndicator(inView);
			tabSpec.setContent(new Intent(this, TravelList.class));
			tabs.addTab(tabSpec);

			// Index 2: a photo button whose image opens TravelWriteByTab directly; selecting the
			// tab itself is redirected to index 1 by the listener below.
			tabSpec = tabs.newTabSpec("five tab");
			inView = inflater.inflate(R.layout.tabphotoicon, null);
			img = (ImageView) inView.findViewById(R.id.tab_photo_icon);
			img.setImageDrawable(getResources().getDrawable(R.drawable.bg_tab_photo));
			img.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					Intent intent = new Intent(MainActivity.this, TravelWriteByTab.class);
					startActivity(intent);
				}
			});
			tabSpec.setIndicator(inView);
			//这个按钮没有用，空的，直接到TravelWriteByTab 页面
			tabSpec.setContent(new Intent(this, FansList.class));
			tabs.addTab(tabSpec);

			tabSpec = tabs.newTabSpec("third tab");
			inView = inflater.inflate(R.layout.tabinddicator, null);
			img = (ImageView) inView.findViewById(R.id.tab_icon);
			img.setImageDrawable(getResources().getDrawable(R.drawable.friend));

			txt = (TextView) inView.findViewById(R.id.tab_title);
			txt.setText(getResources().getText(R.string.tab_friend).toString());
			tabSpec.setIndicator(inView);
			tabSpec.setContent(new Intent(this, MainUserTab.class));
			tabs.addTab(tabSpec);

			tabSpec = tabs.newTabSpec("four tab");
			inView = inflater.inflate(R.layout.tabinddicator, null);
			img = (ImageView) inView.findViewById(R.id.tab_icon);
			img.setImageDrawable(getResources().getDrawable(R.drawable.set));
			txt = (TextView) inView.findViewById(R.id.tab_title);
			txt.setText(getResources().getText(R.string.tab_more).toString());
			tabSpec.setIndicator(inView);
			tabSpec.setContent(new Intent(this, PersonalSet.class));
			tabs.addTab(tabSpec);

			tabs.setCurrentTab(0);

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		// 改变标签tab的默认样式
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			int version=0;
			try {
				// Build.VERSION.SDK is a string; if it fails to parse, version stays 0 and the API
				// 7 branch is taken.
				version = Integer.valueOf(android.os.Build.VERSION.SDK);
			} catch (Exception e) {
				Log.e("version", e.toString());
			}
			//7及以下
			if (version <= 7) {
				// TabWidget's strip fields are private and named differently by API level, so they
				// are set by reflection; a missing field only prints a stack trace and the loop
				// goes on.
				try {
					Field mBottomLeftStrip;
					Field mBottomRightStrip;
					mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
							"mBottomLeftStrip");
					mBottomRightStrip = tabWidget.getClass().getDeclaredField(
							"mBottomRightStrip");
					if (!mBottomLeftStrip.isAccessible()) {
						mBottomLeftStrip.setAccessible(true);
					}
					if (!mBottomRightStrip.isAccessible()) {
						mBottomRightStrip.setAccessible(true);
					}
					mBottomLeftStrip.set(tabWidget, this.getResources()
							.getDrawable(R.drawable.linee));
					mBottomRightStrip.set(tabWidget, this.getResources()
							.getDrawable(R.drawable.linee));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					Field mBottomLeftStrip;
					Field mBottomRightStrip;
					mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
							"mLeftStrip");
					mBottomRightStrip = tabWidget.getClass().getDeclaredField(
							"mRightStrip");
					if (!mBottomLeftStrip.isAccessible()) {
						mBottomLeftStrip.setAccessible(true);
					}
					if (!mBottomRightStrip.isAccessible()) {
						mBottomRightStrip.setAccessible(true);
					}
					mBottomLeftStrip.set(tabWidget, this.getResources()
							.getDrawable(R.drawable.linee));
					mBottomRightStrip.set(tabWidget, this.getResources()
							.getDrawable(R.drawable.linee));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			View vvv = tabWidget.getChildAt(i);
			// Initial backgrounds: the current tab gets shine and every other tab ends with seven;
			// index 2 is never given shine.
			if (tabs.getCurrentTab() == i) {
				if(i!=2){
					vvv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shine));// 设置背景图片
				}
				
			} else {
				if (i == 2) {
					vvv.setBackgroundDrawable(this.getResources().getDrawable(
							R.drawable.bg_photo));// 设置背景图片
					vvv.setBackgroundDrawable(this.getResources().getDrawable(
							R.drawable.seven));// 设置背景图片
				} else {
					vvv.setBackgroundDrawable(this.getResources().getDrawable(
							R.drawable.seven));// 设置背景图片
				}
			}
		}

		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Choosing index 2 jumps to index 1; that setCurrentTab call fires this listener
				// again and the else branch then repaints. Example: tapping the photo tab leaves
				// tab 1 highlighted.
				if(tabs.getCurrentTab()==2){
					tabs.setCurrentTab(1);
				}else{
					for (int i = 0; i < tabWidget.getChildCount(); i++) {
						// Index 2 keeps its background; every other tab gets shine if current and
						// seven if not.
						if(i!=2){
						View vvv = tabWidget.getChildAt(i);
						if (tabs.getCurrentTab() == i) {
							vvv.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.shine));// 设置背景图片
						} else {
							
								vvv.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.seven));// 设置背景图片
							
						}
					    }
					}
				}
			}
		});
	}

	/**
	 * Back opens the exit dialog. super.onKeyDown is never called and false is returned for every
	 * key, so Activity's default key handling is bypassed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 显示如何退出系统的对话框

			systemExit();
		}
		return false;
	}

	/**
	 * Looks up the stored refresh index in entryvalues_values and converts the minutes found there
	 * to milliseconds; for example an entry of 30 gives 30*1000*60 = 1,800,000 ms. A non-numeric
	 * or out-of-range index throws here.
	 */
	public void getNotification() {
		SetData settingData = new SetData(this);
		String index = settingData.getRefreshTime(); 
			String[] array = getResources().getStringArray(R.array.entryvalues_values);
		String timeSel = array[Integer.parseInt(index)];	
		intvalTime =Long.valueOf(timeSel)*1000*60; //毫秒数
		isRmain = settingData.isNotification();
	}

	/**
	 * Confirm stops the alarm, service and notifications before finishing and killing the process,
	 * so nothing stays scheduled; cancel only closes the dialog.
	 */
	public void systemExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

		builder.setMessage(getText(R.string.common_dialog_confirmcontent).toString());
		builder.setTitle(getText(R.string.common_dialog_title).toString());
		builder.setPositiveButton(getText(R.string.common_dialog_confirm).toString(),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						stopAlarmAndService();//停止服务和通知
						MainActivity.this.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);// 正常退出程序
					}
				});
		builder.setNegativeButton(getText(R.string.common_dialog_cancel).toString(),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	/**
	 * The first broadcast fires 60,000 ms after now on the elapsed-time clock, waking the device,
	 * then every intvalTime ms. The target, action and request code 0 must stay equal to those in
	 * stopAlarmAndService, or its cancel will not match this PendingIntent.
	 */
	public void startAlarmAndService()
	{
		Intent intent = new Intent(
				getApplicationContext(),NotificationTimerReceiver.class);
		intent.setAction(NotificationService.ACTION_NOTIFICATION);
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(ALARM_SERVICE);
		// 第一次运行程序1分钟后开始执行本次任务
		// 在事件到来时，唤起CPU
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime()
						+ 60000L, intvalTime,
				sender);
	}
	/**
	 * Rebuilds a matching PendingIntent so AlarmManager.cancel finds the alarm, then stops
	 * NotificationService and removes its five notification ids.
	 */
	public void stopAlarmAndService()
	{
		Intent intentStop = new Intent(
				getApplicationContext(), NotificationTimerReceiver.class);
		intentStop.setAction(NotificationService.ACTION_NOTIFICATION);
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intentStop, 0);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(sender);
		
		Intent intent1 = new Intent(getApplicationContext(),
				NotificationService.class);
			
		stopService(intent1);		//停止服务
		
		 NotificationManager notificationManager =
			     (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 notificationManager.cancel(NotificationService.FANS_NOTIFY);//清除
		 notificationManager.cancel(NotificationService.MESSAGE_NOTIFY);
		 notificationManager.cancel(NotificationService.TRAVEL_COMMENTS_NOTIFY);
		 notificationManager.cancel(NotificationService.TRIP_COMMENTS_NOTIFY);
	     notificationManager.cancel(NotificationService.TRIP_INVITE_NOTIFY);	
	}
	/**
	 * Removes the same five notifications as stopAlarmAndService but leaves the alarm and service
	 * running.
	 */
	public void ClearNotify()
	{
		 NotificationManager notificationManager =
			     (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 notificationManager.cancel(NotificationService.FANS_NOTIFY);//清除
		 notificationManager.cancel(NotificationService.MESSAGE_NOTIFY);
		 notificationManager.cancel(NotificationService.TRAVEL_COMMENTS_NOTIFY);
		 notificationManager.cancel(NotificationService.TRIP_COMMENTS_NOTIFY);
	     notificationManager.cancel(NotificationService.TRIP_INVITE_NOTIFY);	
	}
	public void onDestroy() {
		ClearNotify();
		super.onDestroy();
	}

	/**
	 * Message 11 starts HelpActivity; any other code is passed straight to the default handling.
	 */
	class MessageHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				Intent it = new Intent(MainActivity.this, HelpActivity.class);
				startActivity(it);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Only posts message 11; sending it in finally means the handler receives it even through the
	 * catch's return.
	 */
	class StartHelpActivity extends Thread {
		public void run() {
			Message message = Message.obtain();
			try {
				message.what = 11;
			} catch (Exception e) {
				return;
			} finally {
				messageHandler.sendMessage(message);
			}
		}
	}

	MessageHandler messageHandler;
	private Thread startHelpThread;
}
