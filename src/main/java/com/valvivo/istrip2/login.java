/*
 * Lets a user log in with an account name or email and a password, checks the result with the
 * server, and on success stores the account locally and opens MainActivity. A click validates the
 * input, shows a progress dialog and starts a worker thread. The thread posts a form to the
 * server's Login method, which leaves the response body in strMsg. It parses the XML into
 * LoginInfo and AccountInfo, then sends a numeric result code to loginHandler. loginHandler runs
 * on the main thread, dismisses the dialog and acts on the code.
 */
package com.valvivo.istrip2;

import android.app.Activity;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.model.LoginInfo;
import com.valvivo.istrip2.util.EncryptUtil;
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
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class login extends Activity {
	/**
	 * Base address of the web service; the worker appends "/Login" to build the method URL.
	 */
	private static final String URL = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";
	/**
	 * Sent as the SendType form field with every login request.
	 */
	private static String sendType = "Android";
	private EditText editAccount, editPwd;
	private Button btnLogin, btnRegister;
	/**
	 * Result code taken from the last message: 0 success, 1, 2 and 3 for account, email and
	 * password errors, anything else a network error.
	 */
	private int iResult;
	private String strMsg, regexName = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$",
			account, pwd;
	private ProgressDialog proDialog;
	/**
	 * Filled by the worker thread and read on the main thread once loginHandler receives its
	 * message.
	 */
	private LoginInfo userInfo;
	private AccountInfo loginInfo;
	/**
	 * Accepts an address whose local part starts and ends with a letter or digit and may contain
	 * single '_', '-', '|' or '.' separators, with at least one domain label and a final
	 * alphabetic label of two or more letters.
	 */
	private String regexEmail = "^[a-z0-9A-Z]([_\\-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	MyDbAdapter myadapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		setView();
	}

	/**
	 * 初始化控件及绑定事件
	 */
	public void setView() {
		editAccount = (EditText) findViewById(R.id.login_edit_account);
		editPwd = (EditText) findViewById(R.id.login_edit_pwd);
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnRegister = (Button) findViewById(R.id.login_btn_exit);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so a password made only of spaces counts as empty in
				// verifyInput.
				account = editAccount.getText().toString().trim();
				pwd = editPwd.getText().toString().trim();
				if (verifyInput()) {
					LoginPrecess();
				}
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The register activity replaces this one, because finish() removes login from the
				// back stack.
				Intent intent = new Intent(login.this, Register.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * SQLite插入最后登陆人数据
	 */
	public boolean SetLocationLoginInfo() {
		// The value returned comes from updateLoginStatus; the insert result is only logged.
		boolean result = false;
		try {
			myadapter = new MyDbAdapter(login.this);
			myadapter.open();
			// Tries to update a stored row for this login ID first; a new row is inserted only
			// when the update reports false.
			boolean bUpdate = myadapter.updateAccount2(loginInfo.getLoginId(),
					loginInfo.getPassword());
			if (!bUpdate) {
				result = myadapter.insertAccount(loginInfo.getLoginId(),
						loginInfo.getLoginId(), loginInfo.getPassword());
				Log.d("updateAccount2", String.valueOf(result));
			}
			// Marks the account just stored as the logged-in one, using the login ID and password
			// the worker copied into loginInfo.
			result = myadapter.updateLoginStatus(loginInfo);
			//清空之前的缓存
			myadapter.deleteTravelCache();
			myadapter.deleteFriendCache();
			myadapter.deleteTripCache();
			if (myadapter != null) {
				myadapter.close();
			}
		} catch (Exception e) {
			// Any database error leaves result false, so loginHandler shows the local-storage
			// error and stays on this screen.
			Log.e("welcome", String.valueOf(e.getMessage()));
		}
		return result;
	}

	/**
	 * 验证输入的登录ID或者Email及密码
	 * 
	 * @return 合法则返回true,不合法则false
	 */
	public boolean verifyInput() {
		// Checks run in order and stop at the first failure, so only one dialog appears and focus
		// moves to the field at fault. The account must match either regexName or regexEmail; for
		// example "a.b" fails the name pattern but is then tried as an email and rejected too.
		boolean result = true;
		if (account.length() == 0) {
			dialog(getText(R.string.register_name_isnotempty).toString());
			editAccount.requestFocus();
			result = false;
		} else if (pwd.length() == 0) {
			dialog(getText(R.string.register_pwd_isnotempty).toString());
			editPwd.requestFocus();
			result = false;
		} else if (!EncryptUtil.isValidate(regexName, account)
				&& !EncryptUtil.isValidate(regexEmail, account)) {
			dialog(getText(R.string.login_name_inputerror).toString());
			editAccount.requestFocus();
			result = false;
		}
		return result;
	}

	/**
	 * 使用对话框显示提示信息
	 * 
	 * @param messagestr
	 *            提示信息
	 */
	private void dialog(String messagestr) {
		// The dialog has a single confirm button that only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getText(R.string.common_dialog_title));
		builder.setMessage(messagestr);
		builder.setPositiveButton(R.string.common_dialog_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 登录进程
	 */
	public void LoginPrecess() {
		// The dialog is indeterminate and cancellable, so the user can dismiss it while the
		// request is still running.
		proDialog = ProgressDialog.show(login.this, this.getText(
				R.string.common_dialog_network).toString(), this.getText(
				R.string.common_dialog_waiting).toString(), true, true);
		// The network call runs off the main thread; the result comes back only through
		// loginHandler.
		Thread loginthread = new Thread(new LoginFailureHandler());
		loginthread.start();
	}

	/**
	 * 调用Login接口进行登录校验，并分析返回值填充至实体
	 */
	class LoginFailureHandler implements Runnable {
		/**
		 * Locks on the activity, so a second login started while one is running waits until the
		 * first has posted its message. The lock is taken again in httpPostServer on the same
		 * thread, which Java allows.
		 */
		public void run() {
			synchronized (login.this) {
			int iReturn = 0;
			try {
				HashMap<String, String> hMap = new HashMap<String, String>();
				hMap.put("LoginID", account);
				// The password is sent only in the form returned by EncryptUtil.encrypt, and that
				// same value is later stored locally.
				String md5Pwd = EncryptUtil.encrypt(pwd);
				hMap.put("PWD", md5Pwd);
				hMap.put("SendType", sendType);
				// 接口路径
				String url = URL + "/Login";
				httpPostServer(url, hMap);

				// An empty strMsg means a non-200 status or a socket timeout in httpPostServer;
				// both map to code 4.
				if (strMsg.length() > 0) {
					// 分析解析为实体
					userInfo = parseLoginInfo(strMsg);
					if (userInfo != null) {
						iReturn = userInfo.getiResult();
						loginInfo = userInfo.getLoginUser();
						if (loginInfo != null) {
							// The server's user record does not supply the credentials, so the
							// typed login ID and the encrypted password are attached here for
							// SetLocationLoginInfo.
							loginInfo.setLoginId(account);
							loginInfo.setPassword(md5Pwd);
						}

					}
				} else {
					iReturn = 4;
				}

			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				// Any failure while posting or parsing, such as a non-numeric Result text, becomes
				// the generic network error.
				iReturn = 4;
			}
			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			// The message carries only the code; loginHandler reads the shared fields userInfo and
			// loginInfo directly.
			loginHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 获取登陆后的状态信息
	 */
	Handler loginHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so this runs on that thread
		// and may touch views.
		public void handleMessage(Message message) {
			Bundle data = message.getData();
			iResult = data.getInt("isNetResult");
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// On success the app moves on only if the local store succeeds; otherwise it stays
			// here with an error toast.
			if (iResult == 0) {
				Toast.makeText(login.this, R.string.login_success,
						Toast.LENGTH_SHORT).show();
				if (SetLocationLoginInfo()) {
					// 隐藏软键盘
			        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
	                // Hides the keyboard before switching, using the password field's window
	                // token.
	                imm.hideSoftInputFromWindow(editPwd.getWindowToken(), 0);
					Intent intent = new Intent(login.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(login.this,
							R.string.login_setlocation_error,
							Toast.LENGTH_SHORT).show();
				}
			} else if (iResult == 1) {
				// Codes 1 and 2 move focus back to the account field, and code 3 moves it to the
				// password field.
				Toast.makeText(login.this, R.string.login_Account_error,
						Toast.LENGTH_SHORT).show();
				editAccount.requestFocus();
			} else if (iResult == 2) {
				Toast.makeText(login.this, R.string.login_email_error,
						Toast.LENGTH_SHORT).show();
				editAccount.requestFocus();
			} else if (iResult == 3) {
				Toast.makeText(login.this, R.string.login_password_error,
						Toast.LENGTH_SHORT).show();
				editPwd.requestFocus();
			} else {
				// Code 4 from the worker and any code the server returns outside 0 to 3 end up
				// here.
				Toast.makeText(login.this, R.string.common_net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 登陆Login接口 模拟Form表单提交，返回数据存入strMsg
	 * 
	 * @param url
	 *            要提交的地址
	 * @param map
	 *            要提交的各个键值对
	 */

	protected void httpPostServer(String url, HashMap<String, String> map)
			throws Exception {
		synchronized (login.this) {
			// Each map entry becomes one form field. HashMap order is unspecified, so the fields
			// may be sent in any order.
			HttpPost httpReq = new HttpPost(url);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			Set<String> keys = map.keySet();
			for (Iterator<String> keysIte = keys.iterator(); keysIte.hasNext();) {
				String key = keysIte.next();
				paramList.add(new BasicNameValuePair(key, map.get(key)));
			}
			HttpClient httpClient = null;
			try {
				// The body is URL-encoded as UTF-8 so that non-ASCII account names reach the
				// server intact.
				httpReq.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				HttpParams httpParameters = new BasicHttpParams();
				// Connecting may take up to 20 seconds and each read up to 30 seconds before a
				// timeout.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpRes = httpClient.execute(httpReq);
				if (httpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The whole body is read as a string with carriage returns removed, which
					// leaves the XML parser only line feeds.
					String msg = EntityUtils.toString(httpRes.getEntity())
							.replaceAll("\r", "");
					strMsg = msg;
				} else {
					strMsg = "";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw e;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketTimeoutException ex) {
				// This is caught before IOException, which it extends, so a read timeout yields an
				// empty message instead of an exception.
				ex.printStackTrace();
				strMsg = "";
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				// The client is created per call, so its connection manager is shut down on every
				// exit path.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

		}
	}

	/**
	 * 分析Login接口返回的XML
	 * 
	 * @param reader
	 *            返回的XML字符串
	 * @return 登录信息实体
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public LoginInfo parseLoginInfo(String reader)
			throws XmlPullParserException, IOException {
		// The parser is namespace-aware and reads the bytes as UTF-8. Only elements named
		// LstUserNest are handed on; everything else is skipped.
		InputStream is = new ByteArrayInputStream(reader.getBytes());
		LoginInfo logininfo = new LoginInfo();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("LstUserNest")) {
					analyzezeLoginUser(xmlPullParser, logininfo);
					continue;
				}

			}
		}
		return logininfo;
	}

	/**
	 * Consumes events until LstUserNest closes, returning 0, or until the document ends, returning
	 * -1; the caller ignores the value. Result is parsed with Integer.parseInt on the text after
	 * its start tag, so an empty element gives null text and an exception.
	 */
	private int analyzezeLoginUser(XmlPullParser xmlpullparser,
			LoginInfo logininfo) throws XmlPullParserException, IOException {
		while (xmlpullparser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlpullparser.getEventType() == XmlPullParser.START_TAG) {
				// 查询操作结果
				if (xmlpullparser.getName().equals("Result")) {
					xmlpullparser.next();
					logininfo
							.setiResult(Integer.parseInt(xmlpullparser.getText()));
					continue;
				}
				// 列表数据
				// 只有返回0时才会取下面的数据
				if (logininfo.getiResult() == 0) {
					// LstUser is read only if the result recorded so far is 0. The element is
					// handed to analyzezeAccountInfo, which returns at its end tag.
					if (xmlpullparser.getName().equals("LstUser")) {
						// 用户列表节点
						xmlpullparser.next();
						AccountInfo info = new AccountInfo();
						analyzezeAccountInfo(xmlpullparser, info);
						logininfo.setLoginUser(info);
						continue;
					}

				}
			}

			if (xmlpullparser.getEventType() == XmlPullParser.END_TAG) {
				if (xmlpullparser.getName().equals("LstUserNest")) {
					return 0;
				}
			}

		}
		return -1;
	}

	/**
	 * Copies the text of each known child element into item until LstUser closes (returns 0) or
	 * the document ends (returns -1). Each case steps from the start tag to its text with next().
	 * Unknown elements are passed over, and UserID must parse as a long.
	 */
	private int analyzezeAccountInfo(XmlPullParser xmlpullparser,
			AccountInfo item) throws XmlPullParserException, IOException {
		while (xmlpullparser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlpullparser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlpullparser.getName().equals("UserID")) {
					xmlpullparser.next();
					item.setUserId(Long.parseLong(xmlpullparser.getText()));
					continue;
				} else if (xmlpullparser.getName().equals("RealName")) {
					xmlpullparser.next();
					item.setRealName(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("CityName")) {
					xmlpullparser.next();
					item.setCityName(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("UserImgPath")) {
					xmlpullparser.next();
					item.setImagPath(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("NickName")) {
					xmlpullparser.next();
					item.setNickName(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("Sign")) {
					xmlpullparser.next();
					item.setSign(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("Email")) {
					xmlpullparser.next();
					item.setEmail(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("TravelCounts")) {
					xmlpullparser.next();
					item.setTravelCount(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("TripCounts")) {
					xmlpullparser.next();
					item.setTripCount(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("CommentsCounts")) {
					xmlpullparser.next();
					item.setCommentsCount(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("IfFriend")) {
					xmlpullparser.next();
					item.setIfFriend(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("FansCounts")) {
					xmlpullparser.next();
					item.setFansCounts(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("AttentionCounts")) {
					xmlpullparser.next();
					item.setAttentionCounts(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("FavoriteTripCounts")) {
					xmlpullparser.next();
					item.setFavoriteTripCounts(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("FavoriteTravelCounts")) {
					xmlpullparser.next();
					item.setFavoriteTravelCounts(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("IfAttention")) {
					xmlpullparser.next();
					item.setIfAttention(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("Sex")) {
					xmlpullparser.next();
					item.setSex(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("LoginTimes")) {
					xmlpullparser.next();
					item.setLoginCount(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("CurrTripOid")) {
					xmlpullparser.next();
					item.setTripOid(xmlpullparser.getText());
					continue;
				} else if (xmlpullparser.getName().equals("CurrTripName")) {
					xmlpullparser.next();
					item.setTripName(xmlpullparser.getText());
					continue;
				}
			}

			if (xmlpullparser.getEventType() == XmlPullParser.END_TAG) {
				if (xmlpullparser.getName().equals("LstUser")) {
					return 0;
				}
			}

		}
		return -1;
	}

}
