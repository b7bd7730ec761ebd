/*
 * Polls a web server for the current user's new-item counts and turns each nonzero count into a
 * status-bar notification. onStart loads the logged-in account from the local database, reads
 * which categories to check from the start intent's boolean extras, and starts a HandlerThread.
 * That thread's onLooperPrepared posts each selected category to the server, parses the XML reply
 * into a count, and sends the five counts in one message to a ServiceHandler on the same looper.
 * handleMessage then stops the looper and posts one notification per positive count. The
 * credential map, the b* flags and title are instance fields that onStart writes before the worker
 * thread reads them.
 */
package com.valvivo.istrip2.notification;

import android.app.Notification;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valvivo.istrip2.FansList;
import com.valvivo.istrip2.InviteList;
import com.valvivo.istrip2.MessageList;
import com.valvivo.istrip2.MyTravelCommentsList;
import com.valvivo.istrip2.MyTripCommentsList;
import com.valvivo.istrip2.R;
import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.MyDbAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotificationService  extends Service implements ServiceConnection{

	/**
	 * Notification ids passed to notificationManager.notify, one per category, so a newer
	 * notification of a category replaces the older one instead of adding another.
	 */
	public static int FANS_NOTIFY = 1;
	public static int MESSAGE_NOTIFY = 2;
	public static int TRIP_COMMENTS_NOTIFY = 3;
	public static int TRAVEL_COMMENTS_NOTIFY = 4;
	public static int TRIP_INVITE_NOTIFY = 5;
	
	/**
	 * Action set on the start intent by NotificationTimerReceiver.
	 */
	public static String ACTION_NOTIFICATION = "com.valvivo.istrip2.NOTIFICATION_TIMER";
	
	/**
	 * Bundle keys used twice: as boolean extras on the start intent that choose which categories
	 * to poll, and as int keys in the worker's result message that carry the counts.
	 */
	public static String TRIP_COMMENTS_FLAG = "tripcommentsflag";
	public static String TRAVEL_COMMENTS_FLAG = "travelcommentsflag";
	public static String FANS_FLAG = "fansflag";
	public static String INVITE_TRIP_FLAG = "invitetripflag";
	public static String MESSAGE_FLAG = "messageflag";
	
	
	private NotificationManager notificationManager;

	// 所有异步任务。
	private volatile ServiceHandler mServiceHandler;
	private volatile Looper mServiceLooper;

	/**
	 * Account read from the database on each onStart; it supplies the login id and password for
	 * the requests and the user id.
	 */
	private AccountInfo user;	
	
	/**
	 * String form of the account's user id, put as the "userID" extra on the fans notification's
	 * intent.
	 */
	private String userID;
	
	/**
	 * App title shown as the title line of every notification; loaded at the start of each
	 * onStart.
	 */
	private String title ;

	/**
	 * Name of the web method being called, overwritten by each get*Count method before it builds
	 * its URL; the calls run one after another on the worker thread.
	 */
	private String METHOD_NAME;
	
    /**
     * Form fields sent with every count request: "LoginID" and "PWD", filled in onStart before the
     * worker thread starts.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
	
	/**
	 * Set from the start intent's extras in onStart and read by the worker thread to decide which
	 * counts to fetch; a key missing from the extras sets its flag to false.
	 */
	public boolean bTripComments = false;
	public boolean bTravelComments = false;
	public boolean bMessage = false;
	public boolean bTripInvite = false;
	public boolean bFans = false;
	

	@Override
	public void onCreate() {
		// The manager is created once here and used by every set*Notify method and by onDestroy.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}	
	
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);		
		
		// Loaded before the account check, so the title is set even when no request follows.
		title = this.getText(R.string.app_istrip_title).toString();
		
		//第一次登录则没有user对象。
		user = getCurrentUser();	
		
		// Without a complete saved login (account, password and login id), the service returns
		// before starting any thread, so nothing is polled.
		if(user == null ||user.getPassword()==null|| user.getLoginId() == null ) 
		{
			return;
		}					
		
		userID = String.valueOf(user.getUserId());		
		// An intent with no extras also returns early; the flags come only from the extras, so
		// there is nothing to poll.
		if(intent!=null && intent.getExtras()!=null){
			Bundle bundle=intent.getExtras();	
			
			if(bundle==null) return;

			if(bundle.containsKey(TRIP_COMMENTS_FLAG)){
				bTripComments = bundle.getBoolean(TRIP_COMMENTS_FLAG);
			}else{
				bTripComments = false;
			}
			if(bundle.containsKey(TRAVEL_COMMENTS_FLAG)){
				bTravelComments = bundle.getBoolean(TRAVEL_COMMENTS_FLAG);
			}else{
				bTravelComments = false;
			}
			if(bundle.containsKey(FANS_FLAG)){
				bFans = bundle.getBoolean(FANS_FLAG);
			}else{
				bFans = false;
			}
			if(bundle.containsKey(INVITE_TRIP_FLAG)){
				bTripInvite = bundle.getBoolean(INVITE_TRIP_FLAG);
			}else{
				bTripInvite = false;
			}
			if(bundle.containsKey(MESSAGE_FLAG)){
				bMessage = bundle.getBoolean(MESSAGE_FLAG);
			}else{
				bMessage = false;
			}				
					
		} else return;
		
		// Credentials are stored before the thread starts because onLooperPrepared reads map on
		// the new thread right away.
		map.put("LoginID", user.getLoginId());
		map.put("PWD", user.getPassword());
		
		ProcessHandler thread = new ProcessHandler("ProcessHandler", 10);
		thread.start();
			
		// getLooper blocks until the new thread has created its looper.
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		

	}
	
	/**
	 * Worker thread that runs all network calls off the main thread. onLooperPrepared runs once on
	 * the new thread before its message loop begins, so the requests happen there and the loop
	 * then delivers the single result message.
	 */
	class ProcessHandler extends HandlerThread{
		public ProcessHandler(String name, int priority) {
			super(name, priority);
			
		}
		
		@Override
		protected void onLooperPrepared(){	
	        
	        // Each count starts at 0, so a category that is not selected or whose request failed
	        // is reported as 0 and gets no notification.
	        int iMessage = 0;
	        int iFansCount = 0;
	        int iTravelComments = 0;
	        int iTripComments = 0;
	        int iTripInvite = 0;
	        
	        // The get*Count methods catch their own exceptions and return 0, so this outer catch
	        // only logs anything that escapes them; counts fetched before such an error keep their
	        // values.
	        try{

		    	if(bMessage){
		    		iMessage = getMessageCount();
		    	}
		    	
		        if(bFans){
		        	iFansCount = getFansCount();
		        }
		        
		        if(bTravelComments){
		        	iTravelComments = getTravelCommentsCount();
		        }
		        
		        if(bTripComments){
		        	iTripComments = getTripCommentsCount();
		        }	        
		        
		        if(bTripInvite){
		        	iTripInvite = getTripInviteCount();
		        }		        
	        }catch(Exception e){
	        	Log.e("ProcessHandler",String.valueOf(e.getMessage()));
	        }    
	        
            // The handler is bound to this thread's own looper, so the message is handled on this
            // thread once onLooperPrepared returns and the loop starts.
            ServiceHandler handler = new ServiceHandler(getLooper());
            Message msg = handler.obtainMessage();  
            Bundle bundle = new Bundle();  
            
            bundle.putInt(NotificationService.MESSAGE_FLAG, iMessage);
            bundle.putInt(NotificationService.FANS_FLAG, iFansCount);
            bundle.putInt(NotificationService.TRAVEL_COMMENTS_FLAG, iTravelComments);
            bundle.putInt(NotificationService.TRIP_COMMENTS_FLAG, iTripComments);
            bundle.putInt(NotificationService.INVITE_TRIP_FLAG, iTripInvite);
            
            msg.setData(bundle);
            
            handler.sendMessage(msg);
		}
	}
	
	/**
	 * Receives the worker's single result message and turns positive counts into notifications.
	 */
	private final class ServiceHandler extends Handler {
    	
    	public ServiceHandler(Looper looper) {
    		super(looper);
    	}
	
	public void handleMessage(Message msg) {
		// Quitting here ends the worker's loop after this message, so each onStart runs one poll
		// and its thread then finishes; the rest of this method still runs because quit only stops
		// later dispatch.
		getLooper().quit();
		Bundle data = msg.getData(); 

		if (data != null) 
        { 	
			int iCount = 0;
			
		    if(data.containsKey(MESSAGE_FLAG)){	
		       iCount = data.getInt(MESSAGE_FLAG); 		      
		       
		       // Only a positive count posts a notification; 0, including the value of a failed
		       // request, leaves any existing notification as it is.
		       if(iCount>0){		        	
			        setMessageNotify(iCount);
		       }
		    }
		    
		    if(data.containsKey(FANS_FLAG)){	        
		    	iCount = data.getInt(FANS_FLAG); 		      
		       
			    if(iCount>0){		        	
			        setFansNotify(iCount);
			    }		    	
		    }		    
		    
		    if(data.containsKey(TRAVEL_COMMENTS_FLAG)){	        
		    	iCount = data.getInt(TRAVEL_COMMENTS_FLAG); 		      
		       
			    if(iCount>0){		        	
			        setTravelCommentsNotify(iCount);
			    }		    	
		    }	
		    
		    if(data.containsKey(TRIP_COMMENTS_FLAG)){	        
		    	iCount = data.getInt(TRIP_COMMENTS_FLAG); 		      
		       
			    if(iCount>0){		        	
			        setTripCommentsNotify(iCount);
			    }		    	
		    }	
		    
		    if(data.containsKey(TRIP_COMMENTS_FLAG)){	        
		    	iCount = data.getInt(INVITE_TRIP_FLAG); 		      
		       
			    if(iCount>0){		        	
			        setTripInviteNotify(iCount);
			    }		    	
		    }	
		}			    

	}
	}
	
	
    /**
     * Builds the URL as server base + service file + "/" + method, for example WEBSERVERURL +
     * "PersonServ.asmx/GetNewMessageCounts", posts the credentials, and parses the count from the
     * XML reply. An empty reply, which httpPostServer returns on any non-200 status or error,
     * gives 0; a parse or number error is caught and also gives 0.
     */
    private int getMessageCount(){    	
    	try{
    		METHOD_NAME = "GetNewMessageCounts"; 
    		
            String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";     		
     		strUrl += "/" + METHOD_NAME;
    		
     		String serverResult =  httpPostServer(strUrl, map); 
     		
     		int iReturn = 0;
            if(serverResult.length()>0){    
            	       		
            	iReturn =parseWebHandle(serverResult);    
            }  
            
            return iReturn;
    	}catch(Exception ex){    		
    		Log.e(this.toString(),String.valueOf(ex.getMessage()));
    		return 0;
    	}
    }
    
    /**
     * Same request and parsing steps as getMessageCount, but against CommonServ.asmx with the
     * travel-comments method.
     */
    private int getTravelCommentsCount(){    	
    	try{
    		METHOD_NAME = "GetNewTravelCommentsCounts"; 
    		
            String strUrl = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";     		
     		strUrl += "/" + METHOD_NAME;
    		
     		String serverResult =  httpPostServer(strUrl, map); 
     		
     		int iReturn = 0;
            if(serverResult.length()>0){    
            	       		
            	iReturn =parseWebHandle(serverResult);    
            }  
            
            return iReturn;
    	}catch(Exception ex){    		
    		Log.e(this.toString(),String.valueOf(ex.getMessage()));
    		return 0;
    	}
    }
    
    /**
     * Same steps as getMessageCount, against CommonServ.asmx with the trip-comments method.
     */
    private int getTripCommentsCount(){    	
    	try{
    		METHOD_NAME = "GetNewTripCommentsCounts"; 
    		
            String strUrl = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";     		
     		strUrl += "/" + METHOD_NAME;
    		
     		String serverResult =  httpPostServer(strUrl, map); 
     		
     		int iReturn = 0;
            if(serverResult.length()>0){    
            	       		
            	iReturn =parseWebHandle(serverResult);    
            }  
            
            return iReturn;
    	}catch(Exception ex){    		
    		Log.e(this.toString(),String.valueOf(ex.getMessage()));
    		return 0;
    	}
    }
    
    /**
     * Same steps as getMessageCount, against CommonServ.asmx with the trip-invite method.
     */
    private int getTripInviteCount(){    	
    	try{
    		METHOD_NAME = "GetTripInviteCounts"; 
    		
            String strUrl = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";     		
     		strUrl += "/" + METHOD_NAME;
    		
     		String serverResult =  httpPostServer(strUrl, map); 
     		
     		int iReturn = 0;
            if(serverResult.length()>0){    
            	       		
            	iReturn =parseWebHandle(serverResult);    
            }  
            
            return iReturn;
    	}catch(Exception ex){    		
    		Log.e(this.toString(),String.valueOf(ex.getMessage()));
    		return 0;
    	}
    }
    
    /**
     * Same steps as getMessageCount, against CommonServ.asmx with the new-fans method.
     */
    private int getFansCount(){    	
    	try{
    		METHOD_NAME = "GetNewFansCounts"; 
    		
            String strUrl = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";     		
     		strUrl += "/" + METHOD_NAME;
    		
     		String serverResult =  httpPostServer(strUrl, map); 
     		
     		int iReturn = 0;
            if(serverResult.length()>0){    
            	       		
            	iReturn =parseWebHandle(serverResult);    
            }  
            
            return iReturn;
    	}catch(Exception ex){    		
    		Log.e(this.toString(),String.valueOf(ex.getMessage()));
    		return 0;
    	}
    }

    /**
     * Posts the trip-comments notification. Auto-cancel removes it when tapped, the default sound
     * plays, and number shows iCount on the icon. Tapping opens MyTripCommentsList with CLEAR_TOP,
     * so an existing instance is brought to the top instead of stacking a new one.
     */
    private void setTripCommentsNotify(int iCount){

        Notification notification = new Notification(
        		R.drawable.logo48, null,
                System.currentTimeMillis());		

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.number = iCount;
        
        // 指定处理信息的Activity 
        Intent notificationIntent = new Intent(this, MyTripCommentsList.class);
        
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        String content = this.getText(R.string.notify_tripcomments_title).toString();
        
        // The count is passed as a String, so the resource's placeholder must accept a string
        // argument (for example %s); a %d would make String.format throw.
        content = String.format(content, String.valueOf(iCount));


        // Request code 0 is shared by every set*Notify method, but each intent targets a different
        // activity, so each gets its own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of
        // an earlier one for the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,

                       notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this.getApplicationContext(), title, content,

                       contentIntent);
        
        notificationManager.notify(TRIP_COMMENTS_NOTIFY, notification);
    }
    
    /**
     * Same construction as setTripCommentsNotify; tapping opens MyTravelCommentsList under id
     * TRAVEL_COMMENTS_NOTIFY.
     */
    private void setTravelCommentsNotify(int iCount){

        Notification notification = new Notification(
        		R.drawable.logo48, null,
                System.currentTimeMillis());		

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.number = iCount;
        
        // 指定处理信息的Activity 
        Intent notificationIntent = new Intent(this, MyTravelCommentsList.class);
        
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        String content = this.getText(R.string.notify_travelcomments_title).toString();
        
        content = String.format(content, String.valueOf(iCount));


        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,

                       notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this.getApplicationContext(), title, content,

                       contentIntent);
        
        notificationManager.notify(TRAVEL_COMMENTS_NOTIFY, notification);
    }	  
    
    /**
     * Same construction as setTripCommentsNotify; tapping opens InviteList under id
     * TRIP_INVITE_NOTIFY.
     */
    private void setTripInviteNotify(int iCount){

        Notification notification = new Notification(
        		R.drawable.logo48, null,
                System.currentTimeMillis());		

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.number = iCount;
        
        // 指定处理信息的Activity 
        Intent notificationIntent = new Intent(this, InviteList.class);
        
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        String content = this.getText(R.string.notify_tripinvite_title).toString();
        
        content = String.format(content, String.valueOf(iCount));

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,

                       notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this.getApplicationContext(), title, content,

                       contentIntent);
        
        notificationManager.notify(TRIP_INVITE_NOTIFY, notification);
    }	    
	   
    /**
     * Same construction as setTripCommentsNotify; tapping opens MessageList under id
     * MESSAGE_NOTIFY.
     */
    private void setMessageNotify(int iCount){

        Notification notification = new Notification(
        		R.drawable.logo48, null,
                System.currentTimeMillis());		

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.number = iCount;
        
        // 指定处理信息的Activity 
        Intent notificationIntent = new Intent(this, MessageList.class);
        
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        String content = this.getText(R.string.notify_message_title).toString();
        
        content = String.format(content, String.valueOf(iCount));


        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,

                       notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this.getApplicationContext(), title, content,

                       contentIntent);
        
        notificationManager.notify(MESSAGE_NOTIFY, notification);        

    }
    
    /**
     * Same construction as the other set*Notify methods, but the intent also carries the "userID"
     * extra so FansList opens for the current user.
     */
    private void setFansNotify(int iCount){

        Notification notification = new Notification(
        		R.drawable.logo48, null,
                System.currentTimeMillis());

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.number = iCount;
        
        // 指定处理信息的Activity 
        Intent notificationIntent = new Intent(this, FansList.class);
        
        Bundle bundle = new Bundle();
        
        bundle.putString("userID", userID);
        notificationIntent.putExtras(bundle);
        
        
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        String content = this.getText(R.string.fanslist_notify_title).toString();
        
        content = String.format(content, String.valueOf(iCount));


        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,

                       notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this.getApplicationContext(), title, content,

                       contentIntent);
        
        notificationManager.notify(FANS_NOTIFY, notification);    	
    	
    }

    @Override
    public void onDestroy()
    {    	    	
		// Stops the worker loop if a thread was started; it is null when onStart returned before
		// creating one.
		if (mServiceLooper != null) {
			mServiceLooper.quit();
		}
		notificationManager.cancel(FANS_NOTIFY);
		// The service never binds to anything itself, so unbindService can throw
		// IllegalArgumentException; it is caught and logged so onDestroy still reaches
		// super.onDestroy.
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			Log.e("NotificationService", "service was not bound");
		}
		
		super.onDestroy();        
    }
    
   
    
    /**
     * Returns the account the database reports as currently logged in, or null when there is none
     * or any database error occurs; the error is logged, not rethrown.
     */
    public AccountInfo getCurrentUser() {
    	AccountInfo loginInfo = null;
    	
        try {
        	MyDbAdapter myadapter = new MyDbAdapter(this);
            myadapter.open();

            loginInfo = myadapter.getCurrentLoginAccountInfo();
            if (myadapter != null) {
            	myadapter.close();
            }
        } catch (Exception e) {
        	Log.e("database", String.valueOf(e.getMessage()));
        }
        
        return loginInfo;
    }   
   
	/**
	 * Sends every map entry as a UTF-8 form field in a POST. It waits up to 15 s to connect and up
	 * to 20 s for data, returns the body only for HTTP 200 with carriage returns removed, and
	 * returns "" for any other status. Every exception is caught and printed, so callers see ""
	 * and never an exception from here.
	 */
	protected String   httpPostServer(String url, HashMap<String, String> map) throws Exception{  
		 
		Object   o   =   new   Object();   
		synchronized(o){   
			String callServerResult = "";	
			
			HttpPost httpPost = new HttpPost(url);			
			List<NameValuePair> params = new ArrayList<NameValuePair>();					
			
			// Field order follows HashMap iteration and is not fixed; the form encoding does not
			// depend on it.
			Set<String> set = map.keySet();
			Iterator<String> iterator = set.iterator();
			
			while(iterator.hasNext())
			{
				String key = iterator.next();
				params.add(new BasicNameValuePair(key,map.get(key)));
			}
				
			try{
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));			
				
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 15000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 20000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpResponse  httpResponse = client.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					
					String msg = EntityUtils.toString(entity);
					
					msg = msg.replaceAll("\r", "");
					callServerResult = msg;
				}
				
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e){
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}	
			
			return callServerResult;
		}
	}
	
	/**
	 * Scans the reply for LstResult elements and returns the count from the last one, or 0 if
	 * there is none. For example, <LstResult><Result>3</Result></LstResult> returns 3. Malformed
	 * XML throws XmlPullParserException to the get*Count caller, which returns 0.
	 */
	public int parseWebHandle(String msg) throws XmlPullParserException, IOException{
		int iCount = 0;
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(is, "UTF-8");
        
		while(xmlPullParser.next() != XmlPullParser.END_DOCUMENT){
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {			    
			    if (xmlPullParser.getName().equals("LstResult")){
			    	iCount = analyzeWebHandle(xmlPullParser);					
				}
			}
		}
		
		return iCount;
	}
	
	/**
	 * Reads from just after a LstResult start tag up to its end tag, parsing the text of each
	 * Result child as an int; the last Result wins. An empty or non-numeric Result makes parseInt
	 * throw NumberFormatException, which the get*Count caller turns into 0.
	 */
	private int analyzeWebHandle(XmlPullParser parser) throws XmlPullParserException, IOException{
		int iResult = 0;
		
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if ( parser.getName().equals("Result")){
					// Moves to the text inside Result, so getText returns the digits, not the tag.
					parser.next();
					iResult = Integer.parseInt(parser.getText());
				}
			}else if(parser.getEventType() == XmlPullParser.END_TAG){
				if ( parser.getName().equals("LstResult")){
					break;
				}
			
			}
		}
		
		return iResult;
	}
	
}
