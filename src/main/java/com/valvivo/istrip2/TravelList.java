/*
 * Shows a paged list of travel notes. On start it fills the list from the local database cache, or
 * fetches the first page from a web service by POST when the cache is empty. Responses are XML,
 * and parseTravel hands them down a chain of pull-parser methods that builds Travel objects.
 * Requests run either on a plain thread running LoginFailureHandler, whose result code reaches
 * loginHandler on the UI thread, or in GetDataTask for pull-to-refresh. The shared fields map,
 * flag and threadFlag must be set before a request starts; getDataForListview then either rebinds
 * and re-caches the whole list or appends a fetched page.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.TravelListAdapter;
import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.MyDbAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TravelList extends BaseActivity {

	private TextView txtLoginName;
	private Button btnWriteTravel;
	private TripListView listTravel;
	/**
	 * Registered at the end of SetView and unregistered in onDestroy.
	 */
	private BroadSetInfo broad;
	private IntentFilter disFilter;
	/**
	 * Built in SetView and attached whenever an adapter is bound, so SetView has to run before any
	 * binding.
	 */
	private AdapterView.OnItemClickListener listerner;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private View.OnClickListener refreshListerner;

	private Button btnRefresh;
	private Button btnImageRefresh;
	/**
	 * Rows the adapter shows. Refresh replaces the whole list, and "more" appends to it. The item
	 * click listener indexes into it.
	 */
	private List<Travel> data;
	/**
	 * Page returned by the last "more" request; getDataForListview(1) appends it to data.
	 */
	private List<Travel> loadData;
	private TravelListAdapter adapter;
	
	/**
	 * Request parameters read by the background request code; SetParams overwrites every key
	 * before each request.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Set true once the "more" footer is attached and false when it is removed after an empty
	 * page. It stops a second footer being added and guards the footer widget updates in
	 * loginHandler.
	 */
	private boolean isLoading = false; // 是否处于加载中
	private LinearLayout layout;
	private ProgressBar progressBar;
	private TextView textView;
	private LinearLayout loadingLayout;
	private Button button;

	/**
	 * 1.点击更多下载 2.刷新数据
	 */
	private int flag = 2;
	/**
	 * 旅行游记id
	 */
	private long travelOid = 0;
	/**
	 * 旅行类型
	 */
	private long travelType = 0;

	/**
	 * Written by analyzeTravelList from the Result element and read after parseTravel returns. It
	 * is not reset before parsing, so an earlier value stays in effect until a Result element is
	 * read.
	 */
	private int iwebResult = 0;
	/**
	 * 1 while a request is running, 0 otherwise. Every entry point sets it before starting work
	 * and returns early or shows a message while it is 1. loginHandler or onPostExecute sets it
	 * back to 0.
	 */
	private int threadFlag = 0;

	public static final int ITEM0 = Menu.FIRST;
	public static final int ITEM1 = Menu.FIRST + 1;
	public static final int ITEM2 = Menu.FIRST + 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_list_layout);
		// LoginFailureHandler joins these as URL + "/" + METHOD_NAME to form the service address.
		URL = PreferencesUtil.WEBSERVERURL + "TravelServ.asmx";
		METHOD_NAME = "GetTravelInfo";
		// Must precede bindDataForCache, which uses listTravel and listerner that SetView assigns.
		SetView();
		bindDataForCache();
	}

	/**
	 * Binds the cached travel list if the cache has rows, otherwise starts a network refresh
	 * through BindData. The database adapter is closed in every case.
	 */
	public void bindDataForCache() {
		myadapter = new MyDbAdapter(this);
		try {
			myadapter.open();
			ArrayList<Travel> lstTravel = myadapter.GetTravelList();
			if (lstTravel.size() > 0) {
				// The "more" footer is only added when the cache holds at least a full page, e.g.
				// with pageSize 10, 10 cached rows get a footer and 7 do not.
				if (lstTravel.size() >= pageSize) {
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
					// Only the "more" button shows at first; the spinner and loading text replace
					// it while a page loads.
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button = new Button(this);
					button.setBackgroundColor(0);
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
					listTravel.addFooterView(loadingLayout, null, false);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Ignores taps while another request is in flight.
							if (threadFlag == 1) {
								return;
							}
							threadFlag = 1;
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
							flag = 1;
							// The next page request is anchored on the ID of the last item
							// currently shown.
							travelOid = data.get(data.size() - 1).getTravelID();
							adapter.notifyDataSetChanged();
							// Must run after flag and travelOid change so that the map sent by the
							// thread carries the new values.
							SetParams();
							Thread loginThread = new Thread(
									new LoginFailureHandler());
							loginThread.start();
						}
					});
				}
				try {
					// data now refers to the same list the cache returned.
					data = lstTravel;
					adapter = new TravelListAdapter(this, data, listTravel);
					listTravel.setAdapter(adapter);
					listTravel.setOnItemClickListener(listerner);
					listTravel.setDividerHeight(0);
				} catch (Exception ex) {
					Log.e("bindcache", String.valueOf(ex.getMessage()));
				}

			} else {
				BindData();
			}

		} catch (Exception ex) {
			Log.e("cache bind", String.valueOf(ex.getMessage()));
		} finally {
			myadapter.close();
		}

	}

	/**
	 * Copies the current login and paging state into map. The request code reads only map, so any
	 * change to flag or travelOid must be followed by this call before a request starts.
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("TravelOid", String.valueOf(travelOid));
		map.put("TravelType", String.valueOf(travelType));
		map.put("SendType", sendType);
	}

	/**
	 * Full refresh behind a progress dialog. When a request is already running, it only shows a
	 * "loading" message.
	 */
	public void BindData() {
		if (threadFlag == 1) {
			dialog(getText(R.string.common_data_isloading).toString());
		} else {
			// Tells LoginFailureHandler to replace data and loginHandler to rebind and re-cache
			// the list.
			flag = 2;
			proDialog = ProgressDialog.show(TravelList.this,
					getText(R.string.common_dialog_network).toString(), getText(
							R.string.common_dialog_waiting).toString(), true,
					true);
			SetParams();
			threadFlag = 1;
			Thread loginThread = new Thread(new LoginFailureHandler());
			loginThread.start();
		}

	}

	public void SetView() {
		txtLoginName = (TextView) findViewById(R.id.txtTravel);
		txtLoginName.setText(loginInfo.getNickName());

		listTravel = (TripListView) findViewById(R.id.travellist_listTravle);
		listTravel.setonRefreshListener(new TripListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Ends the list's refresh indicator at once when busy, so it does not wait for a
				// request that this gesture never started.
				if (threadFlag == 1) {
					listTravel.onRefreshComplete();
					return;
				}
				threadFlag = 1;
				flag = 2;
				SetParams();
				// GetDataTask ignores flag and always finishes through getDataForListview(2).
				new GetDataTask().execute();
			}
		});

		btnWriteTravel = (Button) findViewById(R.id.btnWrite);
		btnWriteTravel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(TravelList.this,
							TravelWrite.class);
					startActivity(intent);
				} catch (Exception ex) {
					dialog(ex.getMessage());
				}
			}
		});

		btnImageRefresh = (Button) findViewById(R.id.travellist_btn_Refresh);
		btnImageRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BindData();
			}
		});
		
		refreshListerner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindData();
			}
		};
		btnRefresh = (Button) findViewById(R.id.travellist_listview_refresh);
		btnRefresh.setOnClickListener(refreshListerner);

		listerner = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				if (position > 0) {
					Intent intent = new Intent(TravelList.this,
							TravelView.class);
					Bundle bundle = new Bundle();
					// List position is one ahead of the data index, e.g. position 3 opens
					// data.get(2).
					Travel sel = data.get(position - 1);
					bundle.putSerializable("travel", sel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
		broad = new BroadSetInfo();
		disFilter = new IntentFilter("com.valvivo.istrip.dataupdate");
		registerReceiver(broad, disFilter);
	}

	/**
	 * Returns false for every key without calling super, so the activity's own onKeyDown handling
	 * is not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * With 2 it attaches the "more" footer when needed, binds a fresh adapter over data and writes
	 * data to the cache. With 1 it appends loadData, or removes the footer when the page came back
	 * empty.
	 */
	public void getDataForListview(int flagResult) {
		if (flagResult == 2) {
			myadapter = new MyDbAdapter(this);
			try {
				// The !isLoading test keeps a refresh from adding a second footer when one is
				// already attached.
				if (data.size() >= pageSize && !isLoading) {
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
					button = new Button(this);
					button.setBackgroundColor(0);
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
					listTravel.addFooterView(loadingLayout, null, false);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (threadFlag == 1) {
								return;
							}
							threadFlag = 1;
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
							flag = 1;
							travelOid = data.get(data.size() - 1).getTravelID();
							adapter.notifyDataSetChanged();
							SetParams();
							Thread loginThread = new Thread(
									new LoginFailureHandler());
							loginThread.start();
						}
					});
				}
				adapter = new TravelListAdapter(this, data, listTravel);
				listTravel.setAdapter(adapter);
				listTravel.setOnItemClickListener(listerner);
				listTravel.setDividerHeight(0);
				myadapter.open();
				// InsertTravelCache takes an ArrayList while data is declared as a List, so the
				// rows are copied into one.
				ArrayList<Travel> arrayTravel = new ArrayList<Travel>();
				for (Travel travel : data) {
					arrayTravel.add(travel);
				}
				myadapter.InsertTravelCache(arrayTravel);
			} catch (Exception ex) {
				Log.e("travelistmatch", String.valueOf(ex.getMessage()));
			} finally {
				myadapter.close();
			}
		}
		// loadData stays null until a "more" request has parsed a response.
		if (flagResult == 1 && loadData != null) {
			for (Travel travel : loadData) {
				data.add(travel);
			}
			// An empty page means there is nothing further. The footer is removed and isLoading
			// cleared so a later refresh can attach it again.
			if (loadData.size() > 0) {
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					Log.e("bind date", String.valueOf(ex.getMessage()));
				}
			} else {
				listTravel.removeFooterView(loadingLayout);
				isLoading = false;
				Toast.makeText(this, getText(R.string.common_is_last_data),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Scans the whole document for LstTravelNest elements. Each one is handed to
	 * analyzeTravelList, which adds into the same list. With no such element, it returns an empty
	 * list and iwebResult is left unchanged.
	 */
	public ArrayList<Travel> parseTravel(String msg)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		ArrayList<Travel> travelList = new ArrayList<Travel>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstTravelNest")) {
				analyzeTravelList(xmlPullParser, travelList);
			}
			eventType = xmlPullParser.next();
		}
		return travelList;
	}

	/**
	 * Consumes events up to the matching LstTravelNest end tag and returns 0, or -1 if the
	 * document ends first. MdlTravel is only read while iwebResult is 0, so a Result element must
	 * come before it to take effect for this response.
	 */
	private int analyzeTravelList(XmlPullParser parser,
			ArrayList<Travel> listTravel) throws XmlPullParserException,
			IOException {
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					// Moves onto the text event to read the number. An empty or non-numeric Result
					// throws, and both request paths turn that into result 4.
					eventType = parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0
						&& parser.getName().equals("MdlTravel")) {
					eventType = parser.next();
					analyzeTravelSubList(parser, listTravel);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravelNest")) {
				return 0;
			}
			eventType = parser.next();
		}
		return -1;
	}

	/**
	 * Each LstTravel start tag yields a new Travel, filled by analyzeTravel and appended. Returns
	 * 0 at the MdlTravel end tag.
	 */
	private int analyzeTravelSubList(XmlPullParser parser,
			ArrayList<Travel> listTravel) throws XmlPullParserException,
			IOException {
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("LstTravel")) {
				eventType = parser.next();
				Travel travel = new Travel();
				analyzeTravel(parser, travel);
				listTravel.add(travel);
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("MdlTravel")) {
				return 0;
			}
			eventType = parser.next();
		}
		return -1;
	}

	/**
	 * Maps each child element to a Travel setter by tag name and skips unknown tags. Returns 0 at
	 * the LstTravel end tag. Non-numeric or empty ID fields make Long.parseLong throw, which
	 * aborts the whole parse.
	 */
	private int analyzeTravel(XmlPullParser parser, Travel travel)
			throws XmlPullParserException, IOException {
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("TravelID")) {
					eventType = parser.next();
					travel.setTravelID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("CreateUserID")) {
					eventType = parser.next();
					travel.setCreateUserID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("CreateUserNickName")) {
					eventType = parser.next();
					travel.setCreatNickName(parser.getText());
				} else if (parser.getName().equals("UserImgUrl")) {
					eventType = parser.next();
					travel.setUserImgUrl(parser.getText());
				} else if (parser.getName().equals("CreateTime")) {
					eventType = parser.next();
					travel.setCreatTime(EncryptUtil
							.StringToDate(parser.getText()));
				} else if (parser.getName().equals("Content")) {
					eventType = parser.next();
					travel.setContent(parser.getText());
				} else if (parser.getName().equals("MapX")) {
					eventType = parser.next();
					travel.setMapX(parser.getText());
				} else if (parser.getName().equals("MapY")) {
					eventType = parser.next();
					travel.setMapY(parser.getText());
				} else if (parser.getName().equals("TripID")) {
					eventType = parser.next();
					travel.setTripID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("TripName")) {
					eventType = parser.next();
					travel.setTripName(parser.getText());
				} else if (parser.getName().equals("CityName")) {
					eventType = parser.next();
					travel.setCityName(parser.getText());
				} else if (parser.getName().equals("Address")) {
					eventType = parser.next();
					String strAddress = parser.getText();
					// An empty element gives null text, which is stored unchanged and not passed
					// to RexAddress.
					if (strAddress != null && strAddress.length() > 0) {
						strAddress = EncryptUtil.RexAddress(strAddress);
					}
					travel.setAddress(strAddress);
				} else if (parser.getName().equals("SendType")) {
					eventType = parser.next();
					// Stores the sender type wrapped between two string resources.
					travel.setSendType(getText(R.string.common_from_beging)
							+ parser.getText()
							+ getText(R.string.common_from_end));
				} else if (parser.getName().equals("IfPicture")) {
					eventType = parser.next();
					// parseBoolean yields true only for "true" ignoring case; null or any other
					// text gives false.
					travel.setHasImag(Boolean.parseBoolean(parser.getText()));
				} else if (parser.getName().equals("PictureUrl")) {
					eventType = parser.next();
					travel.setPhotoUrl(parser.getText());
				} else if (parser.getName().equals("Comments")) {
					eventType = parser.next();
					travel.setComments(parser.getText());
				} else if (parser.getName().equals("SmallPictureUrl")) {
					eventType = parser.next();
					travel.setSmallPhotoUrl(parser.getText());
				} else if (parser.getName().equals("ShareTypeCode")) {
					eventType = parser.next();
					travel.setShareType(parser.getText());
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravel")) {
				return 0;
			}
			eventType = parser.next();
		}
		return -1;
	}

	/**
	 * Posts the outcome to loginHandler under the key "isNetResult". The code is 0 or the server
	 * Result on success, the HTTP status when it is not 200, 5 for an empty body on refresh, and 4
	 * for an empty body on "more" or any exception.
	 */
	class LoginFailureHandler implements Runnable {
		@Override
		public void run() {
			int myResult = 0;
			try {
				threadFlag = 1;
				String SERVICE_URL = URL + "/" + METHOD_NAME;
				// POST方式提交
				httpPostServer(SERVICE_URL, map);
				if (flag == 2) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							ArrayList<Travel> lstResult = parseTravel(callServerResult);
							myResult = iwebResult;
							if (myResult == 0) {
								// On a non-zero Result the previous list stays in place.
								data = lstResult;
							}
						} else {
							myResult = 5;
						}
					} else {
						myResult = httpStatusCode;
					}

				}
				if (flag == 1) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							loadData = parseTravel(callServerResult);
							myResult = iwebResult;
						} else {
							myResult = 4;
						}
					} else {
						myResult = httpStatusCode;
					}
				}
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				myResult = 4;
			}
			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", myResult);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Created together with the activity on the main thread, so handleMessage runs there and may
	 * touch views. Code 0 rebinds the list, 1 to 3 show getResultToInfo text, and 5 shows the list
	 * error. Anything else, such as 4 or an HTTP status, shows the network error.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			iResult = msg.getData().getInt("isNetResult");
			threadFlag = 0;
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// After a "more" request, the footer switches back from spinner to button, whatever
			// the result.
			if (flag == 1) {
				if (isLoading) {
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
				}
			}
			if (iResult == 0) {
				getDataForListview(flag);
			} else if (iResult > 0 && iResult < 4) {
				String title = getResultToInfo(iResult);
				Toast.makeText(TravelList.this, title, Toast.LENGTH_SHORT)
						.show();
			} else if (iResult == 5) {
				Toast.makeText(TravelList.this, R.string.travellist_error,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TravelList.this, R.string.common_net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Pull-to-refresh request, posted to the GetTravelInfo method. It returns 4 on any exception,
	 * the HTTP status when the body is empty or the status is not 200, or else the server Result.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<Travel> newData;

		@Override
		protected Integer doInBackground(Void... params) {
			int iReturn = 4;
			try {
				String SERVICE_URL = new StringBuilder(String.valueOf(URL))
						.append("/").append("GetTravelInfo").toString();
				httpPostServer(SERVICE_URL, map);

				// A 200 reply with an empty body returns 200, which onPostExecute treats like any
				// other failure.
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseTravel(callServerResult);
					iReturn = iwebResult;
				} else {
					iReturn = httpStatusCode;
				}
			} catch (InterruptedException ex) {
				iReturn = 4;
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
			// The refresh indicator always ends, and only result 0 replaces data and rebinds. No
			// message is shown for failures.
			listTravel.onRefreshComplete();
			threadFlag = 0;
			if (result == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// broad is created in SetView, so it is only unregistered once it has been registered.
		if (broad != null)
			unregisterReceiver(broad);
		super.onDestroy();
	}

	/**
	 * On the data-update broadcast it runs initData and then shows the login nickname again.
	 */
	public class BroadSetInfo extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
			txtLoginName.setText(loginInfo.getNickName());
		}
	}

}
