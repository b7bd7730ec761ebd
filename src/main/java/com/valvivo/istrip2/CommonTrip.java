/*
 * Shows trips tied to one trip ID and pages through them in steps of ten. onCreate points the
 * inherited URL and METHOD_NAME at the trip service, wires the views, and, when the launching
 * intent carries a tripID, fills the shared map and starts LoginFailureHandler on a worker thread.
 * That runnable posts the map, parses the XML reply into data (flag 2) or loadData (flag 1), and
 * sends a result code to loginHandler, which binds the list through getDataForListview on success.
 * The flag field must be set and SetParams called before each request, because the worker thread
 * reads both.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.istrip2.adapter.CommondTripAdapter;
import com.valvivo.istrip2.model.Trip;
import com.valvivo.istrip2.util.EncryptUtil;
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

public class CommonTrip extends BaseActivity {
	private TextView txtTripName = null;
	private CommondTripAdapter adapter;

	private ListView listTrip;
	private String tripOID;
	/**
	 * List the adapter displays: replaced on each refresh (flag 2) and grown in place on each
	 * extra page.
	 */
	private List<Trip> data;
	/**
	 * Only the trips from the latest "more" request, copied into data by getDataForListview.
	 */
	private List<Trip> loadData;
	private Button btnHome, btnNewTrip;

	private String userNickName;
	private TextView txtNickName;
	private AdapterView.OnItemClickListener listerner;
	/**
	 * Request parameters reused for every call; SetParams overwrites the same keys, so it must run
	 * after flag and sameTripID change.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	// 调用参数
	private int flag = 2; // 2:列表刷新，1：加载更多
	private int opFlag = 0; // 传给列表适配器的显示模式
	private Button button;
	private LinearLayout layout, loadingLayout;
	/**
	 * OID of the last trip already shown, sent as TripOidForPage; it stays 0 for the first page.
	 */
	private long sameTripID = 0; // 翻页使用
	/**
	 * Also the threshold for offering more: a first reply of 10 trips adds the footer, a reply of
	 * 7 does not.
	 */
	private int tripPageSize = 10; // 每页显示的大小
	private ProgressBar progressBar;
	private TextView textView;

	// 返回Webservice结果
	private int iwebResult = 0;
	/**
	 * True while the "more" footer is attached, so a later refresh cannot add a second footer;
	 * reset only when a page comes back empty.
	 */
	private boolean isLoading = false;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.same_trip_layout);
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		METHOD_NAME = "GetSameTripInfoByTripID";
		// SetView has to run first, because the reply handler uses listTrip and listerner.
		SetView();
		bindData();
		insertCache(this);
	}

	public void bindData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras or a tripID no request is made and the list stays empty.
		if (bundle != null) {

			if (bundle.containsKey("nickName")) {
				userNickName = bundle.getString("nickName");
			}
			if (bundle.containsKey("tripID")) {
				tripOID = bundle.getString("tripID");
				proDialog = ProgressDialog.show(CommonTrip.this, getText(
						R.string.common_dialog_network).toString(), getText(
						R.string.common_dialog_waiting).toString(), true, true);
				// Flag 2 makes the worker store the reply in data and the binder rebuild the
				// adapter.
				flag = 2;
				SetParams();
				Thread loginThread = new Thread(new LoginFailureHandler());
				loginThread.start();
			}
		}
	}

	public void SetView() {
		listTrip = (ListView) findViewById(R.id.same_trip_listview);
		listTrip.setDividerHeight(0);
		btnHome = (Button) findViewById(R.id.travellist_btn_Refresh);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Home finishes every activity recorded in the shared list, then clears it and
				// closes this one.
				for (int i = 0; i < PreferencesUtil.activityList.size(); i++) {
					if (null != PreferencesUtil.activityList.get(i)) {
						PreferencesUtil.activityList.get(i).finish();
					}
				}
				PreferencesUtil.activityList.clear();
				finish();
			}
		});

		btnNewTrip = (Button) findViewById(R.id.btnWrite);
		btnNewTrip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listerner = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CommonTrip.this, PersonalInformation.class);
				Bundle bundle = new Bundle();
				// The footer is added as not selectable, so positions here always index into data.
				Trip trip = data.get(position);
				bundle.putString("userID", trip.getCreatUserID());
				bundle.putString("userImgUrl", trip.getUserImgUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
	}

	/**
	 * Credentials come from the inherited loginInfo; the page size and paging OID are sent as
	 * strings.
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(tripPageSize));
		map.put("TripOid", String.valueOf(tripOID));
		map.put("TripType", "0");
		map.put("TripOidForPage", String.valueOf(sameTripID));
	}

	public void getDataForListview() {

		// 刷新的时候用
		if (flag == 2) {
			try {
				if (data.size() > 0) {
					// The footer is offered only when the first reply filled a whole page and no
					// footer exists yet.
					if (data.size() >= tripPageSize && isLoading == false) {
						isLoading = true;
						layout = new LinearLayout(this);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						layout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.bgground_refresh));

						progressBar = new ProgressBar(this);
						progressBar.setPadding(250, 0, 0, 0);
						layout.addView(progressBar, WClayoutParams);
						textView = new TextView(this);
						textView.setText(getText(R.string.common_listview_loading));
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						layout.addView(textView, FFlayoutParams);
						// Progress bar and text start hidden; the button shows until it is
						// clicked.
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
						// Added with isSelectable false so the footer does not fire the item click
						// listener.
						listTrip.addFooterView(loadingLayout, null, false);

						button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
								// Switches to paging mode: with 10 trips shown, the last one's OID
								// becomes TripOidForPage for the next request.
								flag = 1;
								sameTripID = data.get(data.size() - 1)
										.getTripOID();

								adapter.notifyDataSetChanged();
								// Rebuilds the map after flag and sameTripID change, before the
								// worker thread reads it.
								SetParams();

								Thread loginThread = new Thread(
										new LoginFailureHandler());
								loginThread.start();
							}
						});
					}
				} else {
					// An empty first reply only shows a message; the adapter is still bound to the
					// empty list.
					Toast.makeText(this, getText(R.string.same_trip_no_data),
							Toast.LENGTH_SHORT).show();
				}
				
				// A new adapter over the current data list on each refresh; paging later appends
				// to that same list.
				adapter = new CommondTripAdapter(this, data, listTrip, opFlag);
				listTrip.setAdapter(adapter);
				listTrip.setOnItemClickListener(listerner);
				listTrip.setCacheColorHint(0);
				listTrip.setDividerHeight(0);
			} catch (Exception e) {
				Log.e("trip bind", String.valueOf(e.getMessage()));
			}
		}

		// 翻页刷新
		if (flag == 1) {
			// A non-empty page is appended and the button shown again for the next page.
			if (loadData != null && loadData.size() > 0) {
				for (Trip trip : loadData) {
					data.add(trip);
				}
				
				try {
					adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Log.e("bind date", String.valueOf(e.getMessage()));
				}

			} else {
				// An empty page means there are no more trips: the footer is removed, and
				// isLoading cleared so a later refresh can add it again.
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				listTrip.removeFooterView(loadingLayout);
				isLoading = false;
				Toast.makeText(this, getText(R.string.common_is_last_data),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * 解析服务器返回的xml
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public ArrayList<Trip> parseTrip(String msg) throws XmlPullParserException,
			IOException {
		// Wraps the whole reply string in a stream so the pull parser can read it from memory.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		ArrayList<Trip> tripList = new ArrayList<Trip>();

		// 由XmlPullParserFactory创建一个XmlPullParser实例
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		// 设置输入流 并指明编码方式
		xmlPullParser.setInput(is, "UTF-8");

		// 不断地解析接下来的元素，遇到LstTripNest开始标签则解析行程列表
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			// Each LstTripNest start tag hands the parser to analyzeTripList, which reads up to
			// the matching end tag.
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstTripNest")) {
				analyzeTripList(xmlPullParser, tripList);

			}
		}
		return tripList;
	}

	/**
	 * 分析行程列表
	 * 
	 * @param parser
	 * @param listTrip
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeTripList(XmlPullParser parser,
			ArrayList<Trip> listTrip) throws XmlPullParserException, IOException {
		// Returns 0 when the closing LstTripNest tag is reached, or -1 if the document ends first.
		int iResult = -1;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					// Steps from the start tag to its text; a non-numeric or empty Result throws,
					// and run() turns that into code 4.
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
					continue;
				}

				// Trips are read only once a zero Result has been seen, so Result must come before
				// MdlTrip; iwebResult is a field and keeps the previous reply's value until a
				// Result element overwrites it.
				if (iwebResult == 0
						&& parser.getName().equals("MdlTrip")) {
					parser.next();
					analyzeTripSubList(parser, listTrip);
					continue;
				}
			}

			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTripNest")) {
				iResult = 0;
				break;
			}
		}
		return iResult;
	}

	private int analyzeTripSubList(XmlPullParser parser,
			ArrayList<Trip> listTrip) throws XmlPullParserException, IOException {

		// Collects one Trip per LstTrip element until the closing MdlTrip tag; returns -1 if the
		// document ends first.
		int iResult = -1;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			// 当前为开始标签
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("LstTrip")) {
				// Moves past the LstTrip start tag so analyzeTrip starts inside the element.
				parser.next();
				Trip trip = new Trip();
				analyzeTrip(parser, trip);
				listTrip.add(trip);
				continue;
			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("MdlTrip")) {
				iResult = 0;
				break;
			}

		}
		return iResult;
	}

	/**
	 * 解析Trip
	 * 
	 * @param parser
	 * @param trip
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeTrip(XmlPullParser parser, Trip trip)
			throws XmlPullParserException, IOException {
		// Fills trip from the known child elements until the closing LstTrip tag; unknown elements
		// are passed over.
		int iResult = -1;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("OID")) {
					parser.next();
					// An empty OID gives null text and Long.parseLong throws, which aborts the
					// whole parse.
					trip.setTripOID(Long.parseLong(parser.getText()));
					continue;
				}

				if (parser.getName().equals("TITLE")) {
					parser.next();
					trip.setTripName(parser.getText());
					continue;
				}

				if (parser.getName().equals("PICTUREURL1")) {
					parser.next();
					trip.setUrl1(parser.getText());
					continue;
				}

				if (parser.getName().equals("PICTUREURL2")) {
					parser.next();
					trip.setUrl2(parser.getText());
					continue;
				}
				if (parser.getName().equals("UserImgUrl")) {
					parser.next();
					trip.setUserImgUrl(parser.getText());
					continue;
				}

				if (parser.getName().equals("STARTIME")) {
					parser.next();
					// Keeps both the raw start-time text and the Date converted from it.
					trip.setStrStartTime(parser.getText());
					Date startDate = EncryptUtil.StringToDateForTrip(trip
							.getStrStartTime());
					trip.setStartTime(startDate);
					continue;
				}

				if (parser.getName().equals("ENDTIME")) {
					parser.next();
					trip.setStrEndTime(parser.getText());
					Date endDate = EncryptUtil.StringToDateForTrip(trip
							.getStrEndTime());
					trip.setEndTime(endDate);
					continue;
				}

				if (parser.getName().equals("DEPARTURENAME")) {
					parser.next();
					trip.setDeparture(parser.getText());
					continue;
				}

				if (parser.getName().equals("DESTINATION")) {
					parser.next();
					trip.setDestination(parser.getText());
					continue;
				}

				if (parser.getName().equals("SHARETYPECODE")) {
					parser.next();
					trip.setShareType(parser.getText());
					continue;
				}

				if (parser.getName().equals("SENDTYPECODE")) {
					parser.next();
					trip.setSendType(parser.getText());
					continue;
				}

				if (parser.getName().equals("CREATEUSER")) {
					parser.next();
					trip.setCreatUserID(parser.getText());
					continue;
				}

				if (parser.getName().equals("USERNICKNAME")) {
					parser.next();
					trip.setUserNickName(parser.getText());
					continue;
				}

				if (parser.getName().equals("CREATETIME")) {
					parser.next();
					String strCreateTime = parser.getText();
					// Creation time uses a different converter from the start and end times.
					Date createTime = EncryptUtil
							.StringToDate(strCreateTime);
					trip.setCreateTime(createTime);
					continue;
				}

				if (parser.getName().equals("COMMENTS")) {
					parser.next();
					trip.setComments(parser.getText());
					continue;
				}

				if (parser.getName().equals("TRAVELCOUNT")) {
					parser.next();
					trip.setTravelCounts(parser.getText());
					continue;
				}

				if (parser.getName().equals("PLANCOUNT")) {
					parser.next();
					trip.setPlanCounts(parser.getText());
					continue;
				}

				if (parser.getName().equals("ISDEFAULT")) {
					parser.next();
					String iDefault = parser.getText();
					boolean bDefault = false;
					// The text "0" maps to true; any other value, or an empty element, gives
					// false.
					if ("0".equals(iDefault)) {
						bDefault = true;
					}
					trip.setDefault(bDefault);
					continue;
				}

				if (parser.getName().equals("MEMBERCOUNT")) {
					parser.next();
					trip.setMemberCount(parser.getText());
					continue;
				}

				if (parser.getName().equals("IFCLOSEED")) {
					parser.next();
					trip.setIsClose(parser.getText());
					continue;
				}

				if(parser.getName().equals("INVITECOUNT")){
					parser.next();
					trip.setInviteCount(parser.getText());
					continue;
				}


				if(parser.getName().equals("LIMITCOUNT")){
					parser.next();
					trip.setLimitCount(parser.getText());
					continue;
				}

				if (parser.getName().equals("REMARK")) {
					parser.next();
					trip.setRemark(parser.getText());
					continue;
				}

				if (parser.getName().equals("IFJOIN")) {
					parser.next();
					trip.setIfMember(parser.getText());
					continue;
				}

				if (parser.getName().equals("NOTICECOUNT")) {
					parser.next();
					trip.setPlacardCount(parser.getText());
					continue;
				}
				if(parser.getName().equals("IfImage")){
					parser.next();
					String imgCount = parser.getText();
					// An empty IfImage element gives null text, which becomes an image count of 0.
					if(imgCount!=null){
						trip.setImageCount(Integer.valueOf(imgCount));
					}
					else{
						trip.setImageCount(0);
					}
					continue;
				}

			}

			// Ends this trip at its own closing tag so the caller can look for the next LstTrip.
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTrip")) {
				iResult = 0;
				break;
			}

		}
		return iResult;
	}

	/**
	 * Runs on a background thread; it reports only through loginHandler and does not touch views.
	 */
	class LoginFailureHandler implements Runnable {
		public void run() {
			int iReturn = 0;
			try {

				String strUrl = URL + "/" + METHOD_NAME;
				// Fills the inherited callServerResult, which the branches below read.
				httpPostServer(strUrl, map);
				// Flag chooses the target: 2 replaces data, 1 fills loadData for appending.
				if (flag == 2) {
					if (callServerResult.length() > 0) {
						data = parseTrip(callServerResult);
						iReturn = iwebResult;
					} else {
						// An empty reply body is reported as code 4, the same code as a parse or
						// network exception.
						iReturn = 4;
					}
				}

				if (flag == 1) {
					if (callServerResult.length() > 0) {
						loadData = parseTrip(callServerResult);
						// The code passed on is the Result the parser found; 0 means trips are
						// ready to bind.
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

			// The message carries only the code; the parsed lists are read from the fields.
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may change views.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			iResult = msg.getData().getInt("isNetResult");

			if (proDialog != null) {
				proDialog.dismiss();
			}
			// 0 binds data; 4 reports a loading error; any other Result value is shown as a
			// network error.
			if (iResult == 0) {
				getDataForListview();
			} else if(iResult == 4){
				Toast.makeText(CommonTrip.this,
						R.string.tripllist_loading_error, Toast.LENGTH_SHORT)
						.show();
			}else {
				Toast.makeText(CommonTrip.this, R.string.common_net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
