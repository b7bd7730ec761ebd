/*
 * Lists the trip invitations that the signed-in user has received and lets the user agree to or
 * cancel each one through a web service. BindData fills map and posts it on a plain thread
 * (LoginFailureHandler), which parses the XML reply into data and passes a result code to
 * loginHandler on the UI thread; pull-to-refresh does the same through GetDataTask. inviteProcess
 * asks for confirmation, then InviteHandler posts inViteMap, and loginHandler drops the handled
 * row. The parsers store their result codes in the fields iwebResult and isInvite, which the
 * threads read back after parsing.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.InviteListAdapter;
import com.valvivo.istrip2.model.AccountInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class InviteList extends BaseActivity {

	/**
	 * Request parameters for loading the list; SetParams fills them on the UI thread before each
	 * load, and the background request reads them.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	private TripListView listFriend;
	private Button btnRefresh;
	private TextView txtTitle;
	private Button btnReturn;
	private AdapterView.OnItemClickListener listerner;
	private InviteListAdapter adapter;
	private List<AccountInfo> data;
	private boolean opFlag = true;

	/**
	 * Result code taken from the list reply's Result element; it is not reset between loads, so a
	 * reply without that element keeps the previous value.
	 */
	private int iwebResult = 0;
	/**
	 * Sent as "Flag" with each list request; it is set back to 2 before every pull-to-refresh.
	 */
	private int flag = 2;
	/**
	 * Result code taken from an agree/cancel reply by analyzeInviteFriend; like iwebResult, it is
	 * kept across calls.
	 */
	private int isInvite;
	/**
	 * Parameters for the agree/cancel request, filled by setInviteParams.
	 */
	private HashMap<String, String> inViteMap = new HashMap<String, String>();
	/**
	 * Flag chosen in inviteProcess and sent as "Flag" with the agree/cancel request.
	 */
	private int inviteFlag;

	private int pageSize = 20;
	/**
	 * Row of the invitation being handled; setInviteParams reads it to pick the invite id, and
	 * loginHandler removes that row once the server answers.
	 */
	private int invitePosition;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apply_manage_list_layout);
		// URL and METHOD_NAME are inherited; each request thread appends "/" and a method name to
		// URL to form the endpoint.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		METHOD_NAME = "InviteManageByID";
		SetView();
		// The views must be found first, because the load result is shown in listFriend.
		BindData();
	}

	public void SetView() {
		listFriend = (TripListView) findViewById(R.id.friendinvitemanage_listfriend);

		// Pull-to-refresh reloads through GetDataTask, which shows no progress dialog and no error
		// toast; only a zero result replaces data.
		listFriend.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				flag = 2;
				SetParams();
				new GetDataTask().execute();

			}
		});

		btnReturn = (Button) findViewById(R.id.friendinvitemanage_btn_return);
		txtTitle = (TextView) findViewById(R.id.friendinvitemanage_view_title);
		txtTitle.setText(getText(R.string.invite_list_title));
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnRefresh = (Button) findViewById(R.id.friendinvitemanage_btn_refresh_top);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BindData();
			}
		});

		listerner = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		};

	}

	/**
	 * Shows a cancelable progress dialog, rebuilds map and starts the list request on a new
	 * thread; loginHandler dismisses the dialog when the result message arrives.
	 */
	public void BindData() {
		proDialog = ProgressDialog.show(this, getText(
				R.string.common_dialog_network).toString(), getText(
				R.string.common_dialog_waiting).toString(), true, true);

		SetParams();
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();

	}

	/**
	 * A flag of 0 picks the agree-confirm title, and any other value picks the cancel-confirm
	 * title. Position and flag are stored before the dialog opens because the confirm button runs
	 * later and reads them through setInviteParams; the cancel button does nothing. The parameter
	 * flag hides the field of the same name, so the list-request flag is left unchanged.
	 */
	public void inviteProcess(int position, int flag) {

		invitePosition = position;
		inviteFlag = flag;
		String title = "";
		if (flag == 0) {
			title = getText(R.string.invite_agree_confirm).toString();
		} else {
			title = getText(R.string.invite_cancel_confirm).toString();
		}
		new AlertDialog.Builder(InviteList.this)
				.setTitle(title)
				.setPositiveButton(
						getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								proDialog = ProgressDialog
										.show(
												InviteList.this,
												getText(
														R.string.common_dialog_network)
														.toString(),
												getText(
														R.string.common_dialog_waiting)
														.toString(), true, true);
								// inViteMap must be filled before the thread starts, because
								// InviteHandler reads it.
								setInviteParams();
								Thread inviteThread = new Thread(
										new InviteHandler());
								inviteThread.start();

							}
						})
				.setNegativeButton(
						getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Overwrites the same keys on every call, so map always carries the current flag and page
	 * size; InviteOid is fixed at "0" for list requests.
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("InviteOid", "0");
	}

	/**
	 * Needs data from an earlier successful load. The invite id falls back to "0" when the list is
	 * empty, the position is past its end, or the entry is null; for example, with 3 rows and
	 * invitePosition 5, the request carries InviteOid "0".
	 */
	private void setInviteParams() {
		inViteMap.put("LoginID", loginInfo.getLoginId());
		inViteMap.put("PWD", loginInfo.getPassword());
		String userID = "0";
		if (data.size() > 0 && data.size() > invitePosition) {
			AccountInfo user = data.get(invitePosition);
			if (user != null) {
				userID = user.getInviteID();
			}
		}
		inViteMap.put("InviteOid", userID);
		inViteMap.put("Flag", String.valueOf(inviteFlag));
	}

	/**
	 * With rows, builds a new adapter on data and shows it. With no rows, it still attaches an
	 * empty adapter, shows the no-data toast and closes the activity, so an empty reply ends this
	 * screen.
	 */
	public void getDataForListview() {
		// 设置适配器
		if (data.size() > 0) {
			adapter = new InviteListAdapter(this, data, listFriend, opFlag);
			listFriend.setAdapter(adapter);
			listFriend.setOnItemClickListener(listerner);
			listFriend.setCacheColorHint(0);
			listFriend.setDividerHeight(0);

		} else {
			adapter = new InviteListAdapter(this, data, listFriend, opFlag);
			listFriend.setAdapter(adapter);
			listFriend.setOnItemClickListener(listerner);
			listFriend.setCacheColorHint(0);
			Toast.makeText(InviteList.this, R.string.friendinvitemanage_no_data,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Background load for pull-to-refresh, reusing map as SetParams set it just before execute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<AccountInfo> newData;

		@Override
		protected Integer doInBackground(Void... params) {
			// 4 is the default for failures. A non-200 status or an empty body returns the HTTP
			// status itself (for example 500), and success returns the parsed Result code.
			int iReturn = 4;
			try {

				String strUrl = URL + "/" + "InviteList";
				httpPostServer(strUrl, map);

				if (callServerResult.length() > 0 && httpStatusCode == 200) {

					// Parsed into a task-local list, so data is replaced only on the UI thread in
					// onPostExecute.
					newData = parseFriend(callServerResult);
					iReturn = iwebResult;

				} else {
					iReturn = httpStatusCode;

				}
			} catch (InterruptedException e) {

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				iReturn = 4;
			} catch (IOException e) {
				e.printStackTrace();
				iReturn = 4;
			} catch (Exception e) {
				e.printStackTrace();
				iReturn = 4;
			}

			return iReturn;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The refresh indicator ends for every result, whether or not it succeeded.
			listFriend.onRefreshComplete();
			if (result == 0) {
				data = newData;
				getDataForListview();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Feeds the reply to a namespace-aware pull parser and hands each LstInviteUserNest element to
	 * analyzeFriendList, which consumes events up to that element's end tag. All invitations found
	 * go into one list, which is empty if there are none.
	 */
	public ArrayList<AccountInfo> parseFriend(String msg)
			throws XmlPullParserException, IOException {

		InputStream is = new ByteArrayInputStream(msg.getBytes());
		ArrayList<AccountInfo> listFriend = new ArrayList<AccountInfo>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");

		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {

			if ((xmlPullParser.getEventType() == XmlPullParser.START_TAG)
					&& (xmlPullParser.getName().equals("LstInviteUserNest"))) {

				analyzeFriendList(xmlPullParser, listFriend);
			}

		}

		return listFriend;
	}

	/**
	 * Result must come before LstUser, because LstUser is only read while iwebResult is 0. After
	 * each start tag, next() moves to the text event so getText returns the value; a non-numeric
	 * Result throws NumberFormatException to the caller. Returns 0 at the closing
	 * LstInviteUserNest and -1 if the document ends first.
	 */
	private int analyzeFriendList(XmlPullParser parser,
			ArrayList<AccountInfo> listFriend) throws XmlPullParserException,
			IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
					continue;

				} else if (iwebResult == 0
						&& parser.getName().equals("LstUser")) {
					parser.next();
					analyzeFriendSubList(parser, listFriend);
					continue;
				}
			}

			if ((parser.getEventType() == XmlPullParser.END_TAG)
					&& (parser.getName().equals("LstInviteUserNest"))) {

				return 0;
			}
		}
		return -1;
	}

	/**
	 * Adds one AccountInfo per LstInviteUser child, stopping at the closing LstUser tag.
	 */
	private int analyzeFriendSubList(XmlPullParser parser,
			ArrayList<AccountInfo> listFriend) throws XmlPullParserException,
			IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {

			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("LstInviteUser")) {

				parser.next();

				AccountInfo friend = new AccountInfo();
				analyzeFriend(parser, friend);
				listFriend.add(friend);
				continue;

			}

			if ((parser.getEventType() == XmlPullParser.END_TAG)
					&& (parser.getName().equals("LstUser"))) {

				return 0;
			}
		}
		return -1;
	}

	/**
	 * Copies each recognised child's text into friend and skips other tags until the closing
	 * LstInviteUser. An empty element leaves the parser on its end tag, where getText returns
	 * null: the string setters then get null, and for USEROID, Long.valueOf throws
	 * NumberFormatException.
	 */
	private int analyzeFriend(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {

			if (parser.getEventType() == XmlPullParser.START_TAG) {

				if (parser.getName().equals("OID")) {
					parser.next();
					friend.setInviteID(parser.getText());
					continue;

				} else if (parser.getName().equals("NICKNAME")) {
					parser.next();
					friend.setNickName(parser.getText());
					continue;

				} else if (parser.getName().equals("CITYNAME")) {
					parser.next();
					friend.setCityName(parser.getText());
					continue;

				} else if (parser.getName().equals("USERIMGPATH")) {
					parser.next();
					friend.setImagPath(parser.getText());
					continue;

				} else if (parser.getName().equals("INVITETIME")) {
					parser.next();
					friend.setInviteTime(parser.getText());
					continue;

				} else if (parser.getName().equals("SIGN")) {
					parser.next();
					friend.setSign(parser.getText());
					continue;

				} else if (parser.getName().equals("USEROID")) {
					parser.next();
					friend.setFriendOid(Long.valueOf(parser.getText()));
					continue;

				} else if (parser.getName().equals("TRIPNAME")) {
					parser.next();
					friend.setTripName(parser.getText());
					continue;

				} else if (parser.getName().equals("TRIPOID")) {
					parser.next();
					friend.setTripOid(parser.getText());
					continue;

				} else if (parser.getName().equals("READED")) {
					parser.next();
					friend.setReaded(parser.getText());
					continue;

				} else if (parser.getName().equals("REASON")) {
					parser.next();
					friend.setReason(parser.getText());
					continue;

				}

			}

			if ((parser.getEventType() == XmlPullParser.END_TAG)
					&& (parser.getName().equals("LstInviteUser"))) {

				return 0;
			}
		}
		return -1;
	}

	/**
	 * Same scan as parseFriend, but for agree/cancel replies: only the Result inside LstResult is
	 * read, into isInvite.
	 */
	public void parseInviteFriend(String msg) throws XmlPullParserException,
			IOException {

		InputStream is = new ByteArrayInputStream(msg.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");

		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {

			if ((xmlPullParser.getEventType() == XmlPullParser.START_TAG)
					&& (xmlPullParser.getName().equals("LstResult"))) {

				analyzeInviteFriend(xmlPullParser);
			}

		}
	}

	private int analyzeInviteFriend(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					isInvite = Integer.parseInt(parser.getText());
					continue;

				}
			}

			if ((parser.getEventType() == XmlPullParser.END_TAG)
					&& (parser.getName().equals("LstResult"))) {

				return 0;
			}
		}
		return -1;
	}

	/**
	 * Runs the list request off the UI thread. Any failure, including a non-200 status, an empty
	 * body or a parse error, is reported as 5; success is reported as the reply's Result code.
	 */
	class LoginFailureHandler implements Runnable {
		public void run() {
			int iReturn = 0;
			try {

				METHOD_NAME = "InviteList";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);

				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					// data is replaced from this thread as soon as parsing succeeds, even when
					// Result is non-zero; loginHandler reads it after the message arrives.
					data = parseFriend(callServerResult);
					iReturn = iwebResult;

				} else {
					iReturn = 5;
				}

			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 5;
			}

			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The "isNetResult" key lets loginHandler tell a list result from an invite result.
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Reports 7 for an empty 200 reply, the HTTP status for any other status, 4 for any exception,
	 * and otherwise the reply's Result.
	 */
	class InviteHandler implements Runnable {
		public void run() {
			int iReturn = 4;
			try {
				METHOD_NAME = "InviteManageByID";

				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, inViteMap);

				if (httpStatusCode == 200) {

					if (callServerResult.length() > 0) {

						parseInviteFriend(callServerResult);
						iReturn = isInvite;

					} else {
						iReturn = 7;
					}

				} else {
					iReturn = httpStatusCode;

				}

			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}

			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("inviteProcess", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Created on the main thread, so it handles messages there, where the list and toasts can be
	 * updated; it first dismisses whichever progress dialog is showing.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (proDialog != null) {
				proDialog.dismiss();
			}

			if (msg.getData().containsKey("isNetResult")) {
				iResult = msg.getData().getInt("isNetResult");

				// 0 shows the list, 1 to 3 show the text from getResultToInfo, 4 shows
				// trip-deleted, 5 shows loading-failed, and any other value, such as an HTTP
				// status, shows the network error.
				if (iResult == 0) {

					getDataForListview();

				} else if (iResult > 0 && iResult < 4) {

					String title = getResultToInfo(iResult);
					Toast.makeText(InviteList.this, title, Toast.LENGTH_SHORT)
							.show();

				} else if (iResult == 4) {
					Toast.makeText(InviteList.this,
							R.string.common_trip_deleted, Toast.LENGTH_SHORT)
							.show();

				} else if (iResult == 5) {
					Toast.makeText(InviteList.this,
							R.string.invite_loading_failed, Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(InviteList.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}

			if (msg.getData().containsKey("inviteProcess")) {
				int inviteResult = msg.getData().getInt("inviteProcess");

				// 0, 4, 5, 6 and 8 all remove the handled row, each with its own toast. 1 to 3
				// show the getResultToInfo text and keep the row. Any other value, for example 7
				// or 500, shows the network error and keeps the row.
				if (inviteResult == 0) {

					Toast.makeText(InviteList.this,
							R.string.invite_process_successful,
							Toast.LENGTH_SHORT).show();

					// The size check stops remove from throwing when the list has shrunk since the
					// dialog opened.
					if (data.size() > 0 && data.size() > invitePosition) {
						data.remove(invitePosition);

					}

					adapter.notifyDataSetChanged();

				} else if (inviteResult > 0
						&& inviteResult < 4) {

					String title = getResultToInfo(inviteResult);
					Toast.makeText(InviteList.this, title, Toast.LENGTH_SHORT)
							.show();

				} else if (inviteResult == 4) {

					if (data.size() > 0 && data.size() > invitePosition) {
						data.remove(invitePosition);

					}

					adapter.notifyDataSetChanged();
					Toast.makeText(InviteList.this,
							R.string.invite_process_failed, Toast.LENGTH_SHORT)
							.show();
				} else if (inviteResult == 5 || inviteResult == 6) {
					if (data.size() > 0 && data.size() > invitePosition) {
						data.remove(invitePosition);

					}
					adapter.notifyDataSetChanged();
					Toast.makeText(InviteList.this,
							R.string.invite_process_refain, Toast.LENGTH_SHORT)
							.show();

				} else if (inviteResult == 8) {
					if (data.size() > 0 && data.size() > invitePosition) {
						data.remove(invitePosition);

					}
					adapter.notifyDataSetChanged();
					Toast.makeText(InviteList.this,
							R.string.friendinvitemanage_trip_full,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(InviteList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	};

}
