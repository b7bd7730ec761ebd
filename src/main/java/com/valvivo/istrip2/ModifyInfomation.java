/*
 * Screen where the signed-in user edits their nickname, email, signature and sex. When it opens,
 * it posts the stored credentials to a web service on a worker thread. The XML reply is parsed
 * into an AccountInfo, and the handler then fills the form and avatar from it. Saving first
 * validates the input, then posts the edited fields on a second worker and parses a numeric result
 * code. On success it writes the new values to the local database and sends a broadcast. Both
 * workers report only through loginHandler: the bundle key tells which request finished, and the
 * parsed data reaches the UI through fields the workers set before sending the message.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.MyDbAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 编辑个人信息
 * 
 */
public class ModifyInfomation extends BaseActivity {
	private static final String FileTemp = "ISTRIPTEMP.jpg";
	private static final int REQUEST_ALBUM_IMAGE = 2;
	private static final int RESULT_CAPTURE_IMAGE = 1;
	private static final int RESULT_CHOOSE_TRIP = 3;
	private static final String fileName = "ISTRIP.jpg";
	// 图片缓存目录
	private static final String strImgPath = Environment
			.getExternalStorageDirectory().toString() + "/ISTRIPTEMP/";
	private static final String imagFile = strImgPath + "ISTRIP.jpg";
	private static final String imageFileTemp = strImgPath + "ISTRIPTEMP.jpg";
	// 返回，保存按钮
	private Button btnRetun, btnSave;
	// 上传头像
	private Button btnChangeIcon;
	// 编辑显示
	private EditText edtNickName, edtSign,edtEmail;
	// 用户头像
	private ImageView imgMyIcon;
	private TextView txtUserName;
	// 性别
	private RadioButton radioMan, radioGirl;
	/**
	 * Parameters for the profile fetch, filled by SetParams before the fetch thread starts.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Parameters for the update, rebuilt by setUserParams each time Save passes validation; the
	 * keys are overwritten each time, not added.
	 */
	private HashMap<String, String> setMap = new HashMap<String, String>();
	/**
	 * Profile parsed by the fetch worker; read on the handler side only after an isNetResult of 0.
	 */
	private AccountInfo browseUser;
	/**
	 * Result code written by analyzeResult during an update; it keeps its previous value if a
	 * reply has no Result element.
	 */
	private int iSet = 0;
	private String userID, email, sign, city;
	/**
	 * Result code written by analyzeFriendResult; it starts at 0, so a reply without a Result
	 * element counts as success and binds an empty profile.
	 */
	private int iwebResult;
	private boolean hasPhotoImg = true;
	private boolean hasImage = false;
	private String regexName = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
	private String regexEmail = "^[a-z0-9A-Z]([_\\-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

