/*
 * Displays the trips of one user, fetched by posting the stored login, the target user id, a mode
 * flag, a page size and the last trip id to a web service, then reading its XML reply with a pull
 * parser. The first load and each "more" page run on a plain thread, LoginFailureHandler, which
 * stores the parsed list in data or loadData and sends a status code to loginHandler on the UI
 * thread. Pull-to-refresh goes through GetDataTask instead. The shared field flag (2 refresh, 1
 * more) must be set before SetParams copies it into map, and the worker and handler read it again
 * to decide where results go. getDataForListview then rebuilds the adapter or appends a page,
 * adding a "more" footer when a full page arrived.
 */
package com.valvivo.istrip2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.TripListAdapter;
import com.valvivo.istrip2.model.Trip;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.IstripFinishReceiver;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripListByUserID extends BaseActivity {

	/**
	 * Trips the adapter shows; replaced on refresh and grown by load-more, and other screens
	 * receive items from it by index.
	 */
	private List<Trip> data;
	/**
	 * Request parameters reused by every call; SetParams overwrites all six keys each time.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private int flag = 2;// 2:表示刷新,1:表示加载更多
	/**
	 * OID of the last trip shown, sent as TripOid; 0 for a fresh load, set to the last item's OID
	 * before a load-more.
	 */
	private long tripOid = 0;
	private int tripPageSize = 10;
	/**
	 * Result value from the most recently parsed reply; analyzeTripList reads MdlTrip entries only
	 * while it is 0, and GetDataTask returns it as its status.
	 */
	private int iwebResult = 0;
	/**
	 * Page fetched by load-more, appended to data by getDataForListview(1).
	 */
	private List<Trip> loadData;
	private Button btnRefresh;
	private TripListView listTrip;
	private Button btnNewTrip;
	private TripListAdapter adapter;
	private android.widget.AdapterView.OnItemClickListener listerner;
	private TextView txtNickName;
	private TextView txtTripName;
	private int selectIndex = 0;
	private String userNickName;
	private String userOID;
	private LinearLayout layout;
	private ProgressBar progressBar;
	private TextView textView;
	private Button button;
	/**
	 * True while the loading footer is attached, so later refreshes don't add a second footer;
	 * cleared when the footer is removed.
	 */
	private boolean isLoading = false;
	/**
	 * True from a "more" click until loginHandler runs; while set, pull-to-refresh ends at once so
	 * it cannot change flag and map during that request.
	 */
	private boolean loadingMore = false;
	private LinearLayout loadingLayout;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private IstripFinishReceiver receiver;

	/**
	 * Runs on the UI thread with the status from LoginFailureHandler: 0 fills the list for the
	 * current flag, 4 shows the loading-error toast, any other value the network-error toast.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			iResult = msg.getData().getInt("isNetResult");
			if (proDialog != null)
				proDialog.dismiss();
			loadingMore = false;
			// A failed load-more hides the spinner and brings back the "more" button so the user
			// can try again; button is null until a footer has been built.
			if (iResult != 0 && flag == 1 && button != null) {
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
			}
			if (iResult == 0) {
				getDataForListview(flag);
			} else if (iResult == 4) {
				Toast.makeText(TripListByUserID.this,
						R.string.tripllist_loading_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(TripListByUserID.this, R.string.common_net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_list_byuserid_layout);
		// URL and METHOD_NAME are inherited; every request here posts to URL + "/" + METHOD_NAME.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		METHOD_NAME = "GetTripInfoByUserID";
		this.SetView();
		this.bindData();
		insertCache(this);
	}
	
	/**
	 * Reads nickName and userID from the extras; only when userID is present does it show the
	 * progress dialog and start the first fetch with flag 2, otherwise the list stays empty.
	 */
	public void bindData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			if(bundle.containsKey("nickName")){
				userNickName = bundle.getString("nickName");
				txtNickName.setText(userNickName);
			}
			if(bundle.containsKey("userID")){
				userOID = bundle.getString("userID");
				proDialog = ProgressDialog.show(this, getText(R.string.common_dialog_network).toString(), getText(R.string.common_dialog_waiting).toString(), true, true);
				flag = 2;
				this.SetParams();
				// The network call runs off the main thread; its outcome comes back only through
				// loginHandler.
				Thread loginThread = new Thread(new LoginFailureHandler());
				loginThread.start();
			}
		}
	}

	public void SetView() {
		txtNickName = (TextView) findViewById(R.id.triplist_txt_nicname);
		listTrip = (TripListView) findViewById(R.id.triplist_listtrip);
		listTrip.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				// A load-more is in flight, so the refresh is dropped and only the header
				// animation is ended.
				if (loadingMore) {
					listTrip.onRefreshComplete();
					return;
				}
				flag = 2;
				SetParams();
				// GetDataTask posts the rebuilt map and replaces the list only when its status is
				// 0.
				new GetDataTask().execute();
			}
		});
		btnRefresh = (Button) findViewById(R.id.triplist_btn_refresh);
		btnRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Finishes every non-null activity held in PreferencesUtil.activityList, empties
				// that list, then closes this screen too.
				for (int i = 0; i < PreferencesUtil.activityList.size(); i++) {
					if (null != PreferencesUtil.activityList.get(i)) {
						PreferencesUtil.activityList.get(i).finish();
					}
				}				
				PreferencesUtil.activityList.clear();
				TripListByUserID.this.finish();
			}
		});
		btnNewTrip = (Button) findViewById(R.id.triplist_write_trip);
		btnNewTrip.setOnClickListener(new  OnClickListener() {
			public void onClick(View v) {
				TripListByUserID.this.finish();
			}
		});
		listerner = new android.widget.AdapterView.OnItemClickListener(){		
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is skipped and later positions are shifted down by one, so tapping
				// position 3 opens data.get(2).
				if(arg2 > 0){
					Intent intent = new Intent(TripListByUserID.this, TripContent.class);
					Bundle bundle = new Bundle();
					Trip trip = data.get(arg2 - 1);
					bundle.putSerializable("trip", trip);
					intent.putExtras(bundle);
					TripListByUserID.this.startActivity(intent);
				}				
			}
		};		
	}

	/**
	 * Shows a title-less dialog whose travel and content buttons open TripView or TripContent for
	 * data.get(selectIndex), and whose cancel button just closes it.
	 */
	public void showOptDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.trip_list_dialog_layout);
		dialog.show();

		Button btnTravel = (Button) dialog
				.findViewById(R.id.trip_list_dialog_btn_travel);
		btnTravel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TripListByUserID.this,
						TripView.class);
				Bundle bundle = new Bundle();
				Trip trip = data.get(selectIndex);
				bundle.putSerializable("trip", trip);
				intent.putExtras(bundle);
				TripListByUserID.this.startActivity(intent);
				dialog.dismiss();
			}
		});

		Button btnContent = (Button) dialog
				.findViewById(R.id.trip_list_dialog_btn_content);
		btnContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TripListByUserID.this,
						TripContent.class);
				Bundle bundle = new Bundle();
				Trip trip = data.get(selectIndex);
				bundle.putSerializable("trip", trip);
				intent.putExtras(bundle);
				TripListByUserID.this.startActivity(intent);
				dialog.dismiss();
			}
		});

		Button btnCancel = (Button) dialog
				.findViewById(R.id.trip_list_dialog_btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts the current map, then parses the reply into data when flag is 2 or loadData when flag
	 * is 1; an empty reply or any exception yields status 4, and a status message is sent to
	 * loginHandler in every case.
	 */
	class LoginFailureHandler implements Runnable {
		public void run() {
			int iReturn = 0;
			try {
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				if (flag == 2) {
					// callServerResult is inherited and holds the body filled in by
					// httpPostServer.
					if (callServerResult.length() > 0) {
						data = parseTrip(callServerResult);
					} else {
						iReturn = 4;
					}
				}
				if (flag == 1) {
					if (callServerResult.length() > 0) {
						loadData = parseTrip(callServerResult);
					} else {
						iReturn = 4;
					}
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
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Copies the current flag, tripOid and userOID plus the credentials from loginInfo into map,
	 * so those fields must be set before each call.
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(tripPageSize));
		map.put("TripOid", String.valueOf(tripOid));
		map.put("strUserID", userOID);
	}

	/**
	 * Opens TripView for data.get(position); position indexes data directly, with no header
	 * offset.
	 */
	public void getTravelByTripID(int position) {
		Intent intent = new Intent(this, TripView.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", data.get(position));
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	public void getCommentsByTrip(int position) {
		Intent intent = new Intent(this, TripCommentList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", data.get(position));
		intent.putExtras(bundle);
		TripListByUserID.this.startActivity(intent);
	}

	public void getMemberByTrip(int position) {
		Intent intent = new Intent(this, TripMemberList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", data.get(position));
		intent.putExtras(bundle);
		TripListByUserID.this.startActivity(intent);
	}

	/**
	 * Mode 2 builds a new adapter over data and, when a full page arrived, a footer with a hidden
	 * spinner and label plus a "more" button; mode 1 appends loadData, or on an empty page removes
	 * the footer and shows the last-data toast.
	 */
	public void getDataForListview(int flagResult) {

		// 填充数据
		if (flagResult == 2) {
			// 为列表底部添加额外的view
			try {
				if (data.size() > 0) {
					// With a page size of 10, a reply of 10 trips adds the footer while 7 trips
					// add none.
					if (data.size() >= tripPageSize && isLoading == false) {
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
						progressBar.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						button = new Button(this);// 动态添加按钮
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
						// Added as not selectable, so taps on the footer don't reach the item
						// click listener.
						listTrip.addFooterView(loadingLayout, null, false);

						button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// 获取最后条的id
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
								flag = 1;
								loadingMore = true;
								// The next page is anchored to the OID of the last loaded trip,
								// which SetParams then sends as TripOid.
								tripOid = data.get(data.size() - 1).getTripOID();
								adapter.notifyDataSetChanged();
								SetParams();
								Thread loginThread = new Thread(
										new LoginFailureHandler());
								loginThread.start();
							}
						});
					}
				}
				// A fresh adapter is attached on each refresh, which also resets the item click
				// listener and list styling.
				adapter = new TripListAdapter(this, data, listTrip, false);
				listTrip.setAdapter(adapter);				
				listTrip.setOnItemClickListener(listerner);
				listTrip.setCacheColorHint(0);
				listTrip.setDividerHeight(0);
			} catch (Exception e) {
				Log.e("trip bind", String.valueOf(e.getMessage()));
			}
		}
		if (flagResult == 1) {
			// A null or empty page is taken as the end: the footer is removed and isLoading reset
			// so a later refresh can add it again.
			if (loadData != null && loadData.size() > 0) {
				for (Trip trip : loadData) {
					data.add(trip);
				}
				// 更新数据
				try {
					adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Log.e("bind date", String.valueOf(e.getMessage()));
				}
			} else {
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				listTrip.removeFooterView(loadingLayout);
				isLoading = false;
				Toast.makeText(this,
						getText(R.string.common_is_last_data), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Scans the reply for each LstTripNest start tag and hands the parser to analyzeTripList,
	 * collecting every trip into one list; a reply with no such tag gives an empty list.
	 */
	public ArrayList<Trip> parseTrip(String msg)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		ArrayList<Trip> tripList = new ArrayList<Trip>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// 设置是否支持XML命名空间
		factory.setNamespaceAware(true);
		// 创建一个pull解析器的对象
		XmlPullParser xmlPullParser = factory.newPullParser();
		// 设置编码类型
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstTripNest")) {
				analyzeTripList(xmlPullParser, tripList);
			}
		}
		return tripList;
	}

	/**
	 * Walks until the matching LstTripNest end tag, returning 0 there or -1 if the document ends
	 * first; a Result element sets iwebResult and gates whether later MdlTrip elements are read.
	 */
	private int analyzeTripList(XmlPullParser parser,
			ArrayList<Trip> listTrip) throws XmlPullParserException,
			IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					// Steps from the start tag to its text event so getText returns the element's
					// content.
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0
						&& parser.getName().equals("MdlTrip")) {
					parser.next();
					analyzeTripSubList(parser, listTrip);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTripNest")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Each LstTrip start tag becomes a new Trip filled by analyzeTrip and appended; returns 0 at
	 * the MdlTrip end tag.
	 */
	private int analyzeTripSubList(XmlPullParser parser,
			ArrayList<Trip> listTrip) throws XmlPullParserException,
			IOException {

		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("LstTrip")) {
				parser.next();
				Trip trip = new Trip();
				analyzeTrip(parser, trip);
				listTrip.add(trip);
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("MdlTrip")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Copies each known child element's text into the matching Trip setter until the LstTrip end
	 * tag; unknown tags are passed over, and each branch advances one event to reach the text.
	 */
	private int analyzeTrip(XmlPullParser parser, Trip trip)
			throws XmlPullParserException, IOException {

		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("OID")) {
					parser.next();
					trip.setTripOID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("TITLE")) {
					parser.next();
					trip.setTripName(parser.getText());
				} else if (parser.getName().equals("PICTUREURL1")) {
					parser.next();
					trip.setUrl1(parser.getText());
				} else if (parser.getName().equals("PICTUREURL2")) {
					parser.next();
					trip.setUrl2(parser.getText());
				} else if (parser.getName().equals("UserImgUrl")) {
					parser.next();
					trip.setUserImgUrl(parser.getText());
				} else if (parser.getName().equals("STARTIME")) {
					parser.next();
					// Start and end times keep both the raw string and a Date from
					// StringToDateForTrip, while CREATETIME keeps only the Date from StringToDate.
					trip.setStrStartTime(parser.getText());
					Date startDate = EncryptUtil.StringToDateForTrip(trip
							.getStrStartTime());
					trip.setStartTime(startDate);
				} else if (parser.getName().equals("ENDTIME")) {
					parser.next();
					trip.setStrEndTime(parser.getText());
					Date endDate = EncryptUtil.StringToDateForTrip(trip
							.getStrEndTime());
					trip.setEndTime(endDate);
				} else if (parser.getName().equals("DEPARTURENAME")) {
					parser.next();
					trip.setDeparture(parser.getText());
				} else if (parser.getName().equals("DESTINATION")) {
					parser.next();
					trip.setDestination(parser.getText());
				} else if (parser.getName().equals("SHARETYPECODE")) {
					parser.next();
					trip.setShareType(parser.getText());
				} else if (parser.getName().equals("SENDTYPECODE")) {
					parser.next();
					trip.setSendType(parser.getText());
				} else if (parser.getName().equals("CREATEUSER")) {
					parser.next();
					trip.setCreatUserID(parser.getText());
				} else if (parser.getName().equals("USERNICKNAME")) {
					parser.next();
					trip.setUserNickName(parser.getText());
				} else if (parser.getName().equals("CREATETIME")) {
					parser.next();
					String strCreateTime = parser.getText();
					Date createTime = EncryptUtil.StringToDate(strCreateTime);
					trip.setCreateTime(createTime);
				} else if (parser.getName().equals("COMMENTS")) {
					parser.next();
					trip.setComments(parser.getText());
				} else if (parser.getName().equals("TRAVELCOUNT")) {
					parser.next();
					trip.setTravelCounts(parser.getText());
				} else if (parser.getName().equals("PLANCOUNT")) {
					parser.next();
					trip.setPlanCounts(parser.getText());
				} else if (parser.getName().equals("ISDEFAULT")) {
					parser.next();
					String iDefault = parser.getText();
					boolean bDefault = false;
					// "0" maps to true and any other value to false.
					if (iDefault.equals("0")) {
						bDefault = true;
					}
					trip.setDefault(bDefault);
				} else if (parser.getName().equals("MEMBERCOUNT")) {
					parser.next();
					trip.setMemberCount(parser.getText());
				} else if (parser.getName().equals("IFCLOSEED")) {
					parser.next();
					trip.setIsClose(parser.getText());
				} else if (parser.getName().equals("INVITECOUNT")) {
					parser.next();
					trip.setInviteCount(parser.getText());
				} else if (parser.getName().equals("LIMITCOUNT")) {
					parser.next();
					trip.setLimitCount(parser.getText());
				} else if (parser.getName().equals("REMARK")) {
					parser.next();
					trip.setRemark(parser.getText());
				} else if (parser.getName().equals("IFJOIN")) {
					parser.next();
					trip.setIfMember(parser.getText());
				} else if (parser.getName().equals("NOTICECOUNT")) {
					parser.next();
					trip.setPlacardCount(parser.getText());
				} else if (parser.getName().equals("IfImage")) {
					parser.next();
					String imgCount = parser.getText();
					// For an empty element such as <IfImage/> the next event is the end tag, whose
					// getText is null, so the count becomes 0; otherwise the text is parsed as an
					// integer.
					if (imgCount != null){
						trip.setImageCount(Integer.valueOf(imgCount));
					} else {
						trip.setImageCount(0);
					}					
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTrip")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Refresh fetch for pull-to-refresh: the background step returns a status, and onPostExecute
	 * always ends the refresh animation but swaps in the new list only on status 0.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<Trip> newData;

		@Override
		protected Integer doInBackground(Void... params) {

			int iReturn = 4;
			try {
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// Success needs a non-empty body and HTTP 200; the status is then the service's
				// Result value.
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseTrip(callServerResult);
					iReturn = iwebResult;
				}else {
					// Returns the HTTP code itself: a 500 leaves the list unchanged, and so does a
					// 200 with an empty body, since 200 is not 0.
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
			listTrip.onRefreshComplete();
			if (result == 0) {
				// The parsed page replaces data, and mode 2 rebuilds the adapter and footer over
				// it.
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onStart() {
		// Listens for the "com.valvivo.action.finish" broadcast only between onStart and onStop,
		// where it is unregistered.
		receiver = new IstripFinishReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvivo.action.finish");
		registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}
}
