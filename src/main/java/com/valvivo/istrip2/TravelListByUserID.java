/*
 * Shows the travel notes of one user, named in the launching intent, as a pull-to-refresh list
 * with a "more" footer for paging. Each fetch posts the parameter map built by SetParams to the
 * GetTravelByUserID web method, either on a plain thread (LoginFailureHandler) or in an AsyncTask
 * (GetDataTask), and parses the XML reply into Travel objects through four nested pull-parser
 * methods. The UI thread then runs getDataForListview, which rebinds the whole list when flag is 2
 * or appends one page when flag is 1. The worker reads flag and map and writes data or loadData,
 * so flag must be set and SetParams called before each fetch starts.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.TravelListAdapter;
import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.IstripFinishReceiver;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 个人游记
 * 
 */
public class TravelListByUserID extends BaseActivity {
	private TextView txtLoginName;
	private TripListView listTravel;
	private TravelListAdapter adapter;
	private LinearLayout loadingLayout;
	private Button btnWriteTravel;
	private ProgressBar progressBar;
	private TextView textView;
	private Button button;
	private LinearLayout layout;
	private Button btnRefresh;
	private IstripFinishReceiver receiver;
	/**
	 * List bound to the adapter; a full load replaces it, and each "more" page is appended to it.
	 */
	private List<Travel> data;
	/**
	 * Most recent page fetched by the "more" button, copied into data by getDataForListview.
	 */
	private List<Travel> loadData;
	/**
	 * Request parameters sent by httpPostServer; SetParams rewrites every key before each fetch.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private String userNickName;
	private String userOID;
	/**
	 * 2 means a full load from the first page, 1 means the next page; it picks the list the worker
	 * fills and the branch getDataForListview takes.
	 */
	private int flag = 2;
	/**
	 * Paging cursor sent as TravelOid: 0 until the first "more" tap, then the id of the last
	 * loaded travel.
	 */
	private long travelOid = 0;// 主键
	/**
	 * Result code parsed from the reply; travel entries are read only while it is 0, and
	 * GetDataTask returns it as its status.
	 */
	private int iwebResult = 0;// 返回结果
	/**
	 * True while the "more" footer is attached, so that a reload cannot add a second footer.
	 */
	private boolean isLoading = false;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	/**
	 * Shared item click listener, attached again each time a new adapter is set.
	 */
	private OnItemClickListener listerner;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_list_byuserid_layout);
		// URL and METHOD_NAME are read by both fetch paths, so they must be set before bindData
		// starts the first request.
		URL = PreferencesUtil.WEBSERVERURL + "TravelServ.asmx";
		METHOD_NAME = "GetTravelByUserID";
		// setView must come first, because bindData writes to txtLoginName and the first reply is
		// bound to listTravel.
		setView();
		bindData();
		insertCache(this);
	}

	/**
	 * 设置查询参数
	 */
	private void SetParams() {
		// Overwrites every key, so the map always matches the current flag and cursor; for
		// example, after paging from a list whose last id is 57 it holds Flag "1" and TravelOid
		// "57".
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("TravelOid", String.valueOf(travelOid));
		map.put("strUserID", userOID);
	}

	/**
	 * ==========================================================
	 * 功能说明：绑定数据==========================================================
	 */
	public void bindData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras, or no userID extra, no request is made and the list stays empty.
		if (bundle != null) {
			if (bundle.containsKey("nickName")) {
				userNickName = bundle.getString("nickName");
				txtLoginName.setText(userNickName);
			}
			if (bundle.containsKey("userID")) {
				userOID = bundle.getString("userID");
				try {
					// The dialog is cancelable and is dismissed by loginHandler once the worker
					// reports back.
					proDialog = ProgressDialog.show(
							this,
							getText(R.string.common_dialog_network).toString(),
							getText(R.string.common_dialog_waiting).toString(),
							true, true);
					flag = 2;
					SetParams();
					// The network call runs off the UI thread; its outcome returns through
					// loginHandler.
					Thread loginThread = new Thread(new LoginFailureHandler());
					loginThread.start();
				} catch (Exception ex) {
					Log.e("travel bind", String.valueOf(ex.getMessage()));
				}
			}
		}
	}

	/**
	 * ==========================================================
	 * 功能说明：设置事件==========================================================
	 */
	public void setView() {
		txtLoginName = (TextView) findViewById(R.id.txtTravel);
		listTravel = (TripListView) findViewById(R.id.travellist_listTravle);
		// 设置listview样式
		listTravel.setDividerHeight(0);
		listTravel
				.setonRefreshListener(new TripListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-down refresh always reloads from the first page, using GetDataTask
						// instead of the worker thread.
						flag = 2;
						SetParams();
						new GetDataTask().execute();
					}
				});
		btnWriteTravel = (Button) findViewById(R.id.btnWrite);
		btnWriteTravel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button only closes the current screen.
				TravelListByUserID.this.finish();
			}
		});
		btnRefresh = (Button) this.findViewById(R.id.travellist_btn_Refresh);
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes every non-null activity recorded in PreferencesUtil.activityList,
				// empties that list, then finishes this screen as well.
				for (int i = 0; i < PreferencesUtil.activityList.size(); i++) {
					if (PreferencesUtil.activityList.get(i) != null) {
						PreferencesUtil.activityList.get(i).finish();
					}
				}
				PreferencesUtil.activityList.clear();
				TravelListByUserID.this.finish();
			}
		});
		listerner = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are one ahead of data indexes, so position 0 opens nothing;
				// tapping position 3 opens data index 2.
				if (arg2 > 0) {
					Intent intent = new Intent(TravelListByUserID.this,
							TravelView.class);
					Bundle bundle = new Bundle();
					Travel sel = data.get(arg2 - 1);
					bundle.putSerializable("travel", sel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
	}

	/**
	 * ==========================================================
	 * 功能说明：获取返回数据绑定数据==========================================================
	 */
	public void getDataForListview(int flagResult) {
		// Full load: data already holds the parsed first page.
		if (flagResult == 2) {
			try {
				if (data.size() > 0) {
					// 当前记录数大于每页显示的记录数
					if (data.size() >= pageSize && isLoading == false) {
						isLoading = true;
						layout = new LinearLayout(this);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						Drawable myDrawable = this.getResources().getDrawable(
								R.drawable.bgground_refresh);
						layout.setBackgroundDrawable(myDrawable);
						progressBar = new ProgressBar(this);
						progressBar.setPadding(250, 0, 0, 0);
						layout.addView(progressBar, WClayoutParams);
						textView = new TextView(this);
						textView.setText(this
								.getText(R.string.common_listview_loading));
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						layout.addView(textView, FFlayoutParams);
						// The progress bar and loading text stay hidden until "more" is tapped;
						// the button shows in their place.
						progressBar.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						button = new Button(this);
						button.setBackgroundColor(Color.TRANSPARENT);
						button.setTextColor(Color.BLACK);
						button.setTextSize(16);
						button.setLayoutParams(FFlayoutParams);
						button.setText(this
								.getText(R.string.common_listview_more));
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
								// Swaps the button for the progress indicator, moves the cursor to
								// the last loaded item, and fetches the next page with flag 1.
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
								flag = 1;
								travelOid = data.get(data.size() - 1)
										.getTravelID();
								adapter.notifyDataSetChanged();// 动态刷新listview
								SetParams();
								Thread loginThread = new Thread(
										new LoginFailureHandler());
								loginThread.start();
							}
						});
					}

					// A new adapter is built on each full load, so the list shows the newly parsed
					// data.
					adapter = new TravelListAdapter(this, data, listTravel);
					listTravel.setAdapter(adapter);
					listTravel.setOnItemClickListener(listerner);
					ArrayList<Travel> arrayTravel = new ArrayList<Travel>();
					for (Travel travel : data) {
						arrayTravel.add(travel);
					}
				} else {
					// An empty reply removes a footer left from an earlier load, binds the empty
					// list and tells the user there are no notes.
					if (isLoading) {
						listTravel.removeFooterView(loadingLayout);
						isLoading = false;
					}
					listTravel.setAdapter(adapter = new TravelListAdapter(this, data, listTravel));
					Toast.makeText(this,
							this.getText(R.string.common_user_notravel), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception ex) {
				Log.e("travelistmatch", String.valueOf(ex.getMessage()));
			}
		}
		// Next page: the items are added to data, the list is refreshed, and the button comes back
		// for a further page.
		if (flagResult == 1) {
			if (loadData != null && loadData.size() > 0) {
				for (Travel travel : loadData) {
					data.add(travel);
				}
				try {
					adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					Log.e("bind date", String.valueOf(ex.getMessage()));
				}
			} else {
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				listTravel.removeFooterView(loadingLayout);
				isLoading = false;
				Toast.makeText(this,
						this.getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Description:解析服务器上的数据
	 * 
	 * @param msg
	 *            服务器返回的数据
	 * @return List<Travel> 游记
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<Travel> parseTravel(String msg)
			throws XmlPullParserException, IOException {
		// 为了xml解析，需要转换成流文件
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		// Only elements inside LstTravelNest are read; if that element is missing, the returned
		// list is empty.
		ArrayList<Travel> travelList = new ArrayList<Travel>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		// Each LstTravelNest start hands the parser to analyzeTravelList, which consumes up to its
		// closing tag.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstTravelNest")) {
				analyzeTravelList(xmlPullParser, travelList);
			}
		}
		return travelList;
	}

	/**
	 * ==========================================================================================
	 * 功能说明：游记列表==========================================================================================
	 */
	private int analyzeTravelList(XmlPullParser parser,
			ArrayList<Travel> TravelList) throws XmlPullParserException,
			IOException {
		// Returns 0 at the closing LstTravelNest, or -1 if the document ends first.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// parser.next() steps from the start tag to its text node, which holds the code.
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0) {
					if (parser.getName().equals("MdlTravel")) {
						parser.next();
						analyzeTravelSubList(parser, TravelList);
					}
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravelNest")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * 游记列表
	 * 
	 * @param parser
	 * @param TravelList
	 *            查询到的游记集合
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeTravelSubList(XmlPullParser parser,
			ArrayList<Travel> TravelList) throws XmlPullParserException,
			IOException {
		// Each LstTravel start gets a new Travel, filled by analyzeTravel and then appended; this
		// returns 0 at the closing MdlTravel, or -1 at document end.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("LstTravel")) {
				parser.next();
				Travel travel = new Travel();
				analyzeTravel(parser, travel);
				TravelList.add(travel);
			}

			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("MdlTravel")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * 游记
	 * 
	 * @param parser
	 * @param travel
	 *            游记对象
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeTravel(XmlPullParser parser, Travel travel)
			throws XmlPullParserException, IOException {
		// For each known child tag the parser steps to its text node and stores the text; unknown
		// tags are ignored. This returns 0 at the closing LstTravel.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("TravelID")) {
					parser.next();
					travel.setTravelID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("CreateUserID")) {
					parser.next();
					travel.setCreateUserID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("CreateUserNickName")) {
					parser.next();
					travel.setCreatNickName(parser.getText());
				} else if (parser.getName().equals("UserImgUrl")) {
					parser.next();
					travel.setUserImgUrl(parser.getText());
				} else if (parser.getName().equals("CreateTime")) {
					parser.next();
					travel.setCreatTime(EncryptUtil.StringToDate(parser
							.getText()));
				} else if (parser.getName().equals("Content")) {
					// Content is Base64-decoded and read as gb2312; a null or empty value is
					// stored as "".
					parser.next();
					String strContent = parser.getText();
					String gb = "";
					if (strContent != null) {
						if ((strContent.length() > 0)) {
							byte[] data = Base64.decodeBase64(strContent
									.getBytes());
							gb = new String(data, "gb2312");
						}
						travel.setContent(gb);
					} else {
						travel.setContent(gb);
					}
				} else if (parser.getName().equals("MapX")) {
					parser.next();
					travel.setMapX(parser.getText());
				} else if (parser.getName().equals("MapY")) {
					parser.next();
					travel.setMapY(parser.getText());
				} else if (parser.getName().equals("TripID")) {
					parser.next();
					travel.setTripID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("TripName")) {
					parser.next();
					String strTripname = parser.getText();
					String strgb = "";
					// TripName is decoded the same way as Content, and is "" when null or empty.
					if (strTripname != null && (strTripname.length() > 0)) {
						byte[] data = Base64.decodeBase64(strTripname
								.getBytes());
						strgb = new String(data, "gb2312");
					}
					travel.setTripName(strgb);
				} else if (parser.getName().equals("CityName")) {
					parser.next();
					travel.setCityName(parser.getText());
				} else if (parser.getName().equals("Address")) {
					parser.next();
					String strAddress = parser.getText();
					// Only a non-empty address goes through RexAddress; a null address is stored
					// as it is.
					if (strAddress != null) {
						if ((strAddress.length() > 0)) {
							strAddress = EncryptUtil.RexAddress(strAddress);
						}
					}
					travel.setAddress(strAddress);
				} else if (parser.getName().equals("SendType")) {
					parser.next();
					// The sending type is stored wrapped between two string resources.
					travel.setSendType(this
							.getText(R.string.common_from_beging)
							+ parser.getText()
							+ this.getText(R.string.common_from_end));
				} else if (parser.getName().equals("IfPicture")) {
					parser.next();
					// Boolean.parseBoolean gives true only for "true" in any letter case; any
					// other text gives false.
					travel.setHasImag(Boolean.parseBoolean(parser.getText()));
				} else if (parser.getName().equals("PictureUrl")) {
					parser.next();
					travel.setPhotoUrl(parser.getText());
				} else if (parser.getName().equals("Comments")) {
					parser.next();
					travel.setComments(parser.getText());
				} else if (parser.getName().equals("SmallPictureUrl")) {
					parser.next();
					travel.setSmallPhotoUrl(parser.getText());
				} else if (parser.getName().equals("ShareTypeCode")) {
					parser.next();
					travel.setShareType(parser.getText());
				}
			}

			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravel")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * 网络访问线程类，接口绑定数据显示，不同的进度条提示
	 * 
	 */
	class LoginFailureHandler implements Runnable {
		@Override
		public void run() {
			// 0 reports success; 4 reports an empty reply or any exception.
			int iReturn = 0;
			try {
				// Set again here because pull-down refresh also reads this shared field.
				METHOD_NAME = "GetTravelByUserID";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// flag picks the target: 2 replaces data, 1 fills loadData for appending.
				if (flag == 2) {
					if (callServerResult.length() > 0) {
						data = parseTravel(callServerResult);
					} else {
						iReturn = 4;
					}
				}
				if (flag == 1) {
					if (callServerResult.length() > 0) {
						loadData = parseTravel(callServerResult);
					} else {
						iReturn = 4;
					}
				}
			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
			Log.d(toString(), "uplaod");
			// The message goes to loginHandler, so the reply is handled on the thread that created
			// that handler.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the status back into the base-class iResult field.
			iResult = msg.getData().getInt("isNetResult");
			if (proDialog != null)
				proDialog.dismiss();
			if (iResult == 0) {
				// Uses the flag as it stands now to choose between a full rebind and an append.
				getDataForListview(flag);
			} else if (iResult == 4) {
				Toast.makeText(TravelListByUserID.this,
						R.string.travellist_error, Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(TravelListByUserID.this,
						R.string.common_net_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 下拉动态加载listView 时 异步类
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private ArrayList<Travel> newData;

		@Override
		protected Integer doInBackground(Void... params) {
			// Starts as failure; it becomes the parsed Result code only for a non-empty reply with
			// HTTP 200, and otherwise the HTTP status code.
			int iReturn = 4;
			try {
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				if (callServerResult.length() > 0
						&& httpStatusCode == 200) {
					newData = parseTravel(callServerResult);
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
			// The refresh indicator is cleared in every case, but data is replaced only when the
			// status is 0.
			listTravel.onRefreshComplete();
			if (result == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 接受activity发来的finish指令
	 * 
	 **/
	@Override
	protected void onStart() {
		// 创建 BroadcastReceiver 实例
		receiver = new IstripFinishReceiver(this);
		// 创建 IntentFilter 实例
		IntentFilter filter = new IntentFilter();
		// Listens for the finish action; the receiver is registered on each start and unregistered
		// in onStop, so the two calls stay paired.
		filter.addAction("com.valvivo.action.finish");
		// 把 IntentFilter 实例注册到系统中
		registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 取消注册 BroadcastReceiver 接收器
		unregisterReceiver(receiver);
		super.onStop();
	}
}