	// 处理获取及修改用户信息的返回结果
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// Fetch outcome: 0 binds the form; 1 to 3 show the base class's text and close; 7 is
			// an empty reply or an exception. Everything else, including raw HTTP codes such as
			// 500 and codes 4 to 6, gets the generic network error.
			if (msg.getData().containsKey("isNetResult")) {
				iResult = msg.getData().getInt("isNetResult");
				if (iResult == 0) {
					bindDataForWebService();
				} else if (iResult > 0 && iResult < 4) {
					String title = getResultToInfo(iResult);
					Toast.makeText(ModifyInfomation.this, title,
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (iResult == 7) {
					Toast.makeText(ModifyInfomation.this,
							R.string.common_loading_failed, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ModifyInfomation.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
			// Update outcome: 0 saves locally and closes. 4 and 5 keep the screen open so the user
			// can change the email or nickname. 6 is an empty reply or an exception; a non-200
			// status falls to the network error branch.
			if (msg.getData().containsKey("iSetUser")) {
				int iUser = msg.getData().getInt("iSetUser");
				Log.d("map", "iResult=" + iResult);
				if (iUser == 0) {
					setLoginInfo();
					Toast.makeText(ModifyInfomation.this,
							R.string.myinfo_reset_complete, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (iUser > 0 && iUser < 4) {
					String title = getResultToInfo(iUser);
					Toast.makeText(ModifyInfomation.this, title,
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (iUser == 4) {
					Toast.makeText(ModifyInfomation.this,
							R.string.myinfo_reset_emailisused,
							Toast.LENGTH_SHORT).show();
				} else if (iUser == 5) {
					Toast.makeText(ModifyInfomation.this,
							R.string.myinfo_reset_nicknameisused,
							Toast.LENGTH_SHORT).show();
				} else if (iUser == 6) {
					Toast.makeText(ModifyInfomation.this,
							R.string.common_loading_failed, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ModifyInfomation.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_reset_layout);
		setView();
		// Called after setView so that the form exists before the fetch result arrives to fill it.
		LoginPrecess();
	}

	public void setView() {

		txtUserName = (TextView) findViewById(R.id.modify_myinfo_txt_username);
		edtNickName = (EditText) findViewById(R.id.modify_myinfo_edt_nickname);
		edtSign = (EditText) findViewById(R.id.modify_myinfo_edt_sign);
		edtEmail = (EditText) findViewById(R.id.modify_myinfo_edt_email);
		imgMyIcon = (ImageView) findViewById(R.id.modify_myinfo_img_usericon);
		radioMan = (RadioButton) findViewById(R.id.modify_myinfo_rdb_male);
		radioGirl = (RadioButton) findViewById(R.id.modify_myinfo_rdb_female);
		btnRetun = (Button) findViewById(R.id.modify_myinfo_btn_return);
		btnRetun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSave = (Button) findViewById(R.id.modify_myinfo_btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The nickname field's text is stored in userID, and that value is sent as
				// "nickname".
				userID = edtNickName.getText().toString().trim();
				email = edtEmail.getText().toString().trim();
				sign = edtSign.getText().toString().trim();
				if (verifyInput()) {
					setUserInfo();
				}
			}
		});
		// City is read once here and sent back unchanged with every update, because the form has
		// no field for it.
		city = loginInfo.getCityName();
	}

	/**
	 * Uses the image path from the stored login info, not the fetched profile. If the cached file
	 * is missing, fails to decode, or external storage is unavailable, the picture is downloaded
	 * instead; any exception is only logged.
	 */
	public void binData() {
		try {
			String userImgUrl = loginInfo.getImagPath();
			String md5userUrl = EncryptUtil.encrypt(userImgUrl);
			File cacheFile = new File(strImgPath + md5userUrl);
			boolean isExistsUserImage = false;
			if (EncryptUtil.isExistSD() && cacheFile.exists()) {
				Bitmap bit = BitmapFactory.decodeFile(strImgPath + md5userUrl);
				if (bit != null) {
					imgMyIcon.setImageBitmap(bit);
					isExistsUserImage = true;
				}

			}
			if (!isExistsUserImage) {
				// downImage returns null on any failure, and that null is passed to the view as
				// is.
				imgMyIcon.setImageBitmap(downImage(userImgUrl));
			}
		} catch (Exception e) {
			Log.e("myinfo", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so only one dialog appears and that field
	 * takes focus. The signature is not checked. The last branch always applies once the email is
	 * non-empty.
	 */
	public boolean verifyInput() {
		boolean result = true;
		if (userID.length() == 0) {
			result = false;
			dialog(getText(R.string.register_nickname_empty).toString());
			edtNickName.requestFocus();
		} else if (!EncryptUtil.isValidate(regexName, userID)) {
			dialog(getText(R.string.register_name_inputerror).toString());
			edtNickName.requestFocus();
			result = false;
		} else if (email.length() == 0) {
			result = false;
			dialog(getText(R.string.register_email_empty).toString());
			edtEmail.requestFocus();
		} else if (email.length() > 0) {
			if (!EncryptUtil.isValidate(regexEmail, email)) {
				result = false;
				dialog(getText(R.string.register_email_inputerror).toString());
				edtEmail.requestFocus();
			}
		}
		return result;
	}

	public void LoginPrecess() {
		// Indeterminate and cancelable; the handler dismisses it when a result arrives.
		proDialog = ProgressDialog.show(
				ModifyInfomation.this,
				getText(R.string.common_dialog_network).toString(),
				getText(R.string.common_dialog_waiting).toString(), true, true);

		// The map must be complete before the worker starts, because the worker reads it without
		// synchronisation.
		SetParams();
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}

	public void setUserInfo() {
		proDialog = ProgressDialog.show(
				ModifyInfomation.this,
				getText(R.string.common_dialog_network).toString(),
				getText(R.string.common_dialog_waiting).toString(), true, true);
		setUserParams();
		Thread setThread = new Thread(new setUserHandler());
		setThread.start();
	}

	/**
	 * The credentials and user OID come from the base class's login info; sendType is inherited as
	 * well.
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("UserOID", String.valueOf(loginInfo.getUserId()));
		map.put("SendType", sendType);
	}

	private void setUserParams() {
		setMap.put("LoginID", loginInfo.getLoginId());
		setMap.put("PWD", loginInfo.getPassword());
		setMap.put("nickname", userID);
		setMap.put("email", email);
		setMap.put("sign", sign);
		String str = getSex();
		setMap.put("sex", str);
		setMap.put("city", city);
	}

	/**
	 * Returns the localised label for the checked option. Any state other than the male button
	 * being checked maps to the female label, and the label text itself is what gets sent and
	 * stored.
	 */
	private String getSex() {
		String result;
		if (radioMan.isChecked()) {
			result = getText(R.string.myinfo_reset_man).toString();
		} else {
			result = getText(R.string.myinfo_reset_girl).toString();
		}
		return result;
	}

	/**
	 * Background fetch. A 200 status with a body gives the parsed Result code. A 200 with an empty
	 * body, or any exception (including XML or number errors), gives 7. Any other status is passed
	 * through as the code.
	 */
	class LoginFailureHandler implements Runnable {
		@Override
		public void run() {
			int iReturn = 0;
			try {
				// METHOD_NAME is a shared inherited field, and the update worker sets it too.
				METHOD_NAME = "GetUserInfoByLoginID";
				String strUrl = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						browseUser = parseFriend(callServerResult);
						iReturn = iwebResult;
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
			// 通知Handler
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Background update, built like the fetch worker, but with 6 as its failure code and iSet as
	 * the parsed result.
	 */
	class setUserHandler implements Runnable {

		@Override
		public void run() {
			int iReturn = 0;
			try {
				METHOD_NAME = "UpdateUserInfoByID";
				String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
				strUrl = strUrl + "/" + METHOD_NAME;
				httpPostServer(strUrl, setMap);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseUpdateUser(callServerResult);
						iReturn = iSet;
					} else {
						iReturn = 6;
					}
				} else {
					iReturn = httpStatusCode;
				}

			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()));
				iReturn = 6;
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iSetUser", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
	
	/**
	 * 解析修改个人信息返回
	 * 
	 * @param msg
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parseUpdateUser(String msg) throws XmlPullParserException,
			IOException {
		// The reply is turned into bytes and parsed as UTF-8. Each LstResult start tag hands the
		// parser to analyzeResult, which consumes the stream up to the matching end tag.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		// 创建一个解析xml的工厂对象
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// 解析xml
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if ((xmlPullParser.getEventType() == XmlPullParser.START_TAG)
					&& xmlPullParser.getName().equals("LstResult")) {
				analyzeResult(xmlPullParser);
			}
		}
	}

	/**
	 * Reads the text right after each Result start tag into iSet; an empty <Result/> makes getText
	 * return null, and parseInt then throws. The return value (0 at the LstResult end tag, -1 at
	 * end of document) is ignored by the caller.
	 */
	private int analyzeResult(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			// 遇到LstResult结束标签则返回0
			if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("Result")) {
				parser.next();
				iSet = Integer.parseInt(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.END_TAG)
					&& parser.getName().equals("LstResult")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * 解析xml数据
	 * 
	 * @param msg
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public AccountInfo parseFriend(String msg) throws XmlPullParserException,
			IOException {
		// Returns a new AccountInfo even when no LstUserNest element is found, so the caller never
		// gets null from a well-formed reply.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		AccountInfo friend = new AccountInfo();
		// 创建一个解析xml的工厂对象
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// 解析xml
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if ((xmlPullParser.getEventType() == XmlPullParser.START_TAG)
					&& xmlPullParser.getName().equals("LstUserNest")) {
				analyzeFriendResult(xmlPullParser, friend);
			}
		}
		return friend;
	}

	/**
	 * LstUser is read only while iwebResult is 0. Because iwebResult starts at 0, a Result that
	 * appears after LstUser does not stop the user from being read.
	 */
	private int analyzeFriendResult(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			// 遇到LstUserNest结束标签则返回0
			if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("Result")) {
				parser.next();
				iwebResult = Integer.parseInt(parser.getText());
			} else if (iwebResult == 0
					&& (parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("LstUser")) {
				parser.next();
				analyzeFriend(parser, friend);
			} else if ((parser.getEventType() == XmlPullParser.END_TAG)
					&& parser.getName().equals("LstUserNest")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Fills the profile from the child elements it recognises, taking each value from the text
	 * node that follows the start tag; unknown tags are skipped. It stops at the LstUser end tag,
	 * and UserID must parse as a long.
	 */
	private int analyzeFriend(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("UserID")) {
				parser.next();
				friend.setUserId(Long.parseLong(parser.getText()));
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("RealName")) {
				parser.next();
				friend.setRealName(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("CityName")) {
				parser.next();
				friend.setCityName(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("UserImgPath")) {
				parser.next();
				friend.setImagPath(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("NickName")) {
				parser.next();
				friend.setNickName(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("Sign")) {
				parser.next();
				friend.setSign(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("Email")) {
				parser.next();
				friend.setEmail(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("TravelCounts")) {
				parser.next();
				friend.setTravelCount(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("TripCounts")) {
				parser.next();
				friend.setTripCount(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("CommentsCounts")) {
				parser.next();
				friend.setCommentsCount(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("IfFriend")) {
				parser.next();
				int i = Integer.valueOf(parser.getText());
				// A value of 0 means friend; any other number means not a friend.
				if (i == 0) {
					friend.setFriend(true);
				} else {
					friend.setFriend(false);
				}
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("Sex")) {
				parser.next();
				friend.setSex(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("FriendsCounts")) {
				parser.next();
				friend.setFriendCount(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("FansCounts")) {
				parser.next();
				friend.setFansCounts(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("AttentionCounts")) {
				parser.next();
				friend.setAttentionCounts(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("FavoriteTripCounts")) {
				parser.next();
				friend.setFavoriteTripCounts(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("FavoriteTravelCounts")) {
				parser.next();
				friend.setFavoriteTravelCounts(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("IfAttention")) {
				parser.next();
				friend.setIfAttention(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("LoginTimes")) {
				parser.next();
				friend.setLoginCount(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("CurrTripOid")) {
				parser.next();
				friend.setTripOid(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.START_TAG)
					&& parser.getName().equals("CurrTripName")) {
				parser.next();
				friend.setTripName(parser.getText());
			} else if ((parser.getEventType() == XmlPullParser.END_TAG)
					&& parser.getName().equals("LstUser")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * The in-memory login info is updated before the database write, so those values stay even if
	 * the write fails. The adapter is closed in finally whether or not open succeeded. The
	 * broadcast is sent only after a successful update.
	 */
	public void setLoginInfo() {
		myadapter = new MyDbAdapter(this);
		try {
			myadapter.open();
			loginInfo.setNickName(userID);
			loginInfo.setEmail(email);
			loginInfo.setSex(getSex());
			loginInfo.setSign(sign);
			myadapter.updateLoginStatus(loginInfo);
			// 发送广播，通知用户信息已更新
			Intent intent = new Intent("com.valvivo.istrip.dataupdate");
			sendBroadcast(intent);
		} catch (Exception e) {
			Log.e("data", String.valueOf(e.getMessage()));
		} finally {
			if (myadapter != null) {
				myadapter.close();
			}
		}
	}

	/**
	 * The header text and the nickname field both show the fetched nickname.
	 */
	public void bindDataForWebService() {
		txtUserName.setText(browseUser.getNickName());
		edtEmail.setText(browseUser.getEmail());
		edtNickName.setText(browseUser.getNickName());
		edtSign.setText(browseUser.getSign());
		showSex();
		binData();
	}

	// 控制性别显示
	public void showSex() {
		String str = getText(R.string.myinfo_reset_man).toString();
		// Anything other than the exact localised male label, including null, selects the female
		// button.
		if (str.equals(browseUser.getSex())) {
			radioMan.setChecked(true);
		} else {
			radioGirl.setChecked(true);
		}
	}

	/**
	 * Blocking download on the calling thread. Any exception is printed and null is returned, and
	 * the stream is not closed if decoding throws.
	 */
	public static Bitmap downImage(String ImageUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(ImageUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
