/*
 * Shows the friends who can be invited to one trip, whose id arrives in the "tripOid" intent
 * extra, and lets the user send an invitation to one of them. Pages of friends are posted for from
 * a web service, parsed from XML into AccountInfo rows and shown through TripInvitAdapter.
 * LoginFailureHandler and inviteFriendHandler run on worker threads and report numeric result
 * codes to loginHandler on the UI thread, under the bundle keys "isNetResult" and
 * "isInviteResult". Pull-to-refresh uses GetDataTask instead. The threads share the fields flag,
 * map, data, loadData, iwebResult and inVite, so SetParams must run after flag and friendID are
 * set and before a request starts.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.TripInvitAdapter;
import com.valvivo.istrip2.model.AccountInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripInvite  extends BaseActivity {
	private TripListView listFriend;
	private TripInvitAdapter adapter;
	private LinearLayout layout, loadingLayout;
	/**
	 * data holds every row shown in the list; loadData holds only the latest next page until
	 * getDataForListview(1) appends it to data.
	 */
	private List<AccountInfo> data, loadData;
	private ProgressBar progressBar;
	private TextView textView;
	private Button button;
	private Button btnReturn;
	/**
	 * Row index set by inviteFriendByID, read later by SetInviteParams and again when the invite
	 * result arrives.
	 */
	private int invitePosition;
	/**
	 * Result code from the last parsed Result element; the list parser writes it and the list
	 * workers return it.
	 */
	private int iwebResult = 0;
	/**
	 * 2 asks for the first page (initial load or refresh), 1 asks for the next page; it goes into
	 * the Flag parameter and also chooses the branch in LoginFailureHandler and
	 * getDataForListview.
	 */
	private int flag = 2;
	/**
	 * Sent as ReferenceID; the More button sets it to the last row's invite ID so the server
	 * returns the rows after it.
	 */
	private String friendID = "0";
	private String tripOID;
	/**
	 * Request parameters: map for list requests, filled by SetParams, and mapInvite for
	 * invitations, filled by SetInviteParams.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> mapInvite = new HashMap<String, String>();
	/**
	 * True while the More footer is attached, so that a second call cannot build and add another
	 * footer.
	 */
	private boolean isLoading = false;
	/**
	 * True from a More click until its result reaches loginHandler; onRefresh checks it.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Invite result code read from the response by analyzeInviteFriend.
	 */
	private int inVite = 0;
	
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_invite_layout);
		// LoginFailureHandler replaces URL with the TripServ address before posting, and
		// GetDataTask posts to whatever URL holds when it runs.
		URL = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
		METHOD_NAME = "GetInviteFriendsList";
		// iniData must run before bindData, because SetParams puts tripOID into the request.
		setView();
		iniData();
		bindData();
	}

	public void setView() {
		listFriend = (TripListView) findViewById(R.id.friendinvite_listfriend);
		listFriend.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				// While a next-page request is running, the refresh is closed at once, so flag and
				// map are not rewritten under it.
				if (isLoadingMore) {
					listFriend.onRefreshComplete();
					return;
				}
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}
		});
		btnReturn = (Button) findViewById(R.id.tripinvite_btn_return);
		btnReturn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void iniData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Without the key, tripOID stays null.
		if (bundle.containsKey("tripOid")) {
			tripOID = bundle.getString("tripOid");
		}
	}

	/**
	 * Handles the first page when flagResult is 2 and an appended page when it is 1. The value
	 * passed in comes from flag at the moment the result arrives.
	 */
	public void getDataForListview(int flagResult) {
		if (flagResult == 2) {
			if (data.size() > 0) {
				// A full first page suggests more rows exist. For example, with a page size of 10,
				// ten rows attach the More footer, while seven rows detach a footer left from an
				// earlier load.
				if (data.size() >= pageSize) {
					if (isLoading == false) {
						isLoading = true;
						layout = new LinearLayout(this);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgground_refresh));
						progressBar = new ProgressBar(this);
						// The progress bar and text stay hidden until More is clicked. The button
						// and these views are reused for every later page.
						progressBar.setPadding(250, 0, 0, 0);
						layout.addView(progressBar, WClayoutParams);
	
						textView = new TextView(this);
						textView.setText(getText(R.string.common_listview_loading));
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						layout.addView(textView, FFlayoutParams);
						progressBar.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
	
						button = new Button(this);
						button.setBackgroundColor(Color.TRANSPARENT);
						button.setTextColor(Color.BLACK);
						button.setTextSize(16);
						button.setLayoutParams(FFlayoutParams);
						button.setText(getText(R.string.common_listview_more));
						button.setGravity(Gravity.CENTER);
						layout.addView(button, FFlayoutParams);
						layout.setGravity(Gravity.CENTER);
	
						loadingLayout = new LinearLayout(this);
						loadingLayout.addView(layout, FFlayoutParams);
						loadingLayout.setGravity(Gravity.CENTER);
	
						listFriend.addFooterView(loadingLayout, null, false);
	
						// "More" footer: load the next page after the last loaded friend
						button.setOnClickListener(new Button.OnClickListener() {
							public void onClick(View v) {
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
								isLoadingMore = true;
								flag = 1;
								// An empty data list cannot reach here, because the footer is only
								// built when data is not empty.
								friendID = (data.get(data.size() - 1)).getInviteID();
								adapter.notifyDataSetChanged();
								SetParams();
								// The next page goes through LoginFailureHandler with flag 1, so
								// its rows arrive in loadData and are appended by
								// getDataForListview(1).
								Thread loginThread = new Thread(
										new LoginFailureHandler());
								// 开启线程
								loginThread.start();
							}
						});
					}
				}

				if (data.size() < pageSize && isLoading) {
					listFriend.removeFooterView(loadingLayout);
					isLoading = false;
				}

				// Each first-page load builds a new adapter over the current data list. The footer
				// decision above has already been made by this point.
				adapter = new TripInvitAdapter(this, data, listFriend);
				listFriend.setAdapter(adapter);
				listFriend.setCacheColorHint(0);
			} else {
				Toast.makeText(this, getText(R.string.friendinvit_search_isempty), Toast.LENGTH_LONG).show();
			}
		}

		// An empty or missing next page is taken as the end of the list: the footer is removed and
		// isLoading is cleared, so a later full first page can add it again.
		if (flagResult == 1) {
			if (loadData != null && loadData.size() > 0) {
				for (AccountInfo info : loadData) {
					data.add(info);
				}

				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
			} else {
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				listFriend.removeFooterView(loadingLayout);

				Toast.makeText(this, getText(R.string.common_is_last_data),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the progress dialog that loginHandler dismisses, then starts the first-page request on
	 * a worker thread.
	 */
	public void bindData() {
		proDialog = ProgressDialog.show(this, getText(
				R.string.common_dialog_network).toString(), getText(
				R.string.common_dialog_waiting).toString(), true, true);
		flag = 2;
		SetParams();
		Thread loginThread = new Thread(new LoginFailureHandler());
		// 开启线程
		loginThread.start();
	}

	class LoginFailureHandler implements Runnable {
		/**
		 * Every outcome is reduced to one code: the parsed server result, 4 for an empty body or
		 * an exception (a malformed number included), or the HTTP status when it is not 200.
		 */
		public void run() {
			// 线程开始
			int iReturn;
			try {
				iReturn = 0;
				URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
				METHOD_NAME = "GetInviteFriendsList";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// The flag branches differ only in the list they fill: data for the first page,
				// loadData for the next page.
				if (flag == 2) {

					if (httpStatusCode == HttpURLConnection.HTTP_OK) {
						if (callServerResult.length() > 0) {
							data = parseFriend(callServerResult);
							iReturn = iwebResult;
						} else {
							iReturn = 4;
						}
					} else {
						iReturn = httpStatusCode;
					}
				}

				if (flag == 1) {

					if (httpStatusCode == HttpURLConnection.HTTP_OK) {
						if (callServerResult.length() > 0) {
							loadData = parseFriend(callServerResult);
							iReturn = iwebResult;
						} else {
							iReturn = 4;
						}
					} else {
						iReturn = httpStatusCode;
					}
				}
			} catch (Exception e) {
				Log.e(toString(), String.valueOf(e.getMessage()));
				iReturn = 4;
			}

			// 发出通知
			Log.d(toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Created as a field, so it posts to the looper of the thread that builds the activity. The
	 * bundle key tells whether a message came from a list worker or the invite worker.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}

			if (msg.getData().containsKey("isNetResult")) {
				isLoadingMore = false;
				iResult = msg.getData().getInt("isNetResult");
				// Code 0 draws the list. Codes 1 to 3 are turned into text by getResultToInfo and
				// close the screen. Code 4 reports a load failure. Anything else, such as an HTTP
				// status of 500, gets the network error toast.
				if (iResult == 0) {
					getDataForListview(flag);
				} else if (iResult > 0 && iResult < 4) {
					String title = getResultToInfo(iResult);
					Toast.makeText(TripInvite.this, title, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (iResult == 4) {
					Toast.makeText(TripInvite.this, R.string.friendinvit_loading_error,
							Toast.LENGTH_SHORT).show();
					// After a failed next-page load, the More button comes back so the user can
					// try again.
					if (flag == 1) {
						progressBar.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						button.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(TripInvite.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
			

			if (msg.getData().containsKey("isInviteResult")) {
				int iInviteResult = msg.getData().getInt("isInviteResult");
				if (iInviteResult == 0) {
					// When the list holds eight rows or fewer, the More footer is removed after a
					// successful invite.
					if(data.size() <= 8){
						isLoading = false;
						listFriend.removeFooterView(loadingLayout);
					}
					// The invited row gets IfInvite "0", the same field the parser fills from the
					// IfInvite element, and the adapter is refreshed.
					data.get(invitePosition).setIfInvite("0");
					adapter.notifyDataSetChanged();
					Toast.makeText(TripInvite.this, R.string.friendinvit_invite_successful,
							Toast.LENGTH_SHORT).show();
				}else if (iInviteResult > 0 && iInviteResult < 4) {
					String title = getResultToInfo(iInviteResult);
					Toast.makeText(TripInvite.this, title, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if(iInviteResult == 4){
					Toast.makeText(TripInvite.this, R.string.tripinvite_repeat, Toast.LENGTH_SHORT).show();
				}else if(iInviteResult == 5){
					Toast.makeText(TripInvite.this, R.string.tripinvite_ismember, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(TripInvite.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<AccountInfo> newData;
		protected Integer doInBackground(Void... Void) {
			// An InterruptedException leaves the code at its starting value of 4. An empty body
			// with HTTP 200 returns 200, so onPostExecute then keeps the old rows.
			int iReturn = 4;

			try {
				String strUrl = URL + "/" + "GetInviteFriendsList";
				httpPostServer(strUrl, map);
				if (callServerResult.length() > 0
						&& httpStatusCode == HttpURLConnection.HTTP_OK) {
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

		protected void onPostExecute(Integer result) {
			listFriend.onRefreshComplete();
			// Only a result of 0 replaces data; on any other code the refresh just ends, with no
			// message.
			if (result.intValue() == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Puts into the shared map the current flag and friendID, the page size, the login values and
	 * the trip id. The same map is reused, so each call overwrites the previous values.
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("ReferenceID", String.valueOf(friendID));
		map.put("InfoType", String.valueOf(2));
		map.put("UserID", String.valueOf(loginInfo.getUserId()));
		map.put("TripOID", tripOID);
	}
	
	private void SetInviteParams() {
		mapInvite.put("LoginID", loginInfo.getLoginId());
		mapInvite.put("PWD", loginInfo.getPassword());
		mapInvite.put("TripOID", tripOID);
		String userID = "0";
		// A position outside the list, or a null row, sends InviteUserOID "0".
		if(data.size() > invitePosition){
			AccountInfo user = data.get(invitePosition);
			if(user != null){
				userID = String.valueOf(user.getFriendOid());
			}
		}
		mapInvite.put("InviteUserOID", userID);
		mapInvite.put("Reson", "");
	}
	
	/**
	 * Only records the position and asks for confirmation. The request is built and sent only from
	 * the positive button; the negative button does nothing.
	 */
	public void inviteFriendByID(int position){
		invitePosition = position;
		new AlertDialog.Builder(TripInvite.this)
		.setTitle(getText(R.string.friendinvit_dialog_title1).toString())
		.setPositiveButton(
				getText(R.string.common_dialog_confirm).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						proDialog = ProgressDialog.show(TripInvite.this, getText(
								R.string.common_dialog_network).toString(), getText(
								R.string.common_dialog_waiting).toString(), true, true);
						SetInviteParams();
						Thread inviteThread = new Thread(
								new inviteFriendHandler());
						// 开启线程
						inviteThread.start();
					}
				})
		.setNegativeButton(
				getText(R.string.common_dialog_cancel)
						.toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						
					}
				}).show();
	}
	
	class inviteFriendHandler implements Runnable {
		public void run() {
			// 线程开始
			int iReturn;
			try {
				METHOD_NAME = "InviteAdd";
				// The address is built locally here, so the shared URL field stays unchanged for
				// the list requests.
				String strUrl = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
				strUrl = strUrl + "/" + METHOD_NAME;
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
			} catch (Exception e) {
				Log.e(toString(), String.valueOf(e.getMessage()));
				iReturn = 7;
			}
			// 发出通知
			Log.d(toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isInviteResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Each LstResult element is handed to analyzeInviteFriend. If none is present, inVite keeps
	 * the value it had before.
	 */
	public void parseInviteFriend(final String strXmlDoc)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(strXmlDoc.getBytes());
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();

		xmlPullParserFactory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

		xmlPullParser.setInput(is, "UTF-8");

		for (int type = xmlPullParser.next(); type != XmlPullParser.END_DOCUMENT; type = xmlPullParser.next()) {
			if ((type != XmlPullParser.START_TAG)
					|| (!xmlPullParser.getName().equals("LstResult")))
				continue;
			analyzeInviteFriend(xmlPullParser);
		}
	}

	// Reads the invite result code into inVite
	private int analyzeInviteFriend(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
		int type;
		while ((type = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if ((type == XmlPullParser.START_TAG)
					&& (xmlPullParser.getName().equals("Result"))) {
				type = xmlPullParser.next();
				// If Result is empty, next() lands on the end tag and getText() returns null, so
				// parseInt throws. The worker then reports 7.
				inVite = Integer.parseInt(xmlPullParser.getText());
				continue;
			}

			if ((type == XmlPullParser.END_TAG)
					&& (xmlPullParser.getName().equals("LstResult"))) {
				return 0;
			}
		}
		// Returns 0 at the closing LstResult, or -1 if the document ends first; parseInviteFriend
		// does not look at the value.
		return -1;
	}

	// Parses the invitable friend list from the server response
	public ArrayList<AccountInfo> parseFriend(final String strXmlDoc) throws XmlPullParserException, IOException {
		
		InputStream is = new ByteArrayInputStream(strXmlDoc.getBytes());
		// A new list for each call, which returns it. Inside this method the name refers to this
		// local list, not to the view field.
		ArrayList<AccountInfo> listFriend = new ArrayList<AccountInfo>();
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
		
		xmlPullParserFactory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

		xmlPullParser.setInput(is, "UTF-8");

		for (int type = xmlPullParser.next(); type != XmlPullParser.END_DOCUMENT; type = xmlPullParser.next()) {

			if ((type == XmlPullParser.START_TAG)
					&& (xmlPullParser.getName().equals("LstFriendsNest")))
				analyzeFriendList(xmlPullParser, listFriend);
		}

		return listFriend;
	}

	private int analyzeFriendList(XmlPullParser xmlPullParser, ArrayList<AccountInfo> listFriend) 
			throws XmlPullParserException, IOException {
		int type;
		// Because iwebResult is a field, MdlFriend entries are taken only if a Result of 0 comes
		// before them, or if the previous value is still 0.
		while ((type = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if ((type == XmlPullParser.START_TAG)
					&& (xmlPullParser.getName().equals("Result"))) {
				type = xmlPullParser.next();
				iwebResult = Integer.parseInt(xmlPullParser.getText());
				continue;
			}
			// Friend entries are only read when the server reported success
			if (iwebResult == 0) {
				if ((type == XmlPullParser.START_TAG)
						&& (xmlPullParser.getName().equals("MdlFriend"))) {
					type = xmlPullParser.next();
					analyzeFriendSubList(xmlPullParser, listFriend);
					continue;
				}
			}

			if ((type == XmlPullParser.END_TAG)
					&& (xmlPullParser.getName().equals("LstFriendsNest"))) {
				return 0;
			}
		}
		return -1;
	}

	private int analyzeFriendSubList(XmlPullParser xmlPullParser, ArrayList<AccountInfo> listFriend) 
			throws XmlPullParserException,IOException {
		int type;
		while ((type = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			// Each LstFriends element becomes a new AccountInfo, added after its fields are read.
			if ((type == XmlPullParser.START_TAG)
					&& (xmlPullParser.getName().equals("LstFriends"))) {
				type = xmlPullParser.next();
				AccountInfo friend = new AccountInfo();
				analyzeFriend(xmlPullParser, friend);
				listFriend.add(friend);
				continue;
			}

			if ((type == XmlPullParser.END_TAG)
					&& (xmlPullParser.getName().equals("MdlFriend"))) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Copies the text of the known child elements into friend and skips any other elements. It
	 * stops at the closing LstFriends. A FriendID that is not a number throws
	 * NumberFormatException, and the calling worker turns that into a failure code.
	 */
	private int analyzeFriend(XmlPullParser xmlPullParser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		int type;
		while ((type = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {

				if (xmlPullParser.getName().equals("IfInvite")) {
					type = xmlPullParser.next();
					friend.setIfInvite(xmlPullParser.getText());
					continue;
				}

				if (xmlPullParser.getName().equals("FriendID")) {
					type = xmlPullParser.next();
					friend.setFriendOid(Long.parseLong(xmlPullParser.getText()));
					continue;
				}

				if (xmlPullParser.getName().equals("FriendRefenceID")) {
					type = xmlPullParser.next();
					friend.setInviteID(xmlPullParser.getText());
					continue;
				}

				if (xmlPullParser.getName().equals("CityName")) {
					type = xmlPullParser.next();
					friend.setCityName(xmlPullParser.getText());
					continue;
				}

				if (xmlPullParser.getName().equals("Sign")) {
					type = xmlPullParser.next();
					friend.setSign(xmlPullParser.getText());
					continue;
				}

				if (xmlPullParser.getName().equals("UserImgPath")) {
					type = xmlPullParser.next();
					friend.setImagPath(xmlPullParser.getText());
					continue;
				}

				if (xmlPullParser.getName().equals("NickName")) {
					type = xmlPullParser.next();
					friend.setNickName(xmlPullParser.getText());
					continue;
				}

				if (xmlPullParser.getName().equals("TripNum")) {
					type = xmlPullParser.next();
					friend.setTripCount(xmlPullParser.getText());
					continue;
				}

				if (xmlPullParser.getName().equals("TravelNum")) {
					type = xmlPullParser.next();
					friend.setTravelCount(xmlPullParser.getText());
					continue;
				}

				if (xmlPullParser.getName().equals("IfFriend")) {
					type = xmlPullParser.next();
					friend.setIfFriend(xmlPullParser.getText());
					continue;
				}
			}
			if ((type == XmlPullParser.END_TAG)
					&& (xmlPullParser.getName().equals("LstFriends")))
				return 0;
		}
		return -1;
	}
}
