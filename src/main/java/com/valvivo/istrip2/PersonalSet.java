/*
 * Shows a fixed seven-entry settings menu and routes each tap: five entries open other activities,
 * one asks to log out, and one asks to clear the image cache. onCreate must call SetView before
 * BindData, because BindData attaches its adapter to the list that SetView looks up. Logout
 * cancels the notification alarm and notifications, deletes account and cached data through
 * MyDbAdapter, then opens login and finishes. Cache clearing deletes files on a worker thread and
 * reports back to the UI thread through loginHandler with an int flag, 0 for success and 1 for
 * failure.
 */
package com.valvivo.istrip2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valvivo.istrip2.notification.NotificationService;
import com.valvivo.istrip2.notification.NotificationTimerReceiver;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.MyDbAdapter;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonalSet extends Activity {

	/**
	 * Found in SetView; it is null until then, so BindData would fail if it ran first.
	 */
	private ListView	 listSet;
	
	/**
	 * Rows for the SimpleAdapter, each holding an "img" drawable id and a "name" string.
	 */
	private ArrayList<Map<String, Object>> data;

	private ProgressDialog proDialog;

	/**
	 * Cached once in onCreate and shared by the cancel buttons of both confirmation dialogs.
	 */
	private String cancelTitle;
	/**
	 * Directory whose direct children are deleted when the user clears the cache.
	 */
	private static final String strImgPath = PreferencesUtil.IMAGECACHE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_set_layout);
		
		cancelTitle = getText(R.string.common_dialog_cancel).toString();
		this.SetView();  
		this.BindData();
	}

	/**
	 * Returns false without calling the superclass, so this activity handles no key press itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return false;
	}

	/**
	 * Row order here fixes the positions the click listener tests, 0 through 6; inserting or
	 * reordering a row means changing those position checks too.
	 */
	public void BindData() {

		this.data = new ArrayList<Map<String, Object>>();
		
		HashMap<String, Object> item1 = new HashMap<String, Object>();
		String title = getText(R.string.tab_set).toString();
		item1.put("img", R.drawable.img_set);
		item1.put("name", title);
		data.add(item1);
		
		HashMap<String, Object> item2 = new HashMap<String, Object>();
		item2.put("img", R.drawable.img_account);
		title = getText(R.string.tab_myinfo).toString();
		item2.put("name", title);
		data.add(item2);

		HashMap<String, Object> item3 = new HashMap<String, Object>();
		item3.put("img", R.drawable.img_feedback);
		title = getText(R.string.common_feedback).toString();
		item3.put("name", title);
		data.add(item3);

		HashMap<String, Object> item4 = new HashMap<String, Object>();
		item4.put("img", R.drawable.img_about);
		title = getText(R.string.common_about).toString();
		item4.put("name", title);
		data.add(item4);

		HashMap<String, Object> item5 = new HashMap<String, Object>();
		item5.put("img", R.drawable.logout);
		title = getText(R.string.common_logout).toString();
		item5.put("name", title);
		data.add(item5);

		HashMap<String, Object> item6 = new HashMap<String, Object>();
		item6.put("img", R.drawable.icon);
		title = getText(R.string.common_clear_cache).toString();
		item6.put("name", title);
		data.add(item6);
		
		HashMap<String, Object> item7 = new HashMap<String, Object>();
		item7.put("img", R.drawable.update);
		title = getText(R.string.common_check_update).toString();
		item7.put("name", title);
		data.add(item7);		
		
		// The keys "img" and "name" map in order onto the icon and text views of each row layout.
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.personalset_listitem_layout, new String[] { "img", "name" },
				new int[] { R.id.personalset_img, R.id.personalset_listitem_name });

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0){
					Intent intent = new Intent(PersonalSet.this, SetPreference.class);
					startActivity(intent);
				}
				if (position == 1) { // 我的账号
					Intent intent = new Intent(PersonalSet.this, MyInfoDetail.class);
					startActivity(intent);
				} 
				if (position == 2) {//意见反馈         						
					Intent intent = new Intent(PersonalSet.this, FeedBack.class);
					startActivity(intent);
				}  
				if (position == 3) { //关于
					Intent intent = new Intent(PersonalSet.this, About.class);
					startActivity(intent);
				}    
				if(position == 4){ //注销 
					Logout();
				}  
				if(position == 5){ //清除缓存
					// If this check fails, the tap is ignored with no dialog or message.
					if(!EncryptUtil.isExistSD()) return;
					clearCache();
				} 
				if(position == 6){  //检查更新
					Intent intent = new Intent(PersonalSet.this, CheckUpdate.class);
					startActivity(intent);
				}
			}
		};

		listSet.setAdapter(adapter);
		// A cache color hint of 0 is transparent, so the list draws no solid color behind rows
		// while scrolling.
		listSet.setCacheColorHint(0);
		listSet.setOnItemClickListener(listener);
	}
	
	/**
	 * Nothing is deleted unless the user confirms; cancel just dismisses.
	 */
	public void clearCache(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(getText(R.string.common_dialog_clear_cache_title).toString());
		 builder.setTitle(getText(R.string.common_dialog_title).toString());
		 builder.setPositiveButton(getText(R.string.common_dialog_confirm).toString(), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 delCacheFile();
			 } 
		 });
		 builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			 }		  
		 });  
		 builder.create().show();
	}
	
	public void delCacheFile(){
		// The dialog is indeterminate and cancelable, so the user can dismiss it while deletion
		// keeps running; the handler checks for null before dismissing.
		proDialog = ProgressDialog.show(PersonalSet.this,
				getText(R.string.common_dialog_clearcache_waiting).toString(),
				getText(R.string.common_dialog_waiting).toString(), true,  
				true);
		// Runs the deletion off the UI thread; the result comes back through loginHandler.
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}
	
	public void Logout(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(getText(R.string.common_dialog_logouttitle).toString());
		 builder.setTitle(getText(R.string.common_dialog_title).toString());
		 builder.setPositiveButton(getText(R.string.common_dialog_confirm).toString(), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) { 			 
				 try {
					 	// Alarms and notifications are cleared before the local data, so no
					 	// pending notification outlives the account it belongs to.
					 	stopAlarmAndService();
					 	
						myadapter = new MyDbAdapter(PersonalSet.this);
						myadapter.open();
						myadapter.deleteCurrentAccount();
						myadapter.deleteTravelCache();
						myadapter.deleteFriendCache();
						myadapter.deleteTripCache();
						myadapter.close();

						// Finishing after starting login keeps this screen off the back stack. Any
						// exception leaves the user here, with only a log line.
						Intent intent = new Intent(PersonalSet.this, login.class);
						startActivity(intent);
						finish();

					} catch (Exception e) {
						Log.e("logout", String.valueOf(e.getMessage()));
					} 
				  
			 }	  
		 });
		 builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			 }		  
		 });  
		 builder.create().show(); 
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on the UI thread, where the dialog and toast can be touched.
	 */
	Handler loginHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (msg.getData().containsKey("isNetResult")) {
				int iResult = msg.getData().getInt("isNetResult");
				// Only success shows a toast; a result of 1 just closes the progress dialog.
				if (iResult == 0) {
					Toast.makeText(PersonalSet.this, R.string.common_clear_cache_sucessfull,
							Toast.LENGTH_LONG).show();
				} 
			}
		} 
	};

	class LoginFailureHandler implements Runnable {

		LoginFailureHandler() {

		}

		/**
		 * Starts at 0 and switches to 1 if anything throws. File.listFiles returns null when the
		 * path is not a readable directory, so the loop then throws and the result becomes 1. Only
		 * direct children are deleted, and a false return from delete is not counted as failure.
		 */
		public void run() {
		    int iReturn = 0;
	        try
	        {
	        	File dFile = new File(strImgPath);
	        	
	        	File[] files = dFile.listFiles();
	        	for(File file : files){
	        		file.delete();
	        	}
	        }catch (Exception ex) {
	        	Log.e(this.toString(), String.valueOf(ex.getMessage()));
	        	iReturn = 1;
	        }
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	public void SetView() {
		this.listSet = (ListView) findViewById(R.id.personalset_list);
	}
	
	private MyDbAdapter myadapter;

	public void stopAlarmAndService() {
		try{
		Intent intentStop = new Intent(getApplicationContext(),
				NotificationTimerReceiver.class);
		intentStop.setAction(NotificationService.ACTION_NOTIFICATION);
		// AlarmManager.cancel removes only alarms whose PendingIntent matches this one in request
		// code and intent (target receiver and action). So it must be built the same way the alarm
		// was.
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intentStop, 0);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(sender);   
		// Each known notification id is cancelled one by one; an id not listed here would stay
		// visible after logout.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);   
		notificationManager.cancel(NotificationService.FANS_NOTIFY);  
		notificationManager.cancel(NotificationService.MESSAGE_NOTIFY);  
		notificationManager.cancel(NotificationService.TRAVEL_COMMENTS_NOTIFY); 
		notificationManager.cancel(NotificationService.TRIP_COMMENTS_NOTIFY); 
		notificationManager.cancel(NotificationService.TRIP_INVITE_NOTIFY); 
		}catch(Exception ex)
		{
			Log.e("pset",String.valueOf(ex.getMessage()));
		}
	}
}
