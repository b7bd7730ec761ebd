/*
 * Shows a list of trips, filled first from the local trip cache and otherwise from the GetTripInfo
 * web method, with pull-to-refresh and a "more" footer for paging. Each request takes its
 * parameters from the shared map built by SetParams: flag 2 asks for the first page and flag 1
 * asks for the page after tripOid. A plain thread (LoginFailureHandler) or a GetDataTask posts the
 * request and parses the XML through parseTrip and its nested analyze methods. It then hands a
 * result code back to the UI thread. On code 0, getDataForListview either rebinds the list and
 * rewrites the cache (flag 2) or appends the next page (flag 1); other codes become toasts.
 */
package com.valvivo.istrip2;

import android.app.Dialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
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
import android.view.View;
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
import com.valvivo.istrip2.util.MyDbAdapter;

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

/**
 * State is shared between the UI thread and the worker thread run by LoginFailureHandler: map,
 * flag, data, loadData, iwebResult and threadFlag are written on one and read on the other.
 */
public class TripList extends BaseActivity
{
	public static final int ITEM0 = 1;
	public static final int ITEM1 = 2;
	public static final int ITEM2 = 3;
	private TripListView listTrip;
	private Button button;
	private TextView textView;
	/**
	 * loadData holds only the latest extra page until getDataForListview appends it to data.
	 */
	private List<Trip> data, loadData;//data为用来更新缓存数据
	private TripListAdapter adapter;
	private AdapterView.OnItemClickListener listerner;
	private ProgressBar progressBar;
	private LinearLayout layout, loadingLayout;
	/**
	 * Both parameter objects are reused for every footer view that bindDataForCache and
	 * getDataForListview build.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
	private Button btnNewTrip, btnRefresh;
	private TextView txtNickName;

	private IntentFilter disFilter;
	private BroadSetInfo broad;
	
	/**
	 * SetParams overwrites the same seven keys each time, so the map holds only the values of the
	 * last request prepared.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * The worker reads flag to choose between data and loadData, and the handler reads it again to
	 * choose how to bind, so it must not change while a request runs.
	 */
	private int flag = 2;
	/**
	 * Set only by the "more" button, but sent with every request, including reloads.
	 */
	private long tripOid = 0;
	private long tripType = 0;
	/**
	 * Also the footer threshold: a first page with fewer than 10 trips gets no "more" footer.
	 */
	private int tripPageSize = 10;
	/**
	 * iwebResult keeps its value until another Result element is parsed; threadFlag is 1 from the
	 * start of a LoginFailureHandler run until its message is handled.
	 */
	private int iwebResult = 0, threadFlag = 0;
	/**
	 * True while the "more" footer is attached, so a later reload does not add a second one.
	 */
	private boolean isLoading = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_list_layout);
		
		// The worker appends "/" and METHOD_NAME, so requests go to WEBSERVERURL followed by
		// "TripServ.asmx/GetTripInfo".
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		METHOD_NAME = "GetTripInfo";
		
		// SetView must run first because bindDataForCache uses listTrip and the item listener it
		// creates.
		SetView();
		bindDataForCache();
	}
	
	public void SetView(){
		txtNickName =(TextView)findViewById(R.id.triplist_txt_nicname);
		txtNickName.setText(loginInfo.getNickName());
		
		listTrip = (TripListView) findViewById(R.id.triplist_listtrip);
		listTrip.setonRefreshListener(new TripListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A worker request is still running, so the pull gesture is closed at once instead
				// of starting a second request over the shared map.
				if(threadFlag == 1){
					listTrip.onRefreshComplete();
					return;
				}
				// A pull always reloads the first page, so flag is reset before SetParams copies
				// it into map.
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}
		});
		btnRefresh = (Button)findViewById(R.id.triplist_btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Unlike the pull gesture, this path shows a blocking progress dialog and uses the
				// worker thread.
				BindData();
				
			}
		});
		btnNewTrip = (Button)findViewById(R.id.triplist_write_trip);
		btnNewTrip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TripList.this,TripWrite.class);
				startActivity(i);
			}
		});
		

		listerner = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id)
			{
				// Positions run one above data indices: position 1 opens data[0] and position 0
				// opens nothing.
				if (position > 0)
				{
					Intent intent = new Intent(TripList.this,
							TripContent.class);
					Bundle bundle = new Bundle();
					Trip trip = data.get(position - 1);//注意位置差1
					bundle.putSerializable("trip", trip);
					intent.putExtras(bundle);
					
					startActivity(intent);
				}
			}
		};
		
		broad=new BroadSetInfo();
		disFilter=new IntentFilter("com.valvivo.istrip.dataupdate");		
		// Stays registered until onDestroy unregisters it.
		registerReceiver(broad, disFilter);
		
	}
	public void showOptDialog(){
		// A title-less dialog; only its cancel button closes it from code.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.trip_list_dialog_layout);
		
		dialog.show();
		
		Button btnTravel = (Button)dialog.findViewById(R.id.trip_list_dialog_btn_travel);
		btnTravel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		Button btnContent = (Button)dialog.findViewById(R.id.trip_list_dialog_btn_content);
		btnContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		Button btnCancel = (Button)dialog.findViewById(R.id.trip_list_dialog_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// Returns false without calling the superclass, so every key press is reported as
		// unhandled by this method.
		return false;
	}

	/**
	 * Unlike the item click listener, position indexes data directly, with no offset of one; the
	 * trip goes to the target screen serialized under "trip".
	 */
	public void getTravelByTripID(int position){
		Intent i = new Intent(this,TripView.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", data.get(position));
		i.putExtras(bundle);
		this.startActivity(i);
	}
	public void getCommentsByTrip(int position){
		Intent i = new Intent(this,TripCommentList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", data.get(position));
		i.putExtras(bundle);
		this.startActivity(i);
	}
	public void getMemberByTrip(int position){
		Intent i = new Intent(this,TripMemberList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trip", data.get(position));
		i.putExtras(bundle);
		this.startActivity(i);
	}
	/**
	 * Values are copied as strings at call time, so flag and tripOid must be set first. Example:
	 * "more" after a last trip with OID 57 sends Flag "1", TripOid "57", Pagesize "10".
	 */
	private void SetParams(){
		
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(tripPageSize));
		map.put("TripOid", String.valueOf(tripOid));
		map.put("TripType", String.valueOf(tripType));
		map.put("SendType", sendType);
	}
	
	/**
	 * Binds cached trips if there are any and returns without a network call; an empty cache or
	 * any error falls through to a blocking server fetch of the first page.
	 */
	public void bindDataForCache(){
		myadapter = new MyDbAdapter(this);
		try {
			myadapter.open();
			List<Trip> tripList = myadapter.getTripList();
			// An empty list skips binding and reaches the server fetch after the finally block.
			if(tripList.size() > 0){
				data = tripList;

				// With 10 or more cached trips the footer is built; with 7 the list is shown
				// without one.
				if (data.size() >= tripPageSize)// 如果返回数据小于数据行数说明已是最后数据
				{
					// 加载数据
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

					// Added as a non-selectable footer with no data object.
					listTrip.addFooterView(loadingLayout, null, false);
					button.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
							// Load-more requests ask for the page after the last trip shown, so
							// flag and tripOid are set before SetParams.
							flag = 1;
							tripOid = data.get(data.size() - 1)
									.getTripOID();// 获得底部最后一条记录的ID
							adapter.notifyDataSetChanged();
							SetParams();
							// The worker answers through loginHandler, which appends loadData via
							// getDataForListview(1).
							Thread loginThread = new Thread(
									new LoginFailureHandler());
							loginThread.start();

						}
					});
				}

				adapter = new TripListAdapter(this, data,listTrip, true);
				listTrip.setAdapter(adapter);
				listTrip.setOnItemClickListener(listerner);

				// A cache colour hint of 0 keeps the list background transparent while scrolling.
				listTrip.setCacheColorHint(0);
				listTrip.setDividerHeight(0);
				// Skips the server fetch; the finally block still closes the database first.
				return;
			}
			
		} catch (Exception e) {
			// The error is only logged; control continues to the server fetch below.
			Log.e("trip bind cache", String.valueOf(e.getMessage()));
		}finally{
			myadapter.close();
		}
		
		// 无缓存或读取缓存失败时从服务器获取
		proDialog = ProgressDialog.show(this, getText(
				R.string.common_dialog_network).toString(), getText(
				R.string.common_dialog_waiting).toString(), true, true);
		
		// The cache path failed or was empty, so a full first page is requested.
		flag = 2;
		SetParams();
		
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}

	public void BindData()
	{
		// A request is running; a message is shown and nothing else is started.
		if(threadFlag == 1){
			dialog(getText(R.string.common_data_isloading).toString());
		}else
		{
			proDialog = ProgressDialog.show(this, getText(
					R.string.common_dialog_network).toString(), getText(
					R.string.common_dialog_waiting).toString(), true, true);
					
			flag = 2;
			SetParams();
			
			Thread loginThread = new Thread(new LoginFailureHandler());
			loginThread.start();
		}
		
	}

	/**
	 * Runs on the UI thread after a result of 0. flagResult 2 rebinds data with a new adapter and
	 * rewrites the cache; flagResult 1 appends loadData or, when it is empty, takes the footer
	 * away.
	 */
	public void getDataForListview(int flagResult)
	{
		if (flagResult == 2)//刷新
		{
			
			myadapter = new MyDbAdapter(this);
			
			try
			{
				// Adds the footer only for a full page and only when none is attached yet.
				if (data.size() > 0 && data.size() >= tripPageSize && !isLoading)// 如果返回数据小于数据行数说明已是最后数据
				{
					// 加载数据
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

					listTrip.addFooterView(loadingLayout, null, false);
					button.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
							flag = 1;
							tripOid = data.get(data.size() - 1)
									.getTripOID();// 获得底部最后一条记录的ID
							adapter.notifyDataSetChanged();
							SetParams();
							Thread loginThread = new Thread(
									new LoginFailureHandler());
							loginThread.start();

						}
					});
				}

				// A fresh adapter replaces the old one on each reload.
				adapter = new TripListAdapter(this, data,listTrip, true);
				listTrip.setAdapter(adapter);
				listTrip.setOnItemClickListener(listerner);

				listTrip.setCacheColorHint(0);
				listTrip.setDividerHeight(0);
				
				// The cache is written after binding, so a database failure is only logged and the
				// list stays shown.
				myadapter.open();//写入缓存
				myadapter.InsertTripCache(data);
			} catch (Exception e)
			{
				Log.e("trip bind", String.valueOf(e.getMessage()));
			}finally{
				myadapter.close();
			}
		}
		// Load-more result: a non-empty page is appended and the button shown again.
		if (flagResult == 1)//加载
		{
			if (loadData != null && loadData.size() > 0)
			{
				for (Trip trip : loadData)
				{
					data.add(trip);
				}
				try
				{
					adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					loadData.size();
				} catch (Exception e)
				{
					Log.e("bind date", String.valueOf(e.getMessage()));
				}
			} else
			{
				// An empty page means there is nothing more, so the footer is removed and
				// isLoading reset, letting the next full-page reload add it again.
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				listTrip.removeFooterView(loadingLayout);
				isLoading = false;
				Toast.makeText(TripList.this,
						getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Scans the whole XML text for LstTripNest elements and collects every trip parsed under them
	 * into one list; an empty response body yields an empty list.
	 */
	public ArrayList<Trip> parseTrip(String msg)throws XmlPullParserException, IOException
	{
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		ArrayList<Trip> tripList = new ArrayList<Trip>();
		XmlPullParserFactory factory = null;
		factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT)
		{
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstTripNest"))
			{
				analyzeTripList(xmlPullParser, tripList);
			}
		}
		return tripList;
	}
	/**
	 * Reads the Result code, then any MdlTrip group, until the closing LstTripNest tag. Returns 0
	 * at that tag and -1 if the document ends first.
	 */
	private int analyzeTripList(XmlPullParser parser, ArrayList<Trip> listTrip)throws XmlPullParserException, IOException
	{
		while (parser.next() != XmlPullParser.END_DOCUMENT)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				// 测试webServer返回码
				if (parser.getName().equals("Result"))
				{
					parser.next();
					// A non-numeric Result throws NumberFormatException, which the callers turn
					// into code 4.
					iwebResult = Integer.parseInt(parser.getText());//0 返回数据
					continue;
				}
				
				// Trips are read only if a Result of 0 was seen earlier, so Result must precede
				// MdlTrip; otherwise a value kept from an earlier response decides.
				if (iwebResult == 0 && parser.getName().equals("MdlTrip"))
				{
					parser.next();
					analyzeTripSubList(parser, listTrip);
					continue;
				}
			}
			if(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("LstTripNest"))
			{
				return 0;
			}
		}
		return -1;
	}
	/**
	 * Builds one Trip per LstTrip element until MdlTrip closes, appending each to the caller's
	 * list.
	 */
	private int analyzeTripSubList(XmlPullParser parser, ArrayList<Trip> listTrip)throws XmlPullParserException, IOException{
		
		while(parser.next() != XmlPullParser.END_DOCUMENT){
			if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("LstTrip")){
				parser.next();
				Trip trip = new Trip();
				analyzeTrip(parser, trip);
				listTrip.add(trip);
				continue;
			}
			if(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("MdlTrip")){
				return 0;
			}
		}
		return -1;
		
	}
	/**
	 * Fills trip from child elements until LstTrip closes: each known start tag is followed by
	 * next() to reach its text, and unknown tags are skipped.
	 */
	private int analyzeTrip(XmlPullParser parser, Trip trip)throws XmlPullParserException, IOException
	{
		while(parser.next() != XmlPullParser.END_DOCUMENT){
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equals("OID"))
				{
					parser.next();
					trip.setTripOID(Long.parseLong(parser.getText()));
					continue;
				}
				if (parser.getName().equals("TITLE"))
				{
					parser.next();
					trip.setTripName(parser.getText());
					continue;
				}
				if (parser.getName().equals("PICTUREURL1"))
				{
					parser.next();
					trip.setUrl1(parser.getText());
					continue;
				}
				if (parser.getName().equals("PICTUREURL2"))
				{
					parser.next();
					trip.setUrl2(parser.getText());
					continue;
				}
				if (parser.getName().equals("UserImgUrl"))
				{
					parser.next();
					trip.setUserImgUrl(parser.getText());
					continue;
				}
				if (parser.getName().equals("STARTIME"))
				{
					parser.next();
					// Both the raw text and the parsed Date are stored; StringToDateForTrip does
					// the conversion.
					trip.setStrStartTime(parser.getText());
					Date startDate = EncryptUtil
							.StringToDateForTrip(trip.getStrStartTime());
					trip.setStartTime(startDate);
					continue;
				}
				if (parser.getName().equals("ENDTIME"))
				{
					parser.next();
					trip.setStrEndTime(parser.getText());
					Date endDate = EncryptUtil.StringToDateForTrip(trip
							.getStrEndTime());
					trip.setEndTime(endDate);
					continue;
				}
				if (parser.getName().equals("DEPARTURENAME"))
				{
					parser.next();
					trip.setDeparture(parser.getText());
					continue;
				}
				if (parser.getName().equals("DESTINATION"))
				{
					parser.next();
					trip.setDestination(parser.getText());
					continue;
				}
				if (parser.getName().equals("SHARETYPECODE"))
				{
					parser.next();
					trip.setShareType(parser.getText());
					continue;
				}
				if (parser.getName().equals("SENDTYPECODE"))
				{
					parser.next();
					trip.setSendType(parser.getText());
					continue;
				}
				if (parser.getName().equals("CREATEUSER"))
				{
					parser.next();
					trip.setCreatUserID(parser.getText());
					continue;
				}
				if (parser.getName().equals("USERNICKNAME"))
				{
					parser.next();
					trip.setUserNickName(parser.getText());
					continue;
				}
				if (parser.getName().equals("CREATETIME"))
				{
					parser.next();
					String strCreateTime = parser.getText();
					// Only the Date is stored here, parsed with StringToDate rather than
					// StringToDateForTrip.
					Date createTime = EncryptUtil.StringToDate(strCreateTime);
					trip.setCreateTime(createTime);
					continue;
				}
				if (parser.getName().equals("COMMENTS"))
				{
					parser.next();
					trip.setComments(parser.getText());
					continue;
				}
				if (parser.getName().equals("TRAVELCOUNT"))
				{
					parser.next();
					trip.setTravelCounts(parser.getText());
					continue;
				}
				if (parser.getName().equals("PLANCOUNT"))
				{
					parser.next();
					trip.setPlanCounts(parser.getText());
					continue;
				}
				if (parser.getName().equals("ISDEFAULT"))
				{
					parser.next();
					String iDefault = parser.getText();
					boolean bDefault = false;
					// The text "0" maps to true; any other text maps to false.
					if (iDefault.equals("0"))
					{
						bDefault = true;
					}
					trip.setDefault(bDefault);
					continue;
				}
				if (parser.getName().equals("MEMBERCOUNT"))
				{
					parser.next();
					trip.setMemberCount(parser.getText());
					continue;
				}
				if (parser.getName().equals("IFCLOSEED"))
				{
					parser.next();
					trip.setIsClose(parser.getText());
					continue;
				}
				if (parser.getName().equals("INVITECOUNT"))
				{
					parser.next();
					trip.setInviteCount(parser.getText());
					continue;
				}
				if (parser.getName().equals("LIMITCOUNT"))
				{
					parser.next();
					trip.setLimitCount(parser.getText());
					continue;
				}
				if (parser.getName().equals("REMARK"))
				{
					parser.next();
					trip.setRemark(parser.getText());
					continue;
				}
				if (parser.getName().equals("IFJOIN"))
				{
					parser.next();
					trip.setIfMember(parser.getText());
					continue;
				}
				if (parser.getName().equals("NOTICECOUNT"))
				{
					parser.next();
					trip.setPlacardCount(parser.getText());
					continue;
				}
				if (parser.getName().equals("IfImage"))
				{
					parser.next();
					String imgCount = parser.getText();
					// No text gives 0; non-numeric text throws NumberFormatException, which the
					// callers turn into code 4.
					if (imgCount != null)
					{
						trip.setImageCount(Integer.valueOf(imgCount));
					} else
					{
						trip.setImageCount(0);
					}
					continue;
				}
			}
			if(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("LstTrip")){
				return 0;
			}
		}
		return -1;
	
	}
	/**
	 * Runs on a plain thread: posts the request, parses into data (flag 2) or loadData (flag 1),
	 * and always sends one result message, 4 for an empty body or any exception.
	 */
	class LoginFailureHandler implements Runnable
	{
		public void run()
		{
			int iReturn = 0;
			try
			{
				// Makes onRefresh and BindData refuse new requests until loginHandler clears it.
				threadFlag =1;
				String strUrl = new StringBuilder(String.valueOf(URL)).append("/").append(
						METHOD_NAME).toString();
				httpPostServer(strUrl, map);
				if (flag == 2)
				{
					if (callServerResult.length() > 0)
					{
						// data is replaced from this thread; the list is rebound only when the
						// handler runs.
						data = parseTrip(callServerResult);
						iReturn = iwebResult;
					}else{
						iReturn = 4;
					}
				}
				if (flag == 1)
				{
					if (callServerResult.length() > 0)
					{
						loadData = parseTrip(callServerResult);
						iReturn = iwebResult;
					}else{
						iReturn = 4;
					}
				}
				
			} catch (Exception ex)
			{
				Log.e(toString(), String.valueOf(ex.getMessage()));
				// Any failure, including parse errors, becomes code 4.
				iReturn = 4;
			}
			Log.d(toString(), "uplaod");
			// The result travels in the bundle under "isNetResult".
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler loginHandler = new Handler()
	{
		public void handleMessage(Message message)
		{
			iResult = message.getData().getInt("isNetResult");
			// Cleared before dispatch, so a new request can start even if binding fails.
			threadFlag = 0;
			if (proDialog != null)
			{
				proDialog.dismiss();
			}
			// 0 binds the data; 1 to 3 show getResultToInfo's text; 4 shows the loading error; any
			// other value shows the network error.
			if (iResult == 0)
			{
				// 加载数据
				getDataForListview(flag);
			} else if (iResult > 0 && iResult < 4)
			{
				String title = getResultToInfo(iResult);
				Toast.makeText(TripList.this, title, Toast.LENGTH_SHORT).show();
				return;
			} else if (iResult == 4)
			{
				Toast.makeText(TripList.this, R.string.tripllist_loading_error,
						Toast.LENGTH_SHORT).show();
			} else
			{
				Toast.makeText(TripList.this, R.string.common_net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Used only by pull-to-refresh; it parses into its own newData and assigns data only on
	 * success, on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer>{
		private List<Trip> newData;

		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at 4, so an interrupted request keeps code 4.
			int iReturn = 4;
			try
			{
				String strUrl = new StringBuilder(String.valueOf(URL)).append("/").append(
						METHOD_NAME).toString();
				httpPostServer(strUrl, map);
				// A non-200 status or empty body returns the status code itself (for example 500),
				// which onPostExecute treats as failure without a message.
				if (callServerResult.length() > 0 && httpStatusCode == 200)
				{
					newData = parseTrip(callServerResult);
					iReturn = iwebResult;
				}else{
					iReturn = httpStatusCode;
				}
			}catch (InterruptedException e) {
				

			}catch (XmlPullParserException e)
			{
				e.printStackTrace();
				iReturn = 4;
			} catch (IOException e)
			{
				e.printStackTrace();
				iReturn = 4;
			}catch (Exception e) {
				e.printStackTrace();
				iReturn = 4;
			}
			return iReturn;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The pull indicator is closed whatever the result.
			listTrip.onRefreshComplete();
			
			if(result == 0){//返回正确
				// Trips shown before the refresh stay in place unless the result is 0.
				data = newData;
				getDataForListview(2);
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * On the com.valvivo.istrip.dataupdate broadcast, calls initData and shows the nickname from
	 * loginInfo again.
	 */
	public class BroadSetInfo extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			initData();
			txtNickName.setText(loginInfo.getNickName());
		}
	}
	@Override
	protected void onDestroy()
	{
		// Releases the receiver registered in SetView.
		if(broad!=null)
			unregisterReceiver(broad);
		
		super.onDestroy();
	}
}
