/*
 * Runs a sign-up screen. It checks the entered name, password and email, then posts them on a
 * worker thread to a web service, together with the city and coordinates from a location lookup.
 * It parses the XML reply into a result code, an account and a user list. The lookup starts in
 * onCreate and fills logonArea, lat and lng through the listener callbacks; if it has not finished
 * when the user submits, the defaults are sent. loginHandler receives the code on the main thread,
 * shows the matching message and, on success, saves the account locally before opening CommendUser
 * with the parsed list.
 */
package com.valvivo.istrip2;

import android.app.Activity;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teldetix.interfaces.LocationAsync;
import com.teldetix.interfaces.OnLocationCompleteListener;
import com.teldetix.interfaces.OnLocationConnectListener;
import com.teldetix.interfaces.OnLocationErrorListener;
import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.model.UserSerializable;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.GetGpsInfo;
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

public class Register extends Activity implements
		OnLocationConnectListener, OnLocationCompleteListener, OnLocationErrorListener {
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";
	private static final String METHOD_NAME = "RegediterUser";
	/**
	 * Sent unchanged as the SendType form field on every request.
	 */
	private static String sendType="Android";
	private String loginID;
	private String pwd;
	private String nickName;
	private String email;
	/**
	 * Written by httpPostServer and read by the worker right after the call. An empty string
	 * stands for no usable reply, whether from a non-200 status, a timeout or an encoding error.
	 */
	public String callServerResult = "";
	/**
	 * Form fields for the request, reused across taps. SetParams puts all eight keys each time, so
	 * no value from an earlier attempt survives.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyDbAdapter myadapter;

	private EditText editName;
	private EditText editPwd;
	private EditText editMail;
	private EditText editConfirm;
	private Button btnexit;
	private Button btnRegister;
	/**
	 * Coordinates as text, left empty unless onLocationComplete delivers them, and sent empty in
	 * that case.
	 */
	private String lat="";
	private String lng="";
	/**
	 * Replaced by the list parsed from the LlstUser element and passed on to the next screen. If
	 * the reply has no such element, the empty list is passed.
	 */
	private ArrayList<AccountInfo> data = new ArrayList<AccountInfo>();
	/**
	 * Stays null until the reply's LstUser element is parsed, and SetLocationLoginInfo depends on
	 * it being set.
	 */
	private AccountInfo user;
	/**
	 * Result code shared between the parser and the worker. 0 means success, 1 a name conflict and
	 * 2 an email conflict; any other value, including the fallback 8, is shown as a network error.
	 */
	private int iwebResult = 0;
	/**
	 * Sent as LogonArea. It is replaced by the located city, or cleared to an empty string if the
	 * lookup reports an error.
	 */
	private String logonArea = "上海";
	/**
	 * Accepts one or more ASCII letters, digits, underscores or CJK ideographs in the range U+4E00
	 * to U+9FA5. For example, "trip_01" matches, but "trip 01" fails on the space.
	 */
	private String regexName = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
	/**
	 * The local part must start and end with a letter or digit, with at most one of the characters
	 * _, -, | or . between any two of them. The domain part is one or more alphanumeric labels,
	 * each optionally with one hyphenated segment, each followed by a dot, and ending in a
	 * top-level part of two or more letters.
	 */
	private String regexEmail = "^[a-z0-9A-Z]([_\\-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	private Double[] locationArray = new Double[2];

	private ProgressDialog proDialog; 
	/**
	 * Registers this activity for all three location callbacks. This has to happen before getData
	 * starts a lookup, or the results would have no receiver.
	 */
	private void initView(){
		mLocationManager = new LocationAsync();
		if (mLocationManager != null){
	        mLocationManager.setmOnLocationConnectListener(this);
	        mLocationManager.setmOnLocationCompleteListener(this);
	        mLocationManager.setmOnLocationErrorListener(this);
		}
	}
	private void getData(){
        mLocationManager.getLocation(this,1);
    }
	@Override
	public void onLocationConnect(LocationAsync location) {
		// Marks the start of the location lookup; nothing else changes until it completes or
		// fails.
		setProgressBarVisibility(true);
	}

	@Override
	public void onLocationComplete(LocationAsync location, Object obj) {
		// Expects a map with the keys "city", "lat" and "lng". A null or empty map leaves the
		// previous values in place.
		HashMap<String,String>loc =(HashMap<String,String>)obj;
		if(loc!=null && loc.size() > 0){
        	logonArea = loc.get("city").toString();
        	lat = loc.get("lat");
    		lng = loc.get("lng");
        }
	}

	@Override
	public void onLocationError(LocationAsync location, Exception error) {
		logonArea = "";
	}
	private LocationAsync mLocationManager;
	private void dialog(String message) { 
    	  
		  AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	      builder.setTitle(getText(R.string.common_dialog_title)); 
	      builder.setMessage(message); 
	      builder.setPositiveButton(R.string.common_dialog_confirm, new DialogInterface.OnClickListener() { 
	          public void onClick(DialogInterface dialog, int which) { 
	              dialog.dismiss(); 
	          } 
	      }); 
	      builder.show();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature request has to come before setContentView, because Android rejects
		// feature requests once content is set.
		super.onCreate(savedInstanceState);
		
		// 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_layout);
		// Views are bound before the location lookup starts, so every field exists by the time any
		// callback or click handler uses it.
		SetView();
		initView();
		if(mLocationManager!=null)
			getData();
	}


	public void SetView() {
		editName = (EditText) findViewById(R.id.register_edit_name);
		editPwd = (EditText) findViewById(R.id.register_edit_pwd);
		editMail = (EditText) findViewById(R.id.register_edit_email);
		editConfirm = (EditText) findViewById(R.id.register_confirm_pwd);
		btnexit = (Button) findViewById(R.id.register_btn_exit);
		btnexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving goes back to the login screen and removes this one from the back stack.
				Intent intent = new Intent(Register.this, login.class);
				startActivity(intent);
				finish();
			}
		});
		btnRegister = (Button) findViewById(R.id.register_btn_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are read and trimmed on the main thread before the worker starts. The
				// worker then reads loginID, pwd and email through SetParams.
				loginID = editName.getText().toString().trim();
				pwd = editPwd.getText().toString().trim();
				email = editMail.getText().toString().trim();

				if (verifyInput() == true)
					LoginPrecess();
			}
		});
	}
	
	 /**
	  * Looks up the city and coordinates synchronously through GetGpsInfo instead of the
	  * asynchronous listener path. GPS is closed before the coordinates are read back from the
	  * helper.
	  */
	 public void SetCityName()
	 {
		 GetGpsInfo gps=new GetGpsInfo(this); 
		 logonArea=gps.getCityName();
		 gps.closeGps();//关闭GPS
		 locationArray=gps.getLocationArray();
		 
		 
	 }

	/**
	 * Checks run in a fixed order, and only the first failing rule shows its dialog and takes
	 * focus, so each tap reports at most one problem. Lengths apply to the trimmed values: for
	 * example, "  abc12 " becomes "abc12" with 5 characters and fails the minimum of 6.
	 */
	public boolean verifyInput() {
		boolean result = true;
		if (loginID.length() == 0) {
			dialog(getText(R.string.register_name_isnotempty).toString());
			editName.requestFocus();
			result = false;
		} else if (!EncryptUtil.isValidate(regexName, loginID)) {
			dialog(getText(R.string.register_name_inputerror).toString());
			editName.requestFocus();
			result = false;
		} else if (pwd.length() == 0) {
			dialog(getText(R.string.register_pwd_isnotempty).toString());
			editPwd.requestFocus();
			result = false;
		} else if (pwd.length() < 6) {
			dialog(getText(R.string.register_pwd_length).toString());
			editPwd.requestFocus();
			result = false;
		} else {
			// The password and its confirmation are both re-read and trimmed here, so spaces at
			// either end do not cause a mismatch.
			String pws = editPwd.getText().toString().trim();
			String confirmPws = editConfirm.getText().toString().trim();
			if (!pws.equals(confirmPws)) {
				dialog(getText(R.string.register_pwd_confirm_error).toString());
				editPwd.requestFocus();
				result = false;
			} else if (email.length() == 0) {
				 dialog(getText(R.string.register_email_empty).toString());
				 editMail.requestFocus();
				 result = false;
			 } else if (email.length() > 0 &&
			 !EncryptUtil.isValidate(regexEmail,email)) {
			 dialog(getText(R.string.register_email_inputerror).toString());
			 editMail.requestFocus(); 
			 result = false; 
			 }
		}
		return result;
	}

	/****
	 * 注册
	 */
	public void LoginPrecess() {
		// The progress dialog is indeterminate and cancelable, and loginHandler dismisses it when
		// the result arrives.
		proDialog = ProgressDialog.show(this, getText(R.string.common_dialog_network).toString(), 
				getText(R.string.common_dialog_waiting).toString(), true, true);
		// Network and parsing run off the main thread; the outcome comes back only through
		// loginHandler.
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}

	/**
	 * Saves the new account to the local database and returns the result of updateLoginStatus. The
	 * account is first updated by login ID; only if updateAccount2 reports no update is a new row
	 * inserted, with the login ID used for both of its first two arguments. The password goes
	 * through EncryptUtil.encrypt before either write. Any exception is logged and the value held
	 * so far is returned, and the adapter is closed in every case.
	 */
	public boolean SetLocationLoginInfo() {
		boolean result = false;
		try {
			myadapter = new MyDbAdapter(this);
			myadapter.open();
			user.setLoginId(loginID);
			user.setPassword(EncryptUtil.encrypt(pwd));
			boolean bUpdate = myadapter.updateAccount2(user.getLoginId(), user.getPassword());
			// update success is checked by return restul of updateAccount2
			if (!bUpdate) {
				result = myadapter.insertAccount(user.getLoginId(),user.getLoginId(),user.getPassword());
				Log.d("updateAccount2", String.valueOf(result));
			}
			result = myadapter.updateLoginStatus(user);
			//delete Cache data
			myadapter.deleteTravelCache();
			myadapter.deleteFriendCache();
			myadapter.deleteTripCache();
			
		} catch (Exception e) {
			Log.e("welcome", String.valueOf(e.getMessage()));
		} finally {
			if (myadapter != null)
				myadapter.close();
		}

		return result;

	}

	/**
	 * The worker body. It holds the activity's monitor while it builds the form, posts it and
	 * parses the reply, then sends exactly one message with the code under "isNetResult".
	 */
	class LoginFailureHandler implements Runnable {
		public void run() {
			String strUrl = "";
			int iReturn;
			String callserverresult;
			synchronized (Register.this) {
				try {
					SetParams();
					// The endpoint is the service address followed by "/" and the method name,
					// posted as an ordinary form rather than a SOAP envelope.
					strUrl = URL + "/" + METHOD_NAME;
					httpPostServer(strUrl, map);
					callserverresult = callServerResult;
					if (callserverresult.length() > 0) {
						if (callserverresult.length() > 0) {
							// Set to 8 before parsing, so a reply without a Result element is
							// reported as a network error. For example, a reply holding only a
							// LstUserNest element with no Result child leaves iwebResult at 8, and
							// the default branch of the handler runs.
							iwebResult = 8;
							parseResult(callserverresult);
							iReturn = iwebResult;
						} else
							iReturn = 8;
					} else
						iReturn = 8;
				} catch (Exception ex) {
					// IOExceptions that httpPostServer rethrows, and any parse or number-format
					// failure, end up here as code 8.
					iReturn = 8;
					Log.e(this.toString(), String.valueOf(ex.getMessage()));
				}
			}

			Log.d(this.toString(), "uplaod");
			final Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("isNetResult", iReturn);
			message.setData(data);
			loginHandler.sendMessage(message);

		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on that thread and can safely touch views and start activities.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int iResult = b.getInt("isNetResult");
			if (proDialog != null)
				proDialog.dismiss(); // 取消progressDialog
			switch (iResult) {
			case 0:
				Toast.makeText(Register.this, R.string.register_success, Toast.LENGTH_SHORT)
						.show(); // 注册成功消息框
				// The toast appears first, then the local save. Only if the save succeeds is
				// CommendUser opened with the parsed user list under the key "userlist". This
				// screen finishes either way.
				if (SetLocationLoginInfo()) {
					Intent intent = new Intent();
					intent.setClass(Register.this, CommendUser.class);
					Bundle bundle = new Bundle();
					UserSerializable mydata = new UserSerializable();
					mydata.setListUser(data);
					bundle.putSerializable("userlist", mydata);
					intent.putExtras(bundle);

					startActivity(intent);
					finish();
				} else {
					Toast.makeText(Register.this, R.string.login_setlocation_error,
							Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			case 1:
				Toast.makeText(Register.this, R.string.register_name_conflict, Toast.LENGTH_SHORT)
						.show();
				editName.requestFocus();
				break;
			case 2:
				Toast.makeText(Register.this, R.string.register_email_conflict, Toast.LENGTH_SHORT)
						.show();
				editMail.requestFocus();
				break;
			default:
				Toast.makeText(Register.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};


	/**
	 * Reads the reply from memory and hands off at the first LstUserNest start tag. analyzeResult
	 * consumes events up to that element's end tag, so the outer loop resumes after it and ignores
	 * any other elements.
	 */
	public void parseResult(String result) throws XmlPullParserException,
			IOException {

		InputStream inputStream = new ByteArrayInputStream(result.getBytes());

		// 1、得到XmlPullParserFactory实例
		XmlPullParserFactory factory;

		factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// 2、获得XmlPullParser解析器
		XmlPullParser xmlPullParser = factory.newPullParser();
		// 3、设置输入流
		xmlPullParser.setInput(inputStream, "UTF-8");

		// 4、打开文档，开始解析
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstUserNest"))
					analyzeResult(xmlPullParser);
				break;
			}
		}
	}

	/**
	 * Reads the children of LstUserNest. Because the user and list elements are only read once
	 * iwebResult is 0, Result must come before them in the reply. For example, if LstUser comes
	 * first, iwebResult is still 8, that account is skipped, and user stays null. Returns 0 at the
	 * closing LstUserNest tag, or -1 if the document ends first.
	 */
	private int analyzeResult(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int retun = -1;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				// Result
				if (parser.getName().equals("Result")) {
					parser.next();
					// Takes the text event right after the Result start tag. Text that is not an
					// integer throws NumberFormatException, which the worker turns into code 8.
					iwebResult = Integer.parseInt(parser.getText());
				}
				else if (iwebResult == 0) {
					// User
					if (parser.getName().equals("LstUser")) {
						parser.next();
						AccountInfo reContact = new AccountInfo();
						analyzezeAccountInfo(parser, reContact);
						// A later LstUser element in the same reply replaces this account, and a
						// later LlstUser replaces the list, so only the last of each is kept.
						user = reContact;
					}
					// User list
					if (parser.getName().equals("LlstUser")) {
						parser.next();
						ArrayList<AccountInfo> searchfriendlist = new ArrayList<AccountInfo>();
						analyzeFriendSubList(parser, searchfriendlist);
						data = searchfriendlist;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LstUserNest")) {
					retun = 0;
					return retun;
				}
			}
		}
		return retun;
	}

	/**
	 * Collects one AccountInfo for each LstWebUser child until the closing LlstUser tag. The
	 * return value is 0 at that tag, or -1 if the document ends first.
	 */
	private int analyzeFriendSubList(XmlPullParser parser,
			ArrayList<AccountInfo> listFriend) throws XmlPullParserException,
			IOException {
		int retun = -1;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				// LstWebUser
				if (parser.getName().equals("LstWebUser")) {
					parser.next();
					AccountInfo friend = new AccountInfo();
					analyzezeUserInfo(parser, friend);
					listFriend.add(friend);

				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LlstUser")) {
					retun = 0;
					return retun;
				}
			}

		}
		return retun;
	}

	/**
	 * Copies known child elements of one LstWebUser into accountinfo, matching tag names exactly
	 * and ignoring unknown tags. Each value is the text event right after the start tag. UserID is
	 * parsed as a long; every other field is stored as text.
	 */
	private int analyzezeUserInfo(XmlPullParser parser, AccountInfo accountinfo)
			throws XmlPullParserException, IOException {
		int retun = -1;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				// User ID
				if (parser.getName().equals("UserID")) {
					parser.next();
					accountinfo.setUserId(Long.parseLong(parser.getText()));
				}
				// ReallName
				else if (parser.getName().equals("RealName")) {
					parser.next();
					accountinfo.setRealName(parser.getText());
				}
				// CityName
				else if (parser.getName().equals("CityName")) {
					parser.next();
					accountinfo.setCityName(parser.getText());
				}
				// UserImgPath
				else if (parser.getName().equals("UserImgPath")) {
					parser.next();
					accountinfo.setImagPath(parser.getText());
				}
				// NickName
				else if (parser.getName().equals("NickName")) {
					parser.next();
					accountinfo.setNickName(parser.getText());
				}
				// Sign
				else if (parser.getName().equals("Sign")) {
					parser.next();
					accountinfo.setSign(parser.getText());
				}
				// Email
				else if (parser.getName().equals("Email")) {
					parser.next();
					accountinfo.setEmail(parser.getText());
				}
				// TravelCounts
				else if (parser.getName().equals("TravelCounts")) {
					parser.next();
					accountinfo.setTravelCount(parser.getText());
				}
				// TripCounts
				else if (parser.getName().equals("TripCounts")) {
					parser.next();
					accountinfo.setTripCount(parser.getText());
				}
				// CommentsCounts
				else if (parser.getName().equals("CommentsCounts")) {
					parser.next();
					accountinfo.setCommentsCount(parser.getText());
				}
				// IfFriend
				else if (parser.getName().equals("IfFriend")) {
					parser.next();
					accountinfo.setIfFriend(parser.getText());
				}
				// FansCounts
				else if (parser.getName().equals("FansCounts")) {
					parser.next();
					accountinfo.setFansCounts(parser.getText());
				}
				// AttentionCounts
				else if (parser.getName().equals("AttentionCounts")) {
					parser.next();
					accountinfo.setAttentionCounts(parser.getText());
				}
				// FavoriteTripCounts
				else if (parser.getName().equals("FavoriteTripCounts")) {
					parser.next();
					accountinfo.setFavoriteTripCounts(parser.getText());
				}
				// FavoriteTravelCounts
				else if (parser.getName().equals("FavoriteTravelCounts")) {
					parser.next();
					accountinfo.setFavoriteTravelCounts(parser.getText());
				}
				// IfAttention
				else if (parser.getName().equals("IfAttention")) {
					parser.next();
					accountinfo.setIfAttention(parser.getText());
				}
				// Sex
				else if (parser.getName().equals("Sex")) {
					parser.next();
					accountinfo.setSex(parser.getText());
				}
				// LoginTimes
				else if (parser.getName().equals("LoginTimes")) {
					parser.next();
					accountinfo.setLoginCount(parser.getText());
				}
				// CurrTripOid
				else if (parser.getName().equals("CurrTripOid")) {
					parser.next();
					accountinfo.setTripOid(parser.getText());
				}
				// CurrTripName
				else if (parser.getName().equals("CurrTripName")) {
					parser.next();
					accountinfo.setTripName(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LstWebUser")) {
					retun = 0;
					return retun;
				}
			}

		}
		return retun;
	}

	/**
	 * Uses the same tag-to-field mapping as analyzezeUserInfo, but stops at the closing LstUser
	 * tag. It fills the account that SetLocationLoginInfo later stores.
	 */
	private int analyzezeAccountInfo(XmlPullParser parser,
			AccountInfo accountinfo) throws XmlPullParserException, IOException {
		int retun = -1;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				// User ID
				if (parser.getName().equals("UserID")) {
					parser.next();
					accountinfo.setUserId(Long.parseLong(parser.getText()));
				}
				// ReallName
				else if (parser.getName().equals("RealName")) {
					parser.next();
					accountinfo.setRealName(parser.getText());
				}
				// CityName
				else if (parser.getName().equals("CityName")) {
					parser.next();
					accountinfo.setCityName(parser.getText());
				}
				// UserImgPath
				else if (parser.getName().equals("UserImgPath")) {
					parser.next();
					accountinfo.setImagPath(parser.getText());
				}
				// NickName
				else if (parser.getName().equals("NickName")) {
					parser.next();
					accountinfo.setNickName(parser.getText());
				}
				// Sign
				else if (parser.getName().equals("Sign")) {
					parser.next();
					accountinfo.setSign(parser.getText());
				}
				// Email
				else if (parser.getName().equals("Email")) {
					parser.next();
					accountinfo.setEmail(parser.getText());
				}
				// TravelCounts
				else if (parser.getName().equals("TravelCounts")) {
					parser.next();
					accountinfo.setTravelCount(parser.getText());
				}
				// TripCounts
				else if (parser.getName().equals("TripCounts")) {
					parser.next();
					accountinfo.setTripCount(parser.getText());
				}
				// CommentsCounts
				else if (parser.getName().equals("CommentsCounts")) {
					parser.next();
					accountinfo.setCommentsCount(parser.getText());
				}
				// IfFriend
				else if (parser.getName().equals("IfFriend")) {
					parser.next();
					accountinfo.setIfFriend(parser.getText());
				}
				// FansCounts
				else if (parser.getName().equals("FansCounts")) {
					parser.next();
					accountinfo.setFansCounts(parser.getText());
				}
				// AttentionCounts
				else if (parser.getName().equals("AttentionCounts")) {
					parser.next();
					accountinfo.setAttentionCounts(parser.getText());
				}
				// FavoriteTripCounts
				else if (parser.getName().equals("FavoriteTripCounts")) {
					parser.next();
					accountinfo.setFavoriteTripCounts(parser.getText());
				}
				// FavoriteTravelCounts
				else if (parser.getName().equals("FavoriteTravelCounts")) {
					parser.next();
					accountinfo.setFavoriteTravelCounts(parser.getText());
				}
				// IfAttention
				else if (parser.getName().equals("IfAttention")) {
					parser.next();
					accountinfo.setIfAttention(parser.getText());
				}
				// Sex
				else if (parser.getName().equals("Sex")) {
					parser.next();
					accountinfo.setSex(parser.getText());
				}
				// LoginTimes
				else if (parser.getName().equals("LoginTimes")) {
					parser.next();
					accountinfo.setLoginCount(parser.getText());
				}
				// CurrTripOid
				else if (parser.getName().equals("CurrTripOid")) {
					parser.next();
					accountinfo.setTripOid(parser.getText());
				}
				// CurrTripName
				else if (parser.getName().equals("CurrTripName")) {
					parser.next();
					accountinfo.setTripName(parser.getText());
				}

				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LstUser")) {
					retun = 0;
					return retun;
				}
			}

		}
		return retun;
	}

	/**
	 * Posts map as a UTF-8 form and stores the body in callServerResult, with carriage returns
	 * removed. Form fields follow HashMap key order, which is unspecified. A non-200 status, an
	 * encoding error, a protocol error or a socket timeout all set callServerResult to an empty
	 * string. Other IOExceptions and exceptions are rethrown to the caller. Since the worker calls
	 * this while holding the same monitor, the nested synchronized block simply re-enters it.
	 */
	protected void httpPostServer(String url, HashMap<String, String> map)
			throws Exception {
		synchronized (this) {

			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse;
			HttpClient httpClient = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			Set<String> set = map.keySet();
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String key = it.next();
				params.add(new BasicNameValuePair(key, map.get(key)));

			}
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpParams httpParameters = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is established.
				// 设置请求超时20秒钟
				int timeoutConnection = 20000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				// 设置等待数据超时30秒钟
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				httpClient = new DefaultHttpClient(httpParameters);
				httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String msg = EntityUtils.toString(httpResponse.getEntity());
					msg = msg.replaceAll("\r", "");

					callServerResult = msg;
				} else {
					callServerResult = "";
				}

			} catch (UnsupportedEncodingException e) {
				callServerResult = "";
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				callServerResult = "";
				e.printStackTrace();
			} catch (SocketTimeoutException ex) {
				callServerResult = "";
				ex.printStackTrace();
			} catch (IOException e) {
				// 网络原因等
				e.printStackTrace();
				throw e;

			} catch (Exception ex) {
				ex.printStackTrace();

				throw ex;
			} finally {
				// Shutting down the connection manager releases the client's connections on both
				// the success and the failure path.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * Builds the request fields from the current input and location values. NickName is filled
	 * with the login ID, and the password is sent in the form produced by EncryptUtil.encrypt.
	 */
	private void SetParams() throws Exception {
		try {
			map.put("LoginID", loginID);
			map.put("PWD", EncryptUtil.encrypt(pwd));			
			map.put("NickName", loginID);
			map.put("Email", email);
			map.put("SendType", sendType);
			map.put("LogonArea", logonArea);
			map.put("Lat", lat);
			map.put("Lng", lng);
		} catch (Exception ex) {
			throw ex;
		}
	}
}
