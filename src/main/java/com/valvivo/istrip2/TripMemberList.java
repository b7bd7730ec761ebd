/*
 * Shows the members of one trip in a pull-to-refresh list built from a web service's XML reply,
 * and lets the viewer kick a member out, follow a member or unfollow one. setData reads the Trip
 * from the launching intent, then bindData fills the request map and runs LoginFailureHandler on a
 * worker thread. The worker posts a keyed result code to loginHandler, which calls
 * getDataForListview to build the adapter and, when a full page arrives, a "more" footer that
 * fetches further pages. Pull-to-refresh uses GetDataTask instead. Kick, follow and unfollow each
 * fill their own map, run a Runnable, and are told apart in loginHandler by bundle key.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.TripMemberAdapter;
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

public class TripMemberList extends BaseActivity {
	private TripListView listMember;
	private TripMemberAdapter adapter;
	/**
	 * Rows shown by the adapter: replaced on a full reload, appended to by paging, shrunk by a
	 * kick; positions passed to the action methods index into this list.
	 */
	private List<AccountInfo> data;
	/**
	 * Page fetched by the "more" footer, appended into data by getDataForListview(1).
	 */
	private List<AccountInfo> loadData;
	/**
	 * Parameters for the member-list request, rebuilt by SetParams right before each fetch so Flag
	 * and JoinOID reflect the current fields.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Each action keeps its own parameter map, so one request's keys never leak into another's.
	 */
	private HashMap<String, String> delMap = new HashMap<String, String>();
	private HashMap<String, String> mapInvite = new HashMap<String, String>();
	private HashMap<String, String> mapCancel = new HashMap<String, String>();
	// 2 = reload the whole list, 1 = load the next page
	private int flag = 2;
	private Button btnReturn;
	/**
	 * Stays "0" until setData reads an actual trip from the intent.
	 */
	private String tripOid = "0";
	/**
	 * Result code from the last parseFriend; 0 means the reply carries members and is what the
	 * fetch reports as success.
	 */
	private int iwebResult = 0;
	private TextView txtNickName;
	/**
	 * True only when the logged-in user created this trip; handed to the adapter.
	 */
	private boolean opFlag = false;
	private int delPosition = 0;
	/**
	 * Paging cursor: the invite id (OID) of the last loaded member, sent with Flag 1; 0 until the
	 * first "more" click.
	 */
	private int joinOID = 0;
	private Trip trip;
	private AdapterView.OnItemClickListener listerner;
	/**
	 * Row targeted by follow or unfollow, read again when the result arrives to update that row.
	 */
	private int attetionPosition;
	/**
	 * Result code written by analyzeSetTrip and shared by the kick, follow and unfollow workers.
	 */
	private int iSet = 0;
	/**
	 * True while the "more" footer is attached, so a reload never adds a second footer.
	 */
	private boolean isLoading = false;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	private LinearLayout layout;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private TextView textView;
	private Button button;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tripmember_list_layout);
		// The inherited URL and METHOD_NAME must be set before setData, because bindData's worker
		// builds its endpoint from them.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		METHOD_NAME = "GetMemberList";
		this.setView();
		this.setData();
		this.insertCache(this);

	}

	public void setView() {

		listMember = (TripListView) this.findViewById(R.id.tripmember_listmember);
		listMember.setDividerHeight(0);
        // A pull resets flag to 2 so the reply replaces the whole list rather than being appended.
        listMember.setonRefreshListener(new TripListView.OnRefreshListener() {
            public void onRefresh() {
            	flag = 2;
            	SetParams();
            	new GetDataTask().execute();
            }
        });
		btnReturn = (Button) this.findViewById(R.id.tripmember_btn_return);
		btnReturn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				TripMemberList.this.finish();
			}
		});
		// Adapter positions are one ahead of data: position 0 is ignored and position n opens the
		// profile of data[n-1], passing its user id and image path.
		listerner = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					Intent intent = new Intent(TripMemberList.this,
							PersonalInformation.class);
					AccountInfo info = data.get(position - 1);
					Bundle bundle = new Bundle();
					bundle.putString("userID", String.valueOf(info.getUserId()));
					bundle.putString("userImgUrl", info.getImagPath());
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}

		};
	}

	public void setData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Nothing is fetched unless the extras carry a non-null Trip under "trip".
		if (bundle.containsKey("trip")) {
			trip = (Trip) bundle.getSerializable("trip");
			if (trip != null) {
				tripOid = String.valueOf(trip.getTripOID());
				// Compares ids as strings, e.g. creator "15" with login user id 15 gives opFlag
				// true.
				if (trip.getCreatUserID().equals(
						String.valueOf(loginInfo.getUserId()))) {
					opFlag = true;
				} else {
					opFlag = false;
				}
				bindData();
			}
		}
	}

	/**
	 * position is an index into data; it is stored so both SetDelParams and the success branch in
	 * loginHandler remove the same member. Cancel does nothing.
	 */
	public void delMemberByID(int position) {
		delPosition = position;
		new AlertDialog.Builder(TripMemberList.this)
				.setTitle(getText(R.string.tripcontent_kick_confirm).toString())
				.setPositiveButton(getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								proDialog = ProgressDialog.show(
										TripMemberList.this,
										getText(R.string.common_dialog_network).toString(),
										getText(R.string.common_dialog_waiting).toString(), true, true);
								SetDelParams();
								Thread delThread = new Thread(new delTripHandler());
								delThread.start();
							}
						})
				.setNegativeButton(getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	public void bindData() {
		// The dialog stays up until loginHandler receives the worker's result, and it can be
		// dismissed by the user.
		proDialog = ProgressDialog.show(TripMemberList.this, getText(R.string.common_dialog_network).toString(),
				getText(R.string.common_dialog_waiting).toString(), true, true);
		SetParams();
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}
	/**
	 * Keys are overwritten on every call, so flag and joinOID must already hold the wanted mode
	 * and cursor.
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("JoinOID", String.valueOf(joinOID));
		map.put("TripOid", String.valueOf(tripOid));
	}

	private void SetAttetionParams() {
		mapInvite.put("LoginID", loginInfo.getLoginId());
		mapInvite.put("PWD", loginInfo.getPassword());
		mapInvite.put("OneUserID",
				String.valueOf(data.get(attetionPosition).getUserId()));
	}

	private void SetCancelParams() {
		mapCancel.put("LoginID", loginInfo.getLoginId());
		mapCancel.put("PWD", loginInfo.getPassword());
		mapCancel.put("FriendsOID",
				String.valueOf(data.get(attetionPosition).getUserId()));
	}

	private void SetDelParams() {
		delMap.put("LoginID", loginInfo.getLoginId());
		delMap.put("PWD", loginInfo.getPassword());
		delMap.put("TripOid", String.valueOf(tripOid));
		delMap.put("OutUserID", String.valueOf(data.get(delPosition).getUserId()));
	}	

	/**
	 * Pull-to-refresh fetch: the same request as LoginFailureHandler, but the result code goes
	 * straight to onPostExecute instead of through loginHandler.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<AccountInfo> newData;

		@Override
		protected Integer doInBackground(Void... params) {
			// 4 is the failure code; an InterruptedException leaves it in place as well.
			int iReturn = 4;
			try {
				String strUrl = URL + "/" + "GetMemberList";
				httpPostServer(strUrl, map);
				// A non-empty body with HTTP 200 is parsed and reports the service's Result code;
				// otherwise the HTTP status itself is returned, e.g. 500.
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					// Held in the task, so data is only swapped on the UI thread in onPostExecute.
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
			// The refresh indicator stops whatever the outcome; only code 0 updates the list,
			// other codes show nothing here.
			listMember.onRefreshComplete();
			if (result == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * flagResult 2 rebuilds the whole list from data; flagResult 1 appends loadData to it.
	 */
	public void getDataForListview(int flagResult) {
		if (flagResult == 2) {
			if (data.size() > 0) {
				// A full page means more may exist: with pageSize 10, ten members get a "more"
				// footer and seven do not.
				if (data.size() >= pageSize) {
					if (isLoading == false) {
						isLoading = true;
						layout = new LinearLayout(this);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						layout.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bgground_refresh));

						progressBar = new ProgressBar(this);
						progressBar.setPadding(250, 0, 0, 0);
						layout.addView(progressBar, WClayoutParams);

						textView = new TextView(this);
						textView.setText(getText(R.string.common_listview_loading));
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						layout.addView(textView, FFlayoutParams);

						// Spinner and text stay hidden until "more" is clicked; the button shows
						// first.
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

						// The footer is not selectable, so clicks on it never reach the item
						// listener.
						listMember.addFooterView(loadingLayout, null, false);

						button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
								flag = 1;
								// The cursor is the last row's OID; a non-numeric value makes
								// parseInt throw here on the UI thread.
								joinOID = Integer.parseInt(data.get(data.size() - 1).getInviteID());
								adapter.notifyDataSetChanged();
								SetParams();
								// Same worker as the first load; with flag 1 it writes loadData,
								// and loginHandler then calls getDataForListview(1).
								Thread loginThread = new Thread(
										new LoginFailureHandler());
								loginThread.start();
							}
						});

					}
				}
				// A short page means the end was reached, so an attached footer from an earlier
				// full page is dropped.
				if (data.size() < pageSize) {
					if (isLoading == true) {
						listMember.removeFooterView(loadingLayout);
						isLoading = false;
					}
				}
				// The adapter is recreated on every full reload, which is why appends and removals
				// elsewhere just notify the current one.
				adapter = new TripMemberAdapter(this, data, listMember,
						opFlag);
				listMember.setAdapter(adapter);
				listMember.setOnItemClickListener(listerner);
				listMember.setCacheColorHint(0);
			} else {
				// On an empty list the previous adapter is left untouched and only a toast
				// appears.
				Toast.makeText(
						TripMemberList.this,
						getText(R.string.friendinvit_search_isempty),
						Toast.LENGTH_LONG).show();
			}
		}
		if (flagResult == 1) {
			// An empty or missing page ends paging: the footer is removed and isLoading cleared so
			// a later full reload can add it again.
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
				listMember.removeFooterView(loadingLayout);
				Toast.makeText(TripMemberList.this,
						getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * position indexes data and is kept in attetionPosition for both the request and the row
	 * update on success.
	 */
	public void inviteFriendByID(int position) {
		attetionPosition = position;
		new AlertDialog.Builder(TripMemberList.this)
				.setTitle(getText(R.string.attation_confirm).toString())
				.setPositiveButton(getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								proDialog = ProgressDialog.show(
										TripMemberList.this,
										getText(R.string.common_dialog_network).toString(),
										getText(R.string.common_dialog_waiting).toString(), true, true);
								SetAttetionParams();
								Thread inviteThread = new Thread(
										new inviteFriendHandler());
								inviteThread.start();
							}
						})
				.setNegativeButton(getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Follow request to the person service; result posted under "isInviteResult".
	 */
	class inviteFriendHandler implements Runnable {
		public void run() {
			int iReturn;
			try {
				// METHOD_NAME is a shared field; LoginFailureHandler sets it back before its own
				// request.
				METHOD_NAME = "AttentionOne";
				String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
				strUrl = strUrl + "/" + METHOD_NAME;
				httpPostServer(strUrl, mapInvite);
				// Codes: the parsed Result on HTTP 200 with a body, 7 for an empty body or any
				// exception, the HTTP status otherwise.
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseSetTrip(callServerResult);
						iReturn = iSet;
					} else {
						iReturn = 7;
					}

				} else {
					iReturn = httpStatusCode;
				}

			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 7;
			}
			Log.d(this.toString(), "uplaod");

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isInviteResult", iReturn);
			message.setData(bundle);
			TripMemberList.this.loginHandler.sendMessage(message);
		}
	}

	public void cancelFriendByID(int position) {
		attetionPosition = position;
		new AlertDialog.Builder(TripMemberList.this)
				.setTitle(getText(R.string.attation_cancel_confirm).toString())
				.setPositiveButton(getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								proDialog = ProgressDialog.show(
										TripMemberList.this,
										getText(R.string.common_dialog_network).toString(),
										getText(R.string.common_dialog_waiting).toString(), true, true);
								SetCancelParams();
								Thread inviteThread = new Thread(
										new CancelHandler());
								inviteThread.start();
							}
						})
				.setNegativeButton(getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Unfollow request to the person service, with the same code scheme as inviteFriendHandler but
	 * posted under "iCancel".
	 */
	class CancelHandler implements Runnable {
		public void run() {
			int iReturn;
			try {
				METHOD_NAME = "CancelAttentionOne";
				String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
				strUrl = strUrl + "/" + METHOD_NAME;
				httpPostServer(strUrl, mapCancel);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseSetTrip(callServerResult);
						iReturn = iSet;
					} else {
						iReturn = 7;
					}

				} else {
					iReturn = httpStatusCode;
				}

			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 7;
			}
			Log.d(this.toString(), "uplaod");

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iCancel", iReturn);
			message.setData(bundle);
			TripMemberList.this.loginHandler.sendMessage(message);
		}
	}

	/**
	 * Kick request against the trip service URL; its failure code is 8, which loginHandler reports
	 * as a network error.
	 */
	class delTripHandler implements Runnable {
		public void run() {
			int itripOP;
			try {
				METHOD_NAME = "KickOutFromTrip";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, delMap);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseSetTrip(callServerResult);
						itripOP = iSet;
					} else {
						itripOP = 8;
					}

				} else {
					itripOP = httpStatusCode;
				}

			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				itripOP = 8;
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("delTrip", itripOP);
			message.setData(bundle);
			TripMemberList.this.loginHandler.sendMessage(message);
		}

	}

	/**
	 * Finds each LstResult element and lets analyzeSetTrip read its Result into iSet; the returned
	 * status is ignored.
	 */
	public void parseSetTrip(String msg) throws XmlPullParserException,
			IOException {
		InputStream inputStream = new ByteArrayInputStream(msg.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("LstResult")) {
					analyzeSetTrip(xmlPullParser);
				}
			}
		}
	}

	/**
	 * iSet is only written when a Result element is found. An empty Result gives null text,
	 * parseInt throws, and the calling Runnable reports its failure code.
	 */
	private int analyzeSetTrip(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					iSet = Integer.parseInt(parser.getText());
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstResult")) {
					// Returning at the LstResult end tag hands the parser back to parseSetTrip
					// positioned after that element.
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the members of every LstUserNest element, possibly none; as a side effect it sets
	 * iwebResult.
	 */
	public ArrayList<AccountInfo> parseFriend(String msg)
			throws XmlPullParserException, IOException {
		InputStream inputStream = new ByteArrayInputStream(msg.getBytes());
		ArrayList<AccountInfo> friendList = new ArrayList<AccountInfo>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("LstUserNest")) {
					analyzeFriendList(xmlPullParser, friendList);
				}
			}
		}
		return friendList;
	}

	/**
	 * Members are read only while iwebResult is 0, so a non-zero Result seen before LlstUser skips
	 * the whole list.
	 */
	private int analyzeFriendList(XmlPullParser parser,
			ArrayList<AccountInfo> listFriend) throws XmlPullParserException,
			IOException {

		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0 && parser.getName().equals("LlstUser")) {
					parser.next();
					analyzeFriendSubList(parser, listFriend);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstUserNest")) {
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Each LstWebUser becomes one AccountInfo; the row matching the logged-in user id is flagged
	 * as self.
	 */
	private int analyzeFriendSubList(XmlPullParser parser,
			ArrayList<AccountInfo> listFriend) throws XmlPullParserException,
			IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("LstWebUser")) {
					parser.next();
					AccountInfo friend = new AccountInfo();
					analyzeFriend(parser, friend);
					if (friend.getUserId() == loginInfo.getUserId()) {
						friend.setSelf(true);
					}
					listFriend.add(friend);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LlstUser")) {
					return 0;
				}

			}
		}
		return -1;
	}

	/**
	 * Copies the known child elements into friend and ignores others; IfFriend and IfAttention
	 * both set the same field, so whichever appears later wins.
	 */
	private int analyzeFriend(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("UserID")) {
					parser.next();
					friend.setUserId(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("OID")) {
					parser.next();
					friend.setInviteID(parser.getText());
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
				} else if (parser.getName().equals("TripCounts")) {
					parser.next();
					friend.setTripCount(parser.getText());
				} else if (parser.getName().equals("TravelCounts")) {
					parser.next();
					friend.setTravelCount(parser.getText());
				} else if (parser.getName().equals("IfFriend")) {
					parser.next();
					friend.setIfAttention(parser.getText());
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
				} else if (parser.getName().equals("Sex")) {
					parser.next();
					friend.setSex(parser.getText());
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstWebUser")) {
					return 0;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Created with the activity on the UI thread, so every worker result is handled there; the
	 * progress dialog is dismissed for each message.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (msg.getData().containsKey("isNetResult")) {
				int iNetResult = msg.getData().getInt("isNetResult");
				// 0 renders with the current flag, so a page fetched by "more" is appended rather
				// than reloaded.
				if (iNetResult == 0) {
					getDataForListview(flag);
				} else if(iNetResult > 0 && iNetResult < 4){
					String title = getResultToInfo(iNetResult);
					Toast.makeText(TripMemberList.this, title, Toast.LENGTH_SHORT).show();
					TripMemberList.this.finish();
				} else if (iNetResult == 4) {
					// After a failed page fetch the "more" button is shown again so the user can
					// retry.
					if (flag == 1) {
						progressBar.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						button.setVisibility(View.VISIBLE);
					}
					Toast.makeText(TripMemberList.this, R.string.attation_loading_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TripMemberList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.getData().containsKey("delTrip")) {
				int iDel = msg.getData().getInt("delTrip");
				// Success removes the member at delPosition, the index that was sent to the
				// server.
				if (iDel == 0) {
					data.remove(delPosition);
					adapter.notifyDataSetChanged();
					Toast.makeText(TripMemberList.this, R.string.tripcontent_kick_successful,
							Toast.LENGTH_SHORT).show();
				} else if (iDel > 0 && iDel < 4) {
					String title = getResultToInfo(iDel);
					Toast.makeText(TripMemberList.this, title, Toast.LENGTH_SHORT).show();
					TripMemberList.this.finish();
				} else if (iDel == 4) {
					Toast.makeText(TripMemberList.this, R.string.friendlist_loading_error, Toast.LENGTH_SHORT).show();
				} else if (iDel == 5) {
					Toast.makeText(TripMemberList.this, R.string.common_trip_not_create, Toast.LENGTH_SHORT).show();
				} else if (iDel == 6) {
					Toast.makeText(TripMemberList.this, R.string.tripcontent_kick_iscreate, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TripMemberList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.getData().containsKey("isInviteResult")) {
				int iInviteResult = msg.getData().getInt("isInviteResult");
				if (iInviteResult == 0) {
					Toast.makeText(TripMemberList.this, R.string.common_op_successful,
							Toast.LENGTH_SHORT).show();
					// Success writes "0" into the row's IfAttention and unfollow writes "1", so
					// the adapter redraws that row.
					data.get(attetionPosition).setIfAttention("0");
					adapter.notifyDataSetChanged();
				} else if(iInviteResult > 0 && iInviteResult < 4){
					String title = getResultToInfo(iInviteResult);
					Toast.makeText(TripMemberList.this, title, Toast.LENGTH_SHORT).show();
					TripMemberList.this.finish();
				} else if (iInviteResult == 4) {
					Toast.makeText(TripMemberList.this, R.string.attation_refrain, Toast.LENGTH_SHORT).show();
				} else if (iInviteResult == 5) {
					Toast.makeText(TripMemberList.this, R.string.attation_oneself, Toast.LENGTH_SHORT).show();
				} else if (iInviteResult == 7) {
					Toast.makeText(TripMemberList.this, R.string.common_op_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TripMemberList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.getData().containsKey("iCancel")) {
				int iCancel = msg.getData().getInt("iCancel");
				if (iCancel == 0) {
					Toast.makeText(TripMemberList.this, R.string.common_op_successful,
							Toast.LENGTH_SHORT).show();
					data.get(attetionPosition).setIfAttention("1");
					adapter.notifyDataSetChanged();
				} else if(iCancel > 0 && iCancel < 4){
					String title = getResultToInfo(iCancel);
					Toast.makeText(TripMemberList.this, title, Toast.LENGTH_SHORT).show();
					TripMemberList.this.finish();
				} else if (iCancel == 4) {
					Toast.makeText(TripMemberList.this, R.string.attation_refrain, Toast.LENGTH_SHORT).show();
				} else if (iCancel == 5) {
					Toast.makeText(TripMemberList.this, R.string.attation_cancel_oneself, Toast.LENGTH_SHORT)
							.show();
				} else if (iCancel == 7) {
					Toast.makeText(TripMemberList.this, R.string.common_op_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TripMemberList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Shared fetch for the first load and for paging: flag 2 fills data and flag 1 fills loadData,
	 * both on this worker thread.
	 */
	class LoginFailureHandler implements Runnable {
		public void run() {
			int iReturn;
			try {
				// Starts at 0, so a flag other than 1 or 2 reports success without parsing
				// anything.
				iReturn = 0;
				METHOD_NAME = "GetMemberList";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				if (flag == 2) {
					// Only body length is checked here, not the HTTP status; an empty body reports
					// 4.
					if (callServerResult.length() > 0) {
						data = parseFriend(callServerResult);
						iReturn = iwebResult;
					} else {
						iReturn = 4;
					}
				}
				if (flag == 1) {
					if (callServerResult.length() > 0) {
						loadData = parseFriend(callServerResult);
						iReturn = iwebResult;
					} else {
						iReturn = 4;
					}
				}
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
			Log.d(this.toString(), "uplaod");

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			TripMemberList.this.loginHandler.sendMessage(message);
		}
	}

}
