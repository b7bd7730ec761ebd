/*
 * Shows another user's profile. The Intent extras name the user, and a worker thread posts the
 * login credentials and that user ID to the CommonServ GetUserInfoByLoginID service, then parses
 * the XML reply into an AccountInfo. A second worker downloads the avatar when no cached file
 * decodes. A third worker, started after a confirm dialog, posts to the PersonServ AttentionOne
 * service to follow the user. Each runnable reports through loginHandler with one of the Bundle
 * keys isNetResult, isInviteResult or imagFlag, and the handler then updates views, hides buttons
 * or shows toasts.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class PersonalInformation extends BaseActivity {

	private ImageView imgUser;
	private TextView txtAddress;
	private TextView txtNickName;
	private TextView txtSign;
	private TextView txtAttention;
	private TextView txtFans;
	private TextView txtTravel;
	private TextView txtTrip;

	private Button btnAddFriend;
	private Button btnReturn;
	private Button btnRefresh;

	private Button btnSendMessage;

	/**
	 * Written by the image worker thread and read by loginHandler only after the imagFlag message
	 * arrives.
	 */
	private Bitmap userBitmap;
	private String userImgUrl;
	private String userOID;

	/**
	 * Stays null until the profile reply is parsed; setData does nothing while it is null.
	 */
	private AccountInfo browseUser;
	/**
	 * Holds the last Result value found in a follow reply, which becomes the isInviteResult code.
	 */
	private int inVite;
	/**
	 * Holds the Result value from the profile reply. It starts at 0 and is not reset between
	 * parses. While it is 0, analyzeFriendResult parses LstUser.
	 */
	private int iwebResult;
	/**
	 * Profile request parameters, filled by SetParams before the profile worker starts.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> mapInvite = new HashMap<String, String>();
	/**
	 * Cached avatar paths are this prefix concatenated directly with the encrypted image URL.
	 */
	private String strImgPath = PreferencesUtil.IMAGECACHE;
	private IstripFinishReceiver receiver;
	/**
	 * Set to 1 when the launching Intent carries an isMannage extra.
	 */
	private int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information_layout);
		// The base address must be set before bindData starts the worker, because the worker
		// appends "/" plus METHOD_NAME to it.
		URL = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";
		METHOD_NAME = "GetUserInfoByLoginID";
		// Must run before bindData, which may put a cached avatar into imgUser and whose later
		// messages touch the buttons.
		setView();
		bindData();
		// 主动为下面缓存添加数据
		insertCache(this);
	}

	/**
	 * Reads the extras and starts the profile request; if a userImgUrl extra is present, it also
	 * shows the cached avatar or starts a download. Without a userID extra nothing is requested
	 * and the views keep their layout text.
	 */
	public void bindData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle.containsKey("userID")) {
			userOID = bundle.getString("userID");
			// loginHandler dismisses this dialog on the first message it receives, which can be
			// the avatar result rather than the profile result.
			proDialog = ProgressDialog.show(PersonalInformation.this, getText(
					R.string.common_dialog_network).toString(), getText(
					R.string.common_dialog_waiting).toString(), true, true);
			// The map must be filled before the thread starts, since LoginFailureHandler.run posts
			// it.
			SetParams();
			Thread loginThread = new Thread(new LoginFailureHandler());
			loginThread.start();
			if (bundle.containsKey("isMannage")) {
				flag = 1;
			}
			if (bundle.containsKey("userImgUrl")) {
				userImgUrl = bundle.getString("userImgUrl");
				// 读取头像图像
				try {
					String md5userUrl = EncryptUtil.encrypt(userImgUrl);
					File cacheFile = new File(strImgPath + md5userUrl);
					boolean isExistsUserImage = false;
					// A cache file that exists but fails to decode leaves isExistsUserImage false,
					// so the avatar is downloaded instead.
					if (EncryptUtil.isExistSD() && cacheFile.exists()) {
						Bitmap bit = BitmapFactory.decodeFile(strImgPath
								+ md5userUrl);
						if (bit != null) {
							imgUser.setImageBitmap(bit);
							isExistsUserImage = true;
						}
					}
					if (!isExistsUserImage) {
						Thread loadingThread = new Thread(new UserImagHandler());
						loadingThread.start();
					}
				} catch (Exception e) {
					Log.e("img loading error", String.valueOf(e.getMessage()));
				}
			}
		}

	}

	/**
	 * Copies the parsed profile into the views and sets button visibility. The follow button shows
	 * unless IfAttention is "0", and the message button shows only for friends.
	 */
	public void setData() {
		if (browseUser != null) {
			txtNickName.setText(browseUser.getNickName());
			txtAddress.setText(browseUser.getCityName());
			txtSign.setText(browseUser.getSign());
			txtFans.setText(browseUser.getFansCounts());
			txtAttention.setText(browseUser.getAttentionCounts());
			txtTravel.setText(browseUser.getTravelCount());
			txtTrip.setText(browseUser.getTripCount());
			if (browseUser.getIfAttention().equals("0")) {
				btnAddFriend.setVisibility(View.GONE);
			} else {
				btnAddFriend.setVisibility(View.VISIBLE);
			}
			if (browseUser.isFriend()) {
				btnSendMessage.setVisibility(View.VISIBLE);
			} else {
				btnSendMessage.setVisibility(View.GONE);
			}
			// On the user's own profile both buttons are hidden, whatever the two flags say.
			if (browseUser.getUserId() == loginInfo.getUserId()) {
				btnAddFriend.setVisibility(View.GONE);
				btnSendMessage.setVisibility(View.GONE);
			}
		}

	}

	public void setView() {
		txtNickName = (TextView) findViewById(R.id.personalinformation_txt_nickname);
		txtAddress = (TextView) findViewById(R.id.personalinformation_txt_citytitle);
		txtSign = (TextView) findViewById(R.id.personalinformation_txt_signtitle);
		txtAttention = (TextView) findViewById(R.id.personalinformation_attention_count);
		txtTravel = (TextView) findViewById(R.id.personalinformation_travel_count);
		txtFans = (TextView) findViewById(R.id.personalinformation_fans_count);
		txtTrip = (TextView) findViewById(R.id.personalinformation_trip_count);
		btnAddFriend = (Button) findViewById(R.id.personalinformation_btn_invite);
		btnReturn = (Button) findViewById(R.id.personalinformation_btn_return);
		btnRefresh = (Button) findViewById(R.id.personalinformation_btn_refresh_top);
		btnSendMessage = (Button) findViewById(R.id.personalinformation_btn_sendmessage);
		imgUser = (ImageView) findViewById(R.id.personalinformation_imgview_logo);

		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnAddFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteFriendByID();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击刷新时清空activitylist
				// 退出元素已被设置，只退出activitylist中的元素
				for (int i = 0; i < PreferencesUtil.activityList.size(); i++) {
					if (PreferencesUtil.activityList.get(i) != null) {
						PreferencesUtil.activityList.get(i).finish();
					}
				}
				PreferencesUtil.activityList.clear();
				finish();
			}
		});
		btnSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInformation.this,
						SendMessage.class);
				Bundle bundle = new Bundle();
				bundle.putString("userID", userOID);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * The nickName passed on is whatever txtNickName shows, which is still the layout text if the
	 * profile has not loaded.
	 */
	public void getTravelByUserID(View v) {
		Intent intent = new Intent(PersonalInformation.this,
				TravelListByUserID.class);
		Bundle bundle = new Bundle();
		bundle.putString("userID", userOID);
		bundle.putString("nickName", txtNickName.getText().toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void getTripByUserID(View v) {
		Intent intent = new Intent(PersonalInformation.this,
				TripListByUserID.class);
		Bundle bundle = new Bundle();
		bundle.putString("userID", userOID);
		bundle.putString("nickName", txtNickName.getText().toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void getFansByUserID(View v) {
		Intent intent = new Intent(PersonalInformation.this, FansList.class);
		Bundle bundle = new Bundle();
		bundle.putString("userID", userOID);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void getAttentioByUserID(View v) {
		Intent intent = new Intent(PersonalInformation.this,
				AttentionList.class);
		Bundle bundle = new Bundle();
		bundle.putString("userID", userOID);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void inviteFriendByID() {

		// Asks for confirmation before following. Only the positive button starts the request; the
		// negative one just lets the dialog close.
		new AlertDialog.Builder(PersonalInformation.this)
				.setTitle(getText(R.string.attation_confirm).toString())
				.setPositiveButton(
						getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								inviteFriend();
							}
						})
				.setNegativeButton(
						getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	private void inviteFriend() {
		proDialog = ProgressDialog.show(PersonalInformation.this, getText(
				R.string.common_dialog_network).toString(), getText(
				R.string.common_dialog_waiting).toString(), true, true);
		// mapInvite is filled before the thread starts because inviteFriendHandler.run posts it.
		SetInviteParams();
		Thread inviteThread = new Thread(new inviteFriendHandler());
		inviteThread.start();
	}

	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("UserOID", userOID);
		map.put("SendType", sendType);
	}

	private void SetInviteParams() {
		mapInvite.put("LoginID", loginInfo.getLoginId());
		mapInvite.put("PWD", loginInfo.getPassword());
		mapInvite.put("OneUserID", userOID);
	}

	/**
	 * Downloads the image into memory in 512-byte chunks, reads its size with a bounds-only
	 * decode, then decodes it with a sample size chosen from that size. Failures are logged and
	 * rethrown, and the stream and connection are closed in every case.
	 */
	public Bitmap returnBitMap(String url) throws Exception {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// A read stalled for 30 seconds throws, and UserImagHandler reports that as a failed
			// download.
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();
			int length = conn.getContentLength();
			is = conn.getInputStream();

			// A content length of 0 returns null without reading; an unknown length of -1 still
			// reads the whole stream.
			if (length != 0) {
				ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
				byte[] temp = new byte[512];
				int readLen = 0;
				while ((readLen = is.read(temp)) > 0) {
					imgStream.write(temp, 0, readLen);
				}
				byte[] imgData = imgStream.toByteArray();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				BitmapFactory.Options option = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decoding only fills outWidth and outHeight and no
				// pixels are allocated.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(imgData, 0, imgData.length,
						option);
				// The checks run in order and each larger match overrides the previous one. For
				// example, 2500×1000 matches the first two checks and ends with inSampleSize 4,
				// while 950×800 gets 2.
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
				// If the bytes are not a decodable image this yields null, and the caller still
				// treats the download as successful.
				bitmap = BitmapFactory.decodeByteArray(imgData, 0,
						imgData.length, opts);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;

	}

	/**
	 * 解析是否成功添加 *
	 */
	public void parseInviteFriend(String msg) throws XmlPullParserException,
			IOException {
		// Scans the follow reply for LstResult and hands the parser to analyzeInviteFriend, which
		// stores the Result value in inVite.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstResult")) {
					this.analyzeInviteFriend(xmlPullParser);
				}
				break;
			}
		}
	}

	/**
	 * Returns 0 at the closing LstResult tag, or -1 if the document ends first.
	 */
	private int analyzeInviteFriend(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {

			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("Result")) {
					// next() moves onto the element's text. An empty Result element leaves the
					// parser on END_TAG, whose null text makes parseInt throw; the worker maps
					// that to code 7.
					parser.next();
					inVite = Integer.parseInt(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LstResult")) {
					return 0;
				}
				break;
			}
		}
		return -1;
	}

	/**
	 * 解析全部个人信息 *
	 */
	public AccountInfo parseFriend(String msg) throws XmlPullParserException,
			IOException {
		// Returns a new AccountInfo even when no LstUserNest element exists, in which case none of
		// its fields are set.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		AccountInfo friend = new AccountInfo();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstUserNest")) {
					this.analyzeFriendResult(xmlPullParser, friend);
				}
				break;
			}
		}
		return friend;
	}

	private int analyzeFriendResult(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0 && parser.getName().equals("LstUser")) {
					parser.next();
					this.analyzeFriend(parser, friend);
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LstUserNest")) {
					return 0;
				}
				break;
			}
		}
		return -1;
	}

	/**
	 * 解析个人信息正文*
	 */
	private int analyzeFriend(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		// Each recognised tag reads the following text event into the matching AccountInfo setter.
		// Unknown tags are skipped, and the method returns 0 at the closing LstUser tag.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("UserID")) {
					parser.next();
					// A non-numeric or empty UserID throws here; the exception reaches
					// LoginFailureHandler, which reports code 4.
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
					// A value of 0 marks the user as a friend, and any other number does not. For
					// example, 1 gives setFriend(false).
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
				}

				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LstUser")) {
					return 0;
				}
				break;
			}
		}
		return -1;
	}

	/**
	 * Produces the isNetResult code. It is iwebResult on a parsed HTTP 200 reply, 4 for an empty
	 * body or any exception, or else the HTTP status itself, such as 404.
	 */
	class LoginFailureHandler implements Runnable {
		@Override
		public void run() {
			int iReturn = 0;
			try {
				// METHOD_NAME is a shared inherited field that inviteFriendHandler also
				// overwrites, so it is reset here before the URL is built.
				METHOD_NAME = "GetUserInfoByLoginID";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);

				if (httpStatusCode == HttpURLConnection.HTTP_OK) {
					if (callServerResult.length() > 0) {
						browseUser = parseFriend(callServerResult);
						// Only a server Result of 0 makes loginHandler call setData; any other
						// value shows the network error toast.
						iReturn = iwebResult;
					} else {
						iReturn = 4;
					}
				} else {
					iReturn = httpStatusCode;
				}
			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
			Log.d(toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			// Sending the result through the Handler moves the view updates off this worker
			// thread.
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Produces the isInviteResult code. It is the server Result from inVite on a parsed HTTP 200
	 * reply, 7 for an empty body or any exception, or else the HTTP status.
	 */
	class inviteFriendHandler implements Runnable {
		@Override
		public void run() {
			int iReturn = 0;
			try {
				METHOD_NAME = "AttentionOne";
				// This request goes to PersonServ rather than the CommonServ base held in URL.
				String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx"
						+ "/" + METHOD_NAME;
				httpPostServer(strUrl, mapInvite);

				if (httpStatusCode == HttpURLConnection.HTTP_OK) {
					if (callServerResult.length() > 0) {
						parseInviteFriend(callServerResult);
						iReturn = inVite;
					} else {
						iReturn = 7;
					}
				} else {
					iReturn = httpStatusCode;
				}
			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()));
				iReturn = 7;
			}
			Log.d(toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isInviteResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	// 添加Handler的内部类
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String title = null;
			if (proDialog != null) {
				proDialog.dismiss();
			}

			if (msg.getData().containsKey("isNetResult")) {
				// iResult is an inherited field, overwritten with each profile result.
				iResult = msg.getData().getInt("isNetResult");
				if (iResult == 0) {
					// 返回页面结果
					setData();
				} else {
					Toast.makeText(PersonalInformation.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}

			if (msg.getData().containsKey("isInviteResult")) {
				int iInviteResult = msg.getData().getInt("isInviteResult");
				// On success only the follow button is hidden; the profile counts are not
				// reloaded.
				if (iInviteResult == 0) {
					Toast.makeText(PersonalInformation.this,
							R.string.common_op_successful, Toast.LENGTH_SHORT)
							.show();
					btnAddFriend.setVisibility(View.GONE);
				} else if (iInviteResult > 0 && iInviteResult < 4) {
					title = getResultToInfo(iInviteResult);
					Toast.makeText(PersonalInformation.this, title,
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (iInviteResult == 4) {
					Toast.makeText(PersonalInformation.this,
							R.string.attation_refrain, Toast.LENGTH_SHORT)
							.show();
				} else if (iInviteResult == 5) {
					Toast.makeText(PersonalInformation.this,
							R.string.attation_oneself, Toast.LENGTH_SHORT)
							.show();
				} else if (iInviteResult == 7) {
					Toast.makeText(PersonalInformation.this,
							R.string.common_op_failed, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(PersonalInformation.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}

			if (msg.getData().containsKey("imagFlag")) {
				// 返回头像下载结果
				boolean isNetError = msg.getData().getBoolean("imagFlag");
				// A false flag means returnBitMap threw. A true flag with a null bitmap, for
				// example from a zero-length reply, changes nothing.
				if (isNetError == false) {
					Toast.makeText(
							PersonalInformation.this,
							getText(R.string.travelview_down_userimg_error),
							Toast.LENGTH_SHORT).show();
				} else {
					if (userBitmap != null) {
						// 设置图片
						imgUser.setImageBitmap(userBitmap);
					}
				}
			}
		}
	};

	/**
	 * Downloads the avatar off the UI thread and reports through imagFlag whether returnBitMap
	 * completed without throwing.
	 */
	class UserImagHandler implements Runnable {
		@Override
		public void run() {
			boolean loginState;
			try {
				userBitmap = returnBitMap(userImgUrl);
				loginState = true;
			} catch (Exception ex) {
				Log.d(toString(), String.valueOf(ex.getMessage()));
				loginState = false;
				userBitmap = null;
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("imagFlag", loginState);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	@Override
	protected void onStart() {
		// Each start creates and registers a new receiver for the finish action, so another
		// component can close this screen with that broadcast.
		receiver = new IstripFinishReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvivo.action.finish");
		registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Unregistering here pairs with the registration in onStart; unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		super.onStop();
	}
}
