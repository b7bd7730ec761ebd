/*
 * Lists the people who applied to join a trip, fetched from a web service, and lets the user
 * accept or refuse each application. setData reads the Trip from the intent extras, sets opFlag
 * when the logged-in user created it, and loads the list. BindData and inviteProcess each fill a
 * parameter map and then start a background thread. That thread posts through httpPostServer,
 * parses the XML reply and sends a result code to loginHandler on the main thread. The list thread
 * replaces data, and a successful accept or refuse removes the chosen row, so invitePosition must
 * still index data when that reply arrives.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.valvivo.istrip2.adapter.ApplyManageListAdapter;
import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.model.Trip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApplyProcessList extends BaseActivity {
	private ListView listFriend;
	/** 返回按钮 **/
	private Button btnReturn, btnRefresh;
	/** Flag参数 **/
	private int flag = 2;
	/** trip **/
	private Trip trip;
	/** 列表数据 **/
	private List<AccountInfo> data;
	/**
	 * Attached to the list in getDataForListview; its onItemClick body is empty, so tapping a row
	 * does nothing here.
	 */
	private OnItemClickListener listerner;
	private ApplyManageListAdapter adapter;
	/** 上传参数 **/
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Form fields for the accept/refuse request, filled by setInviteParams and reused on every
	 * call.
	 */
	private HashMap<String, String> inViteMap = new HashMap<String, String>();
	/** 上传返回代码 **/
	private int iwebResult = 0;
	/**
	 * Value of the Result element inside LstResult of the accept/refuse reply; InviteHandler
	 * returns it as its result code.
	 */
	private int isInvite;
	/** 显示分页大小 **/
	private int pageSize = 20;
	/** 管理者标记 **/
	private boolean opFlag = false;
	/**
	 * Row index chosen in inviteProcess, read both by setInviteParams and by loginHandler when it
	 * removes the row.
	 */
	private int invitePosition;
	/**
	 * 0 means accept and any other value means refuse (it picks the dialog title); it is sent to
	 * the server unchanged as Flag.
	 */
	private int inviteFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.apply_manage_list_layout);
		// Replaces the base default so every call here goes to TripServ.asmx; each thread appends
		// its own METHOD_NAME.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		/** 初始化 **/
		SetView();
		setData();
	}

	/**
	 * Without extras nothing is loaded. A "trip" key holding null returns before loading. The
	 * creator check compares text, so a user id of 42 matches only a creator id of "42".
	 */
	public void setData() {
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("trip")) {
				trip = (Trip) bundle.getSerializable("trip");
				if (trip == null)
					return;
				if (trip.getCreatUserID().equals(
						String.valueOf(loginInfo.getUserId())))
					opFlag = true;
				else
					opFlag = false;
			}
			BindData();
		}
	}

	/*** Set View ***/
	public void SetView() {
		listFriend = (ListView) this
				.findViewById(R.id.friendinvitemanage_listfriend);
		btnReturn = (Button) this
				.findViewById(R.id.friendinvitemanage_btn_return);
		btnReturn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ApplyProcessList.this.finish();
			}
		});

		btnRefresh = (Button) this
				.findViewById(R.id.friendinvitemanage_btn_refresh_top);
		// Refresh repeats the whole list request and rebuilds the adapter from the new data.
		btnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BindData();
			}
		});

		listerner = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		};
	}

	/*** Bind Data ***/
	public void BindData() {
		// The dialog is cancelable; loginHandler dismisses it when any result message arrives.
		proDialog = ProgressDialog.show(this, getText(
				R.string.common_dialog_network).toString(), getText(
				R.string.common_dialog_waiting).toString(), true, true);
		// The map has to be filled before the thread starts, because the thread posts it as is.
		SetParams();
		Thread loginthread = new Thread(new ApplyProcessList.LoginFailureHandler());
		loginthread.start();

	}

	/**
	 * No request is sent until the confirm button is pressed; cancel just closes the dialog.
	 */
	public void inviteProcess(int position,int flag) {
		invitePosition = position;
		inviteFlag = flag;
		String title;
		if(flag == 0){
			title = getText(R.string.tripcontent_apply_accept).toString();
		}else{
			title = getText(R.string.tripcontent_apply_refuse).toString();
		}
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setPositiveButton(
						getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								proDialog = ProgressDialog
										.show(ApplyProcessList.this,
												getText(
														R.string.common_dialog_network)
														.toString(),
												getText(
														R.string.common_dialog_waiting)
														.toString(), true, true);
								// data.get(invitePosition) is read here, so the row must still
								// exist when confirm is pressed.
								setInviteParams();
								Thread loginthread = new Thread(
										new ApplyProcessList.InviteHandler());
								loginthread.start();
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

	/*** 处理网络返回结果 ***/
	Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissing first closes the dialog for every outcome, whether success, error or a
			// key that is not handled.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// Both threads post to this handler, and the bundle key tells which request replied.
			if (msg.getData().containsKey("isNetResult")) {
				// List codes: 0 means data was parsed, 1–3 are account problems shown as text by
				// getResultToInfo, 4 means the trip was deleted, 5 means an empty reply or a
				// failed parse, and any other code is a network error.
				iResult = msg.getData().getInt("isNetResult");

				if (iResult == 0) { // 得到数据
					getDataForListview();
				} else if (iResult > 0 && iResult < 4) {
					// 1 密码错误 2 账号锁定 3 已删除
					String title = getResultToInfo(iResult);
					Toast.makeText(ApplyProcessList.this, title,
							Toast.LENGTH_SHORT).show();
				} else if (iResult == 4) { // 行程已删除
					Toast.makeText(ApplyProcessList.this,
							R.string.common_trip_deleted, Toast.LENGTH_SHORT)
							.show();
				} else if (iResult == 5) { // 无返回数据或解析失败
					Toast.makeText(ApplyProcessList.this,
							R.string.tripcontent_apply_process_failed,
							Toast.LENGTH_SHORT).show();
				} else { // 其他原因
					Toast.makeText(ApplyProcessList.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
			if (msg.getData().containsKey("inviteProcess")) {
				// Here 5 means the trip was not created and 6 means the operation failed. The same
				// numbers carry different meanings than in the list reply.
				int inviteResult = msg.getData().getInt("inviteProcess");
				if (inviteResult == 0) { // 操作成功
					Toast.makeText(ApplyProcessList.this,
							R.string.tripcontent_apply_process_successful,
							Toast.LENGTH_SHORT).show();
					// 移除该项
					data.remove(invitePosition);
					// Removing the row shifts later rows up one place, so positions captured
					// before this point no longer match.
					adapter.notifyDataSetChanged();
				} else if (inviteResult > 0 && inviteResult < 4) {
					// 1 密码错误 2 账号锁定 3 已删除
					String title = getResultToInfo(inviteResult);
					Toast.makeText(ApplyProcessList.this, title,
							Toast.LENGTH_SHORT).show();
				} else if (inviteResult == 4) { // 行程已删除
					Toast.makeText(ApplyProcessList.this,
							R.string.common_trip_deleted, Toast.LENGTH_SHORT)
							.show();
				} else if (inviteResult == 5) { // 行程未创建
					Toast.makeText(ApplyProcessList.this,
							R.string.common_trip_not_create, Toast.LENGTH_SHORT)
							.show();
				} else if (inviteResult == 6) { // 操作失败
					Toast.makeText(ApplyProcessList.this,
							R.string.tripcontent_apply_process_failed,
							Toast.LENGTH_SHORT).show();
				} else { // 其他原因
					// This also covers raw HTTP status codes that InviteHandler passes through,
					// for example 500.
					Toast.makeText(ApplyProcessList.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	/*** 获取申请列表线程 ***/
	class LoginFailureHandler implements Runnable {

		/**
		 * Posts to URL + "/ApplyList". A non-empty body is parsed into data, and the Result value
		 * parsed from it becomes the code. An empty body (non-200 status or timeout in
		 * httpPostServer) gives 5. Any exception, including an XML or number parse error, also
		 * gives 5.
		 */
		public void run() {
			int iReturn = 0;
			try {
				METHOD_NAME = "ApplyList";
				String soapAction = URL + "/" + METHOD_NAME;
				httpPostServer(soapAction, map);
				if (callServerResult.length() > 0) {
					data = parseFriend(callServerResult);
					iReturn = iwebResult;
				} else {
					iReturn = 5; // 无返回数据
				}
			} catch (Exception e) {
				Log.e(this.toString(), String.valueOf(e.getMessage()));
				iReturn = 5;
			}
			Log.d(this.toString(), "uplaod");
			// UI work is left to loginHandler, because views may only be touched on the main
			// thread.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			msg.setData(bundle);
			loginHandler.sendMessage(msg);
		}
	}

	/** 请求参数拼装 **/
	private void SetParams() {
		// 上传数据拼装
		map.put("LoginID", loginInfo.getLoginId());
		// The same map is reused on every refresh, and each put overwrites the previous value for
		// its key.
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("ApplyOid", "0");
		map.put("TripOid", String.valueOf(trip.getTripOID()));
	}

	/**
	 * ApplyOID comes from the selected row's invite id, which analyzeFriend filled from the OID
	 * element.
	 */
	private void setInviteParams() {
		inViteMap.put("LoginID", loginInfo.getLoginId());
		inViteMap.put("PWD", loginInfo.getPassword());
		inViteMap.put("ApplyOID", data.get(invitePosition).getInviteID());
		inViteMap.put("Flag", String.valueOf(inviteFlag));
	}

	/** 绑定列表 **/
	public void getDataForListview() {
		// Both branches build a new adapter, so an empty reply also clears the old rows; the empty
		// case adds a no-data toast. A cache color hint of 0 keeps the list background transparent
		// while scrolling.
		if (data.size() > 0) {
			adapter = new ApplyManageListAdapter(ApplyProcessList.this, data,
					listFriend, opFlag);
			listFriend.setAdapter(adapter);
			listFriend.setOnItemClickListener(listerner);
			listFriend.setCacheColorHint(0);
		} else {
			adapter = new ApplyManageListAdapter(ApplyProcessList.this, data,
					listFriend, opFlag);
			listFriend.setAdapter(adapter);
			listFriend.setOnItemClickListener(listerner);
			listFriend.setCacheColorHint(0);
			Toast.makeText(ApplyProcessList.this,
					R.string.friendinvitemanage_no_data, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Scans the whole reply. Each LstResult start tag is handed to analyzeInviteFriend, which
	 * leaves its result in isInvite.
	 */
	public void parseInviteFriend(String result) throws XmlPullParserException,
			IOException {
		InputStream is = new ByteArrayInputStream(result.getBytes());
		// 初始化pull parser工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "UTF-8");

		int eventType;
		do {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("LstResult")) {
					analyzeInviteFriend(parser);
				}
			}
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * After a Result start tag, next() moves to its text. parseInt throws on missing or
	 * non-numeric text, and InviteHandler turns that into code 6.
	 */
	private int analyzeInviteFriend(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int eventType;
		do {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					isInvite = Integer.parseInt(parser.getText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstResult")) {
					return 0;
				}
			}
		} while (eventType != XmlPullParser.END_DOCUMENT);
		return -1;
	}

	/**
	 * 分析xml得到申请人列表数据
	 */
	public ArrayList<AccountInfo> parseFriend(String result)
			throws XmlPullParserException, IOException {
		// A reply without any LstApplyUserNest element yields an empty list; parser errors
		// propagate to the caller.
		InputStream is = new ByteArrayInputStream(result.getBytes());
		ArrayList<AccountInfo> listFriend = new ArrayList<AccountInfo>();
		// 初始化pull parser工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "UTF-8");

		int eventType;
		do {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("LstApplyUserNest")) {
					analyzeFriendList(parser, listFriend);
				}
			}
		} while (eventType != XmlPullParser.END_DOCUMENT);

		return listFriend;
	}

	/**
	 * Result sets iwebResult, and LstUser is only entered while iwebResult is 0. So Result must
	 * come before LstUser, and a nonzero Result skips the users. Elements nested in LstUser are
	 * consumed by analyzeFriendSubList and never reach this loop.
	 */
	private int analyzeFriendList(XmlPullParser parser,
			ArrayList<AccountInfo> listFriend) throws XmlPullParserException,
			IOException {
		int eventType;
		do {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
			if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
			} else if(iwebResult == 0){
					if (parser.getName().equals("LstUser")) {
						parser.next();
						analyzeFriendSubList(parser, listFriend);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstApplyUserNest")) {
					return 0;
				}
			}
		} while (eventType != XmlPullParser.END_DOCUMENT);

		return -1;
	}

	/**
	 * 分析申请人子列表
	 * 
	 * @param parser
	 * @param listFriend
	 */
	private int analyzeFriendSubList(XmlPullParser parser,
			ArrayList<AccountInfo> listFriend) throws XmlPullParserException,
			IOException {
		// Each LstApplyUser start creates one AccountInfo. It is added after analyzeFriend stops
		// at that element's end tag.
		int eventType;
		do {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("LstApplyUser")) {
					parser.next();
					AccountInfo d = new AccountInfo();
					analyzeFriend(parser, d);
					listFriend.add(d);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstUser")) {
					return 0;
				}
			}
		} while (eventType != XmlPullParser.END_DOCUMENT);

		return -1;
	}

	/**
	 * Child elements are matched by name to setters, and unknown names are ignored. USEROID goes
	 * through Long.valueOf, so non-numeric text throws NumberFormatException and aborts the whole
	 * parse.
	 */
	private int analyzeFriend(XmlPullParser parser, AccountInfo d)
			throws XmlPullParserException, IOException {
		int eventType;
		do {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("OID")) {
					parser.next();
					d.setInviteID(parser.getText());
				} else if (parser.getName().equals("NICKNAME")) {
					parser.next();
					d.setNickName(parser.getText());
				} else if (parser.getName().equals("CITYNAME")) {
					parser.next();
					d.setCityName(parser.getText());
				} else if (parser.getName().equals("USERIMGPATH")) {
					parser.next();
					d.setImagPath(parser.getText());
				} else if (parser.getName().equals("JOINTIME")) {
					parser.next();
					d.setInviteTime(parser.getText());
				} else if (parser.getName().equals("SIGN")) {
					parser.next();
					d.setSign(parser.getText());
				} else if (parser.getName().equals("USEROID")) {
					parser.next();
					d.setFriendOid(Long.valueOf(parser.getText()));
				}  else if (parser.getName().equals("TRIPNAME")) {
					parser.next();
					d.setTripName(parser.getText());
				} else if (parser.getName().equals("TRIPOID")) {
					parser.next();
					d.setTripOid(parser.getText());
				} else if (parser.getName().equals("READED")) {
					parser.next();
					d.setReaded(parser.getText());
				} else if (parser.getName().equals("REASON")) {
					parser.next();
					d.setReason(parser.getText());
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstApplyUser")) {
					return 0;
				}
			}
		} while (eventType != XmlPullParser.END_DOCUMENT);

		return -1;
	}
	
	/**
	 * Posts to URL + "/ApplyManageByID". With status 200, a non-empty body is parsed and isInvite
	 * becomes the code, while an empty body gives 6. Any other status is passed on as the code
	 * itself. Any exception gives 6.
	 */
	class InviteHandler implements Runnable {

		public void run() {
			int iReturn = 0;
			try {
				METHOD_NAME = "ApplyManageByID";
				String soapAction = URL + "/" + METHOD_NAME;
				httpPostServer(soapAction, inViteMap);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseInviteFriend(callServerResult);
						iReturn = isInvite;
					} else {
						iReturn = 6; // 无返回数据
					}
				} else {
					iReturn = httpStatusCode;
				}
			} catch (Exception e) {
				Log.e(this.toString(), String.valueOf(e.getMessage()));
				iReturn = 6;
			}
			Log.d(this.toString(), "uplaod");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("inviteProcess", iReturn);
			msg.setData(bundle);
			loginHandler.sendMessage(msg);
		}
	}
}
