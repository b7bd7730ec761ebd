/*
 * Shows the signed-in user's profile and lets the user refresh it from the web service. On create,
 * the text views are filled from the inherited loginInfo. The avatar is decoded from an SD-card
 * cache file named by EncryptUtil.encrypt of its URL, or downloaded on a worker thread. Refresh
 * fills the request map, posts it on a LoginFailureHandler thread and parses the XML reply into
 * browseUser. The result code then travels to loginHandler on the UI thread, which on success
 * saves the new values through MyDbAdapter and rebinds. A "com.valvivo.istrip.dataupdate"
 * broadcast also reloads and rebinds; its receiver lives from setView until onDestroy.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.IstripFinishReceiver;
import com.valvivo.istrip2.util.MyDbAdapter;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyInfoDetail extends BaseActivity {
	private TextView txtCity;
	private TextView txtSign;
	private TextView txtAttentionCount;
	private TextView txtFansCount;
	private TextView txtTravelCount;
	private TextView txtTripCount;
	private TextView txtMessageCount;
	private TextView txtMyTravelComments;
	private TextView txtMyTripComments;
	private TextView txtProcessCount;
	private TextView txtNickName;
	private ImageView imgUser;
	private Button btnRefresh;
	private Button btnRetun;
	private Button btnEdit;
	private IstripFinishReceiver receiver;
	private String userImgUrl;
	private BroadSetInfo broad;
	private IntentFilter disFilter;
	private Bitmap userBitmap;
	/**
	 * Directory prefix for cached avatars; the cache path is this prefix concatenated directly
	 * with the encrypted image URL.
	 */
	private String strImgPath = PreferencesUtil.IMAGECACHE;
	/**
	 * Request parameters for the refresh call, reused across refreshes; SetParams overwrites the
	 * same four keys each time before a worker thread reads them.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Written by the worker thread in LoginFailureHandler and read on the UI thread by setData,
	 * which only runs after the worker's message reports result 0.
	 */
	private AccountInfo browseUser;
	/**
	 * Filled from the reply's Result element during parsing and handed back by the worker as its
	 * result code.
	 */
	private int iwebResult;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_detail_layout);
		URL = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";
		METHOD_NAME = "GetUserInfoByLoginID";
		setView();
		bindDataForCache();
		// The shared activity list is capped, so once it holds 35 entries this instance is simply
		// not tracked.
		if (PreferencesUtil.activityList.size() < 35) {
			PreferencesUtil.activityList.add(this);
		}
	}

	public void setView() {
		txtCity = (TextView) findViewById(R.id.myinfo_txt_citytitle);
		txtSign = (TextView) findViewById(R.id.myinfo_txt_signtitle);
		txtAttentionCount = (TextView) findViewById(R.id.attention_count);
		txtFansCount = (TextView) findViewById(R.id.fans_count);
		txtTravelCount = (TextView) findViewById(R.id.tvTravel_count);
		txtTripCount = (TextView) findViewById(R.id.trip_count);
		txtMessageCount = (TextView) findViewById(R.id.myinfo_my_message_count);
		txtMyTravelComments = (TextView) findViewById(R.id.myinfo_txt_travelcomments_count);
		txtMyTripComments = (TextView) findViewById(R.id.myinfo_txt_tripcomments_count);
		txtProcessCount = (TextView) findViewById(R.id.myinfo_txt_Process_count);
		txtNickName = (TextView) findViewById(R.id.myinfo_txt_nickname);
		imgUser = (ImageView) findViewById(R.id.myinfo_imgview_logo);
		btnRetun = (Button) findViewById(R.id.myinfo_btn_return);
		btnRetun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnRefresh = (Button) findViewById(R.id.myinfo_btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is indeterminate and cancelable; loginHandler dismisses it when the
				// worker's message arrives.
				proDialog = ProgressDialog
						.show(MyInfoDetail.this, MyInfoDetail.this.getText(
								R.string.common_dialog_network).toString(),
								MyInfoDetail.this.getText(
										R.string.common_dialog_waiting)
										.toString(), true, true);

				// The map must be filled before the thread starts, because the worker reads it
				// without any other synchronisation.
				SetParams();
				Thread loginThread = new Thread(new LoginFailureHandler());
				loginThread.start();
			}
		});
		btnEdit = (Button) findViewById(R.id.myinfo_detail_edit_btn);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(MyInfoDetail.this, ModifyInfomation.class);
				startActivity(it);
			}
		});
		// Registered here and unregistered in onDestroy, so the receiver only acts while the
		// activity exists.
		broad = new BroadSetInfo();
		disFilter = new IntentFilter("com.valvivo.istrip.dataupdate");
		this.registerReceiver(broad, disFilter);
	}

	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("UserOID", String.valueOf(loginInfo.getUserId()));
		map.put("SendType", sendType);
	}

	/**
	 * Rebinds all profile texts from loginInfo, then resolves the avatar. If the SD card is
	 * unavailable, nothing is loaded and the current image stays. If the cache file exists but
	 * fails to decode, the image is also left unchanged. Any exception, such as a null image path,
	 * is logged and the text already set remains.
	 */
	public void bindDataForCache() {
		txtCity.setText(loginInfo.getCityName());
		txtSign.setText(loginInfo.getSign());
		txtAttentionCount.setText(loginInfo.getAttentionCounts());
		txtFansCount.setText(loginInfo.getFansCounts());
		txtTravelCount.setText(loginInfo.getTravelCount());
		txtTripCount.setText(loginInfo.getTripCount());
		txtNickName.setText(loginInfo.getNickName());
		try {
			userImgUrl = loginInfo.getImagPath();
			String md5userUrl = EncryptUtil.encrypt(userImgUrl);
			File cacheFile = new File(strImgPath + md5userUrl);
			if (EncryptUtil.isExistSD()) {
				if (cacheFile.exists()) {
					Bitmap bit = BitmapFactory.decodeFile(strImgPath
							+ md5userUrl);
					if (bit != null)
						imgUser.setImageBitmap(bit);
				} else {
					// The download result comes back asynchronously as a "userImage" message to
					// loginHandler.
					Thread imgThread = new Thread(new UserHandler());
					imgThread.start();
				}
			}
		} catch (Exception e) {
			Log.e("myinfo", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Takes a View, the signature Android uses for click handlers named in a layout; passes
	 * nickname and user id as strings.
	 */
	public void getTripByUserID(View v) {
		Intent intent = new Intent(MyInfoDetail.this, TripListByUserID.class);
		Bundle bundle = new Bundle();
		bundle.putString("nickName", loginInfo.getNickName());
		bundle.putString("userID", String.valueOf(loginInfo.getUserId()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void getTravelByUserID(View v) {
		Intent intent = new Intent(MyInfoDetail.this, TravelListByUserID.class);
		Bundle bundle = new Bundle();
		bundle.putString("nickName", loginInfo.getNickName());
		bundle.putString("userID", String.valueOf(loginInfo.getUserId()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Unlike the trip and travel lists, only the user id is passed here.
	 */
	public void getFansByUserID(View v) {

		Intent intent = new Intent(MyInfoDetail.this, FansList.class);
		Bundle bundle = new Bundle();
		bundle.putString("userID", String.valueOf(loginInfo.getUserId()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void getAttentionByUserID(View v) {

		Intent intent = new Intent(MyInfoDetail.this, AttentionList.class);
		Bundle bundle = new Bundle();
		bundle.putString("userID", String.valueOf(loginInfo.getUserId()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * No extras; the target activity works out whose messages to show itself.
	 */
	public void getMessageList(View v) {
		Intent intent = new Intent(this, MessageList.class);
		startActivity(intent);
	}

	public void getTripComments(View v) {
		Intent intent = new Intent(this, MyTripCommentsList.class);
		startActivity(intent);
	}

	public void getTravelComments(View v) {
		Intent intent = new Intent(this, MyTravelCommentsList.class);
		startActivity(intent);
	}

	public void getInviteList(View v) {
		Intent intent = new Intent(MyInfoDetail.this, InviteList.class);
		startActivity(intent);
	}

	/**
	 * Runs the refresh request off the UI thread and reduces every outcome to one int. That int is
	 * the server's Result on HTTP 200 with a body, 7 for an empty body or any exception, otherwise
	 * the HTTP status. For example, a 500 response yields 500, which loginHandler shows as a
	 * network error.
	 */
	class LoginFailureHandler implements Runnable {
		public void run() {
			int iReturn;
			try {
				// METHOD_NAME is a shared inherited field, so it is set again right before
				// building the URL.
				METHOD_NAME = "GetUserInfoByLoginID";
				String strUrl = URL + "/" + METHOD_NAME;
				// The outcome is read from httpStatusCode and callServerResult after this call
				// returns.
				httpPostServer(strUrl, map);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						// A non-numeric Result or UserID throws NumberFormatException here, which
						// the catch below turns into code 7.
						browseUser = parseFriend(callServerResult);
						iReturn = iwebResult;
					} else {
						iReturn = 7;
					}

				} else {
					iReturn = httpStatusCode;
				}
			} catch (Exception ex) {
				iReturn = 7;
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
			}
			Log.d(this.toString(), "uplaod");
			// Always sent, whatever happened above, so the progress dialog is dismissed in every
			// case.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Created during activity construction on the main thread, so both worker threads' messages
	 * are handled there. It handles two message kinds: "isNetResult" from a refresh and
	 * "userImage" from an avatar download. Result 0 applies the data. Results 1 to 3 show a server
	 * message and close the activity. Result 7 shows a load failure, and any other value, such as
	 * 404, shows a network error.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (proDialog != null)
				proDialog.dismiss();
			if (msg.getData().containsKey("isNetResult")) {
				iResult = msg.getData().getInt("isNetResult");
				if (iResult == 0) {
					setData();
				} else if (iResult > 0 && iResult < 4) {
					String title = getResultToInfo(iResult);
					Toast.makeText(MyInfoDetail.this, title, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (iResult == 7) {
					Toast.makeText(MyInfoDetail.this,
							R.string.common_loading_failed, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(MyInfoDetail.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}

			}
			if (msg.getData().containsKey("userImage")) {
				boolean isImage = msg.getData().getBoolean("userImage");
				// If decoding produced a null bitmap, this clears the image view.
				if (isImage)
					imgUser.setImageBitmap(userBitmap);
			}
		}
	};

	/**
	 * Reloads loginInfo through the inherited initData, then rebinds; this can start another
	 * avatar download if the cache file is missing.
	 */
	public class BroadSetInfo extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			initData();
			bindDataForCache();

		}
	}

	/**
	 * Copies eight profile fields from the parsed reply into loginInfo and persists them with
	 * updateLoginStatus; the image path is not copied. The adapter is closed in finally even if
	 * the copy or update throws. initData and the rebind run afterwards in all cases.
	 */
	public void setData() {
		myadapter = new MyDbAdapter(this);
		try {
			myadapter.open();
			loginInfo.setTravelCount(browseUser.getTravelCount());
			loginInfo.setTripCount(browseUser.getTripCount());
			loginInfo.setCityName(browseUser.getCityName());
			loginInfo.setNickName(browseUser.getNickName());
			loginInfo.setSign(browseUser.getSign());
			loginInfo.setEmail(browseUser.getEmail());
			loginInfo.setFansCounts(browseUser.getFansCounts());
			loginInfo.setAttentionCounts(browseUser.getAttentionCounts());
			myadapter.updateLoginStatus(loginInfo);
		} catch (Exception e) {
			Log.e("data", String.valueOf(e.getMessage()));
		} finally {
			if (myadapter != null)
				myadapter.close();
		}
		initData();
		bindDataForCache();
	}

	/**
	 * Downloads the avatar into userBitmap and always posts a "userImage" message: true on
	 * success, false with a null bitmap on failure.
	 */
	class UserHandler implements Runnable {
		public void run() {
			boolean loginState = true;
			try {
				userBitmap = returnBitMap(userImgUrl);
			} catch (Exception ex) {
				Log.d(this.toString(), String.valueOf(ex.getMessage()));
				loginState = false;
				userBitmap = null;
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			if (loginState) {
				bundle.putBoolean("userImage", true);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			} else {
				bundle.putBoolean("userImage", false);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			}

		}
	}

	/**
	 * Reads the whole response into memory in 512-byte chunks, then decodes once for bounds only
	 * and once for pixels with a sample size chosen from those bounds.
	 */
	public Bitmap returnBitMap(String url) throws Exception {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			// A malformed URL leaves myFileUrl null, so openConnection below throws a
			// NullPointerException that reaches the outer catch.
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();

			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] temp = new byte[512];
				int readLen = 0;
				// The loop stops when read returns -1 at end of stream.
				while ((readLen = is.read(temp)) > 0) {
					bos.write(temp, 0, readLen);
				}
				byte[] imgData = bos.toByteArray();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				BitmapFactory.Options option = new BitmapFactory.Options();
				// read only the image size first to pick a sample size
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(imgData, 0, imgData.length,
						option);
				// Thresholds are tested in increasing order, so the largest match wins. A
				// 2500x1200 image passes 900 and 2000 but not 3000, giving 4 and decoding to about
				// 625x300.
				if (option.outWidth > 900 || option.outHeight > 900) {
					opts.inSampleSize = 2;
				}
				if (option.outWidth > 2000 || option.outHeight > 2000) {
					opts.inSampleSize = 4;
				}
				if (option.outWidth > 3000 || option.outHeight > 3000) {
					opts.inSampleSize = 5;
				}
				if (option.outWidth > 4000 || option.outHeight > 4000) {
					opts.inSampleSize = 6;
				}
				bitmap = BitmapFactory.decodeByteArray(imgData, 0,
						imgData.length, opts);
			} finally {
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing so UserHandler can report the failure.
			throw e;
		}
		return bitmap;
	}

	/**
	 * Scans the whole reply for each LstUserNest start tag and hands parsing to
	 * analyzeFriendResult. If no such tag appears, an empty AccountInfo is returned.
	 */
	public AccountInfo parseFriend(String msg) throws XmlPullParserException,
			IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		AccountInfo friend = new AccountInfo();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");

		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("LstUserNest")) {
					analyzeFriendResult(xmlPullParser, friend);
				}

			}
		}
		return friend;
	}

	/**
	 * Walks the content of one LstUserNest element. The user data is read only while iwebResult is
	 * 0, so Result must come before LstUser for that response's value to apply. Returns 0 at the
	 * LstUserNest end tag, or -1 if the document ends first.
	 */
	private int analyzeFriendResult(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					// next() moves onto the element's text event so getText returns its content.
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0) {
					if (parser.getName().equals("LstUser")) {
						parser.next();
						analyzeFriend(parser, friend);
					}
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstUserNest")) {
					return 0;
				}

			}
		}
		return -1;
	}

	/**
	 * Maps each known child element of LstUser to an AccountInfo setter and ignores unknown names.
	 * Returns 0 at the LstUser end tag, or -1 if the document ends first.
	 */
	private int analyzeFriend(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("UserID")) {
					parser.next();
					friend.setUserId(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("RealName")) {
					parser.next();
					friend.setRealName(parser.getText());
				} else if (parser.getName().equals("CityName")) {
					parser.next();
					friend.setCityName(parser.getText());
				} else if (parser.getName().equals("UserImgPath")) {
					parser.next();
					friend.setImagPath(parser.getText());
				} else if (parser.getName().equals("NickName")) {
					parser.next();
					friend.setNickName(parser.getText());
				} else if (parser.getName().equals("Sign")) {
					parser.next();
					friend.setSign(parser.getText());
				} else if (parser.getName().equals("Email")) {
					parser.next();
					friend.setEmail(parser.getText());
				} else if (parser.getName().equals("TravelCounts")) {
					parser.next();
					friend.setTravelCount(parser.getText());
				} else if (parser.getName().equals("TripCounts")) {
					parser.next();
					friend.setTripCount(parser.getText());
				} else if (parser.getName().equals("CommentsCounts")) {
					parser.next();
					friend.setCommentsCount(parser.getText());
				} else if (parser.getName().equals("IfFriend")) {
					parser.next();
					// The mapping is inverted: "0" sets friend to true, and any other number, such
					// as "1", sets it to false.
					int i = Integer.valueOf(parser.getText());
					if (i == 0) {
						friend.setFriend(true);
					} else {
						friend.setFriend(false);
					}
				} else if (parser.getName().equals("Sex")) {
					parser.next();
					friend.setSex(parser.getText());
				} else if (parser.getName().equals("FriendsCounts")) {
					parser.next();
					friend.setFriendCount(parser.getText());
				} else if (parser.getName().equals("FansCounts")) {
					parser.next();
					friend.setFansCounts(parser.getText());
				} else if (parser.getName().equals("AttentionCounts")) {
					parser.next();
					friend.setAttentionCounts(parser.getText());
				} else if (parser.getName().equals("FavoriteTripCounts")) {
					parser.next();
					friend.setFavoriteTripCounts(parser.getText());
				} else if (parser.getName().equals("FavoriteTravelCounts")) {
					parser.next();
					friend.setFavoriteTravelCounts(parser.getText());
				} else if (parser.getName().equals("IfAttention")) {
					parser.next();
					friend.setIfAttention(parser.getText());
				} else if (parser.getName().equals("LoginTimes")) {
					parser.next();
					friend.setLoginCount(parser.getText());
				} else if (parser.getName().equals("CurrTripOid")) {
					parser.next();
					friend.setTripOid(parser.getText());
				} else if (parser.getName().equals("CurrTripName")) {
					parser.next();
					friend.setTripName(parser.getText());
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstUser")) {
					return 0;
				}

			}
		}
		return -1;
	}

	/**
	 * Pairs with the registration in setView.
	 */
	@Override
	protected void onDestroy() {
		if (broad != null)
			unregisterReceiver(broad);
		super.onDestroy();
	}
}
