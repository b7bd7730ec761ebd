/*
 * Lists the signed-in user's trips fetched from a web service and lets the user choose one to make
 * current. bindData and the footer's more button fill map and start a LoginFailureHandler thread,
 * which posts the request, parses the XML reply into Trip objects through the nested analyze
 * methods and sends a result code to loginHandler. On the UI thread, loginHandler then binds or
 * appends rows through getDataForListview. Tapping a row stores its OID and title, and confirming
 * the dialog starts a SetTripHandler thread whose code returns through the same handler, which
 * records the current trip and closes the activity. The worker threads and the UI thread share
 * flag, map, setMap, data, loadData, iwebResult, iSet and the inherited METHOD_NAME, so each value
 * a thread reads has to be set before that thread starts.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ChooseTrip extends BaseActivity {
	
	/**
	 * Identifier and title of the row last tapped; read when the dialog's yes button fills setMap
	 * and again when a successful reply calls setCurrentTrip.
	 */
	private String tripOID;
	private String tripName;
	private ListView listTrip;

	/**
	 * Rows bound to the adapter; replaced wholesale by a first-page load and extended in place by
	 * each later page.
	 */
	private List<Trip> data;
	/**
	 * Holds only the most recent extra page; its items are copied into data, so the existing
	 * adapter sees them without being rebuilt.
	 */
	private List<Trip> loadData;
	/**
	 * Request parameters for GetTripInfoByUserID, rewritten by SetParams before each fetch thread
	 * starts; setMap plays the same part for SetCurrTripByTripID.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> setMap = new HashMap<String, String>();
	/**
	 * 2 asks for the first page and rebuilds the list, 1 asks for the page after sameTripID and
	 * appends; the value is sent as Flag and is also read by the worker and by getDataForListview
	 * to choose a branch.
	 */
	private int flag = 2;
	/**
	 * Passed unchanged to CommondTripAdapter each time one is built.
	 */
	private int opFlag = 0;
	/**
	 * Result code left here by analyzeSetTrip and read by SetTripHandler after parsing.
	 */
	private int iSet = 0;
	/**
	 * OID of the last row shown, sent as TripOid; it starts at 0 and is set by the more button.
	 */
	private long sameTripID = 0;
	CommondTripAdapter adapter;
	AdapterView.OnItemClickListener listerner;
	private Button button;
	private ProgressBar progressBar;
	private TextView textView;
	private Button btnHome, btnNewTrip;
	private TextView txtTitle;
	private LinearLayout loadingLayout;
	private LinearLayout layout;
	/**
	 * True while the load-more footer is attached; it stops a refresh from adding a second footer
	 * and is cleared only when an extra page comes back empty.
	 */
	private boolean isLoading = false;

	/**
	 * Layout parameters shared by the footer's views: wrap-content for the progress bar,
	 * fill-parent for the text and button.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 

	/**
	 * Id handed to showDialog; onCreateDialog maps it to the confirmation dialog.
	 */
	private final static int DIALOG_CONFIRM_TRIP       = 1;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.same_trip_layout);
		// The service address and first method name go into inherited fields, which the worker
		// threads join into the request URL.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		METHOD_NAME = "GetTripInfoByUserID";
		// SetView has to run before the first reply arrives, because getDataForListview uses
		// listTrip and the item listener that SetView creates.
		SetView();
		bindData();

	}
	
	public void SetView(){
		txtTitle = (TextView)findViewById(R.id.txtTravel);
		txtTitle.setText(getText(R.string.travelview_select_trip).toString());
		
		listTrip = (ListView)findViewById(R.id.same_trip_listview);
		// Divider height is set again in getDataForListview after each adapter swap.
		listTrip.setDividerHeight(0);

		btnHome = (Button)findViewById(R.id.travellist_btn_Refresh);
		btnHome.setText(getText(R.string.common_rerfresh).toString());
		// Refresh reloads from the first page and replaces the current rows.
		btnHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
					bindData();
			}
		});

		btnNewTrip = (Button)findViewById(R.id.btnWrite);		
		// Closes the screen without calling setResult.
		btnNewTrip.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}	
		});

		// The position indexes data directly; the footer is added as not selectable, so it is not
		// treated as a row.
		listerner=new AdapterView.OnItemClickListener(){
		    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3){

		    	tripOID = String.valueOf(data.get(arg2).getTripOID());
		    	tripName = data.get(arg2).getTripName();
		    	 		
				// showDialog builds the dialog once through onCreateDialog and then reuses it;
				// that works because the yes handler reads tripOID and tripName when it is
				// clicked, not when the dialog is built.
				showDialog(DIALOG_CONFIRM_TRIP);

		    }
		};
	}
	
	public void bindData(){
		// Cancelable, indeterminate progress dialog; loginHandler dismisses it when the fetch
		// result comes back.
		proDialog = ProgressDialog.show(ChooseTrip.this, 
				getText(R.string.common_dialog_network).toString(), 
				getText(R.string.common_dialog_waiting).toString(), true, true);
		
		// flag must be set before SetParams, which copies it into map as the Flag parameter.
		flag = 2;//第一次加载数据

		SetParams();
		// The request runs off the UI thread, and its outcome comes back only as a message to
		// loginHandler.
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}
	
	@SuppressWarnings("unchecked")
	private void SetParams(){
		
		// Overwrites the same six keys each time, so map holds exactly the values for the next
		// fetch. Example: the first load sends Flag 2, Pagesize 10 and TripOid 0; after pressing
		// more with a last-row OID of 57, it sends Flag 1 and TripOid 57.
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
        map.put("Pagesize", String.valueOf(tripPageSize));
        map.put("TripOid", String.valueOf(sameTripID));
        map.put("strUserID", String.valueOf(loginInfo.getUserId()));
	}
	
	@SuppressWarnings("unchecked")
	private void SetTripParams(){
		
		// Credentials plus the OID chosen in the list; called from the dialog's yes button just
		// before SetTripHandler starts.
		setMap.put("LoginID", loginInfo.getLoginId());
		setMap.put("PWD", loginInfo.getPassword());
		setMap.put("TripOid", tripOID);
	}
	
	/**
	 * Server Result code from the latest trip reply; as a field it keeps its value until another
	 * Result tag overwrites it, and analyzeTripList checks it before reading trips.
	 */
	private int iwebResult = 0;
	
	@SuppressWarnings("unchecked")
	public void getDataForListview(){

		// Runs on the UI thread from loginHandler after a fetch reported code 0, and acts on the
		// flag value that fetch was started with. In this first-page branch, a fresh adapter over
		// data replaces any earlier one, and exceptions are only logged.
		if(flag==2){
			try{
				if(data.size()>0)
				{
					//点击加载的时候
					if(data.size()>=tripPageSize&&isLoading==false){

							  // A footer is added only when a full page came back (10 or more rows
							  // with tripPageSize 10) and none is attached yet; 9 rows means there
							  // is nothing more to ask for.
							  isLoading = true;
							  layout = new LinearLayout(this);
							  layout.setOrientation(LinearLayout.HORIZONTAL);
							  layout.setGravity(Gravity.CENTER_HORIZONTAL);
							  layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgground_refresh));
							  //在布局里创建一个进度条控件，用来显示刷新状态。 
							  //默认隐藏，需要时设置为可见  

							  progressBar =new ProgressBar(this);
							  progressBar.setPadding(250, 0,0, 0);
							  layout.addView(progressBar, WClayoutParams);

							  textView = new TextView(this);
							  textView.setText(getText(R.string.common_listview_loading)); 
							  textView.setTextColor(Color.BLACK); 
							  textView.setGravity(Gravity.CENTER_VERTICAL); 
							  layout.addView(textView, FFlayoutParams);
							  // The progress bar and text start hidden, so only the more button
							  // shows until it is pressed.
							  progressBar.setVisibility(View.GONE); 
							  textView.setVisibility(View.GONE); 


							  button = new Button(this);
							  button.setBackgroundColor(Color.TRANSPARENT);
							  button.setTextColor(Color.BLACK);
							  button.setTextSize(16);
							  button.setLayoutParams(FFlayoutParams);
							  button.setText(getText(R.string.common_listview_more)); 
							  button.setGravity(Gravity.CENTER);
							  layout.addView(button,FFlayoutParams);
							  //设置布局居中 
							  layout.setGravity(Gravity.CENTER); 
							  loadingLayout = new LinearLayout(this);
							  loadingLayout.addView(layout,FFlayoutParams);
							  loadingLayout.setGravity(Gravity.CENTER);
							  // Added with no data object and as not selectable, so it sits below
							  // the rows without acting as one.
							  listTrip.addFooterView(loadingLayout,null,false);//为listView添加一个底脚View
		            		
		            		  button.setOnClickListener(new View.OnClickListener(){ 
										@Override 
										public void onClick(View v) { 
				                            button.setVisibility(View.GONE); 
				                            progressBar.setVisibility(View.VISIBLE); 
				                            textView.setVisibility(View.VISIBLE);
				                            // Switching to flag 1 and taking the last row's OID as
				                            // sameTripID makes SetParams request the page after
				                            // that row; both must be set before SetParams copies
				                            // them.
				                            flag = 1;
				                		 	sameTripID = data.get(data.size()-1).getTripOID(); 
				                		 	adapter.notifyDataSetChanged();
				                		 	SetParams(); 
				                		 	Thread loginThread = new Thread(new LoginFailureHandler());
											loginThread.start(); 
										} 
		            		  	 	  	});
		        	}  
				}
				else
				{
					Toast.makeText(this, getText(R.string.choose_trip_no_data), Toast.LENGTH_SHORT).show();			
				}
				adapter=new CommondTripAdapter(this,data,listTrip,opFlag);  
				listTrip.setAdapter(adapter); 
				listTrip.setOnItemClickListener(listerner);
				listTrip.setCacheColorHint(0); 
				listTrip.setDividerHeight(0);

			}catch(Exception e){
				Log.e("trip bind",String.valueOf(e.getMessage()));
			}
		}
		
		// Append branch: rows from loadData go into the same list the adapter holds, so
		// notifyDataSetChanged is enough. An empty or null extra page means the end: the footer is
		// removed and isLoading is reset, so a later refresh that again returns a full page can
		// add the footer back.
		if(flag==1){
			if(loadData!=null&&loadData.size()>0)
			{
				for(Trip item : loadData){
					data.add(item);
				}
				
				try
				{
					adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
				}
				catch(Exception e)
				{
					Log.e("bind date",String.valueOf(e.getMessage()));
				}
						
			}
			else
			{
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				listTrip.removeFooterView(loadingLayout);
				isLoading = false;
				Toast.makeText(this, getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();	
			}
			

		}
	}
	
	/**
	 * Called by showDialog for an id not yet created; any id other than DIALOG_CONFIRM_TRIP yields
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;

		switch(id)
		{
		case DIALOG_CONFIRM_TRIP:
			{
				//设为当前行程
				dialog = ConfirmPlanDialog(this);
				break;
			}
		default:
			break;
		}
		

		return dialog;
	}
	
	
	/**
	 * Yes shows a progress dialog, fills setMap, stores tripName in loginInfo and starts
	 * SetTripHandler; the name is stored before the server answers. No only dismisses the dialog.
	 */
	private Dialog ConfirmPlanDialog(Context context)
	{
		
		   AlertDialog.Builder builder = new AlertDialog.Builder(context);
		   builder.setTitle(R.string.common_dialog_title);
		   builder.setMessage(getText(R.string.tripplan_set_location_confirm));
		   builder.setPositiveButton(R.string.common_dialog_yes, new DialogInterface.OnClickListener()
		   { 
			    public void onClick(DialogInterface dialog, int whichButton)  
			    { 
			    	
					proDialog = ProgressDialog.show(ChooseTrip.this, 
							getText(R.string.common_dialog_network).toString(), 
							getText(R.string.common_dialog_waiting).toString(), true, true);
					
					// setMap has to be filled here, before the thread starts, because the worker
					// posts it as it stands.
					SetTripParams();
					
					loginInfo.setTripName(tripName);
	
		            Thread setTripThread = new Thread(new SetTripHandler());
		            setTripThread.start(); 
			    	
			    }
		   
		   }); 

		   //定義負面按鈕事件 
		   builder.setNegativeButton(R.string.common_dialog_no, new DialogInterface.OnClickListener()
		   { 
			  public void onClick(DialogInterface dialog, int whichButton)  
			  { 
				  dialog.dismiss(); 
			  } 
		   }); 
		   
		   //建立對話方塊 
		   return builder.create(); 
	}
	
	/**
	 * 处理线程返回消息
	 */
	Handler loginHandler = new Handler() {
		// Created without a Looper argument on the thread that builds the activity, so this runs
		// on the UI thread and may touch views. Each message carries either isNetResult from a
		// fetch or setTrip from a set-current request.
		@Override
		public void handleMessage(Message msg) {
			if(msg.getData().containsKey("isNetResult")){
				iResult = msg.getData().getInt("isNetResult");
				if(proDialog != null){
					proDialog.dismiss();
				}
				// Code 0 binds the rows. Code 4 comes from an empty reply or an exception in the
				// fetch thread and shows the loading error. Any other nonzero server Result shows
				// the network error.
				if (iResult==0){
					getDataForListview();
				}else{
					if(iResult==4){
						Toast.makeText(ChooseTrip.this, R.string.tripllist_loading_error, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ChooseTrip.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
			if(msg.getData().containsKey("setTrip")){

				int iSetTripFlag = msg.getData().getInt("setTrip");
				// Example: 0 records the trip and returns RESULT_OK. A code of 1 to 7, including
				// the 7 from an empty reply or an exception, shows FeedBack_failed. An HTTP status
				// such as 404 is above 7 and shows the network error. Every branch finishes the
				// activity.
				if(iSetTripFlag==0){
					Toast.makeText(ChooseTrip.this, R.string.tripplan_set_location_successful, Toast.LENGTH_SHORT).show();
					setCurrentTrip(tripOID,tripName);
					setResult(RESULT_OK);
					finish();
				}else{
					if(iSetTripFlag>0&&iSetTripFlag<=7){
						Toast.makeText(ChooseTrip.this, R.string.FeedBack_failed, Toast.LENGTH_SHORT).show();
						finish();
					}
					else{
						Toast.makeText(ChooseTrip.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				
			}
		}
	};
	
    /**
     * 解析设置当前行程的返回结果
     * @param msg
     * @throws XmlPullParserException
     * @throws IOException
     */
	public void parseSetTrip(String msg) throws XmlPullParserException, IOException {
		// Scans for the LstResult start tag and hands the parser to analyzeSetTrip, which reads
		// events through the matching end tag; the outcome is left in iSet rather than returned.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// Get the XmlPullParser, control how we get it from string data
		XmlPullParser xmlPullParser = factory.newPullParser();
		// Set the parser input, we pass in the stream and references
		xmlPullParser.setInput(is, "UTF-8");
		// Loop through the XML
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("LstResult")) 
				{
					analyzeSetTrip(xmlPullParser);
				}
			} 
		}

		return;
    }	
	
	
	/**
	 * 解析设置当前行程的结果码
	 * @param xmlPullParser
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeSetTrip(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {

		// Advances one event past Result so that getText reads its content; a non-numeric value
		// throws NumberFormatException, which SetTripHandler turns into 7. Returns 0 at the
		// LstResult end tag and -1 if the document ends first.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) 
			{
				if (xmlPullParser.getName().equals("Result")) {
					xmlPullParser.next();
					iSet = Integer.parseInt(xmlPullParser.getText());
				}
			} 
			else if(xmlPullParser.getEventType() == XmlPullParser.END_TAG) 
			{
				if (xmlPullParser.getName().equals("LstResult")) 
				{
					return 0;
				}
			}
		}

		return -1;
	}
	
    /**
     * 获取行程数据
     * @param msg
     * @throws XmlPullParserException
     * @throws IOException
     */
	public ArrayList<Trip> parseTrip(String msg) throws XmlPullParserException, IOException {
		// Collects every Trip under any LstTripNest element into a new list; the server code is
		// left in iwebResult for the caller to read.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		ArrayList<Trip> tripList = new ArrayList<Trip>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// Get the XmlPullParser, control how we get it from string data
		XmlPullParser xmlPullParser = factory.newPullParser();
		// Set the parser input, we pass in the stream and references
		xmlPullParser.setInput(is, "UTF-8");
		// Loop through the XML
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("LstTripNest")) 
				{
					analyzeTripList(xmlPullParser, tripList);
				}
			} 
		}

		return tripList;
    }
	
	/**
	 * Rows per page, sent as Pagesize; also the row count at which the footer is offered.
	 */
	private int tripPageSize = 10;
	/**
	 * 解析返回行程数据
	 * @param xmlPullParser
	 * @param listTrip
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeTripList(XmlPullParser xmlPullParser, ArrayList<Trip> listTrip) throws XmlPullParserException, IOException {
		// Result is read before the trips, and MdlTrip children are parsed only while iwebResult
		// is 0. Returns 0 at the LstTripNest end tag and -1 if the document ends first.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) 
			{
				if (xmlPullParser.getName().equals("Result")) {
					xmlPullParser.next();
					iwebResult = Integer.parseInt(xmlPullParser.getText());
				}
				else if (iwebResult==0) {
					if (xmlPullParser.getName().equals("MdlTrip")) {
						xmlPullParser.next();
						analyzeTripSubList(xmlPullParser, listTrip);
					}
				}
			} 
			else if(xmlPullParser.getEventType() == XmlPullParser.END_TAG) 
			{
				if (xmlPullParser.getName().equals("LstTripNest")) 
				{
					return 0;
				}
			}
		}

		return -1;
	}
	
	/**
	 * 解析获取所有行程列表
	 * @param xmlPullParser
	 * @param listTrip
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeTripSubList(XmlPullParser xmlPullParser, ArrayList<Trip> listTrip) throws XmlPullParserException, IOException {

		// Each LstTrip start tag gets a new Trip filled by analyzeTrip, which reads events through
		// that LstTrip end tag, so this loop resumes at the next sibling; it stops at the MdlTrip
		// end tag.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) 
			{
				if (xmlPullParser.getName().equals("LstTrip")) {
					xmlPullParser.next();

					Trip trip = new Trip();
					analyzeTrip(xmlPullParser, trip);
					listTrip.add(trip);
				}
			} 
			else if(xmlPullParser.getEventType() == XmlPullParser.END_TAG) 
			{
				if (xmlPullParser.getName().equals("MdlTrip")) 
				{
					return 0;
				}
			}
		}

		return -1;
    }
	
	/**
	 * 解析行程信息
	 * @param xmlPullParser
	 * @param trip
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeTrip(XmlPullParser xmlPullParser, Trip trip) throws XmlPullParserException, IOException {

		// Each recognised tag advances one event and reads its text, and other tags are skipped. A
		// non-numeric OID throws NumberFormatException, which LoginFailureHandler reports as code
		// 4.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) 
			{
				if (xmlPullParser.getName().equals("OID")) {
					xmlPullParser.next();

					trip.setTripOID(Long.parseLong(xmlPullParser.getText()));
				}
				else if (xmlPullParser.getName().equals("TITLE")) {
					xmlPullParser.next();

					trip.setTripName(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("PICTUREURL1")) {
					xmlPullParser.next();

					trip.setUrl1(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("PICTUREURL2")) {
					xmlPullParser.next();

					trip.setUrl2(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("UserImgUrl")) {
					xmlPullParser.next();

					trip.setUserImgUrl(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("STARTIME")) {
					xmlPullParser.next();
					trip.setStrStartTime(xmlPullParser.getText());
					// The raw text is kept alongside the Date converted by StringToDateForTrip.
					Date startDate = EncryptUtil.StringToDateForTrip(trip.getStrStartTime());
					trip.setStartTime(startDate);

				}
				else if (xmlPullParser.getName().equals("ENDTIME")) {
					xmlPullParser.next();
					trip.setStrEndTime(xmlPullParser.getText());
					Date endtDate = EncryptUtil.StringToDateForTrip(trip.getStrEndTime());
					trip.setEndTime(endtDate);
				}
				else if (xmlPullParser.getName().equals("DEPARTURENAME")) {
					xmlPullParser.next();

					trip.setDeparture(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("DESTINATION")) {
					xmlPullParser.next();

					trip.setDestination(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("SHARETYPECODE")) {
					xmlPullParser.next();

					trip.setShareType(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("SENDTYPECODE")) {
					xmlPullParser.next();

					trip.setSendType(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("CREATEUSER")) {
					xmlPullParser.next();

					trip.setCreatUserID(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("USERNICKNAME")) {
					xmlPullParser.next();

					trip.setUserNickName(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("CREATETIME")) {
					xmlPullParser.next();
					String strCreateTime = xmlPullParser.getText();
					// Creation time goes through StringToDate rather than the converter used for
					// start and end, and only the Date is stored.
					Date createTime = EncryptUtil.StringToDate(strCreateTime);
					trip.setCreateTime(createTime);
				}
				else if (xmlPullParser.getName().equals("COMMENTS")) {
					xmlPullParser.next();

					trip.setComments(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("TRAVELCOUNT")) {
					xmlPullParser.next();

					trip.setTravelCounts(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("PLANCOUNT")) {
					xmlPullParser.next();

					trip.setPlanCounts(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("ISDEFAULT")) {
					xmlPullParser.next();

					String iDefault = xmlPullParser.getText();
					// Only the text "0" sets the default flag to true; any other value leaves it
					// false.
					boolean bDefault = false;
					if (iDefault.equals("0"))
						bDefault = true;
					trip.setDefault(bDefault);
				}
				
				else if (xmlPullParser.getName().equals("MEMBERCOUNT")) {
					xmlPullParser.next();
					trip.setMemberCount(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("IFCLOSEED")) {
					xmlPullParser.next();

					trip.setIsClose(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("INVITECOUNT")) {
					xmlPullParser.next();

					trip.setInviteCount(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("LIMITCOUNT")) {
					xmlPullParser.next();

					trip.setLimitCount(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("REMARK")) {
					xmlPullParser.next();
					trip.setRemark(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("IFJOIN")) {
					xmlPullParser.next();
					trip.setIfMember(xmlPullParser.getText());
				}
				
				else if (xmlPullParser.getName().equals("NOTICECOUNT")) {
					xmlPullParser.next();

					trip.setPlacardCount(xmlPullParser.getText());
				}
				else if (xmlPullParser.getName().equals("IfImage")) {
					xmlPullParser.next();

					// An empty IfImage element has no text after next(), so null maps to an image
					// count of 0.
					String imgCount=xmlPullParser.getText();
					if(imgCount!=null)
						trip.setImageCount(Integer.valueOf(imgCount));
					else
						trip.setImageCount(0);
				}
			} 
			else if(xmlPullParser.getEventType() == XmlPullParser.END_TAG) 
			{
				// Stops at this trip's closing tag so analyzeTripSubList can start the next one.
				if (xmlPullParser.getName().equals("LstTrip")) 
				{
					return 0;
				}
			}
		}

		return -1;
	}
	
	 class LoginFailureHandler implements Runnable 
	    {
	    	/**
	    	 * Posts map, then parses the reply into data for flag 2 or into loadData for flag 1,
	    	 * taking the server code from iwebResult; an empty reply or any exception gives 4.
	    	 */
	    	public void run() 
	    	{
	   
	    	int iReturn = 0;
		    	try {
					// METHOD_NAME is shared with SetTripHandler, so it is reset on every run
					// before the URL is built.
					METHOD_NAME = "GetTripInfoByUserID";
					String strUrl = URL + "/" + METHOD_NAME;
					httpPostServer(strUrl, map);
					
					if(flag==2){
						if (callServerResult.length() > 0)
						{
							// data is replaced off the UI thread; the adapter gets the new list
							// only when getDataForListview builds a new adapter.
							data = parseTrip(callServerResult);
							iReturn = iwebResult;
						}
						else
						{
							iReturn = 4;

						}
					}
					
					if(flag==1){
						if (callServerResult.length() > 0)
						{
							loadData = parseTrip(callServerResult);
							iReturn = iwebResult;
						}
						else
						{
							iReturn = 4;

						}
					}

				} 
		    	catch (Exception eUpdate) 
		    	{
		    		Log.e(this.toString(), String.valueOf(eUpdate.getMessage()));
		    		iReturn = 4;
				}
		    	
		    	Log.d(this.toString(),"uplaod");

				// The code travels in the Bundle under isNetResult, the key loginHandler checks to
				// choose the fetch branch.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("isNetResult", iReturn);
				message.setData(bundle);
				loginHandler.sendMessage(message);
	    	}
	    }
	 
	    class SetTripHandler implements Runnable 
	    {
	    	public void run() 
	    	{
	   
	    	// A non-200 status is passed on as the code itself; a 200 with an empty body, or any
	    	// exception, gives 7; otherwise the code is the server Result parsed into iSet.
	    	int itripOP = 0;
		    	try {
					METHOD_NAME = "SetCurrTripByTripID";
					String strUrl = URL + "/" + METHOD_NAME;
					httpPostServer(strUrl, setMap);
					
					if (httpStatusCode == 200) 
					{
						if (callServerResult.length() > 0)
						{
							parseSetTrip(callServerResult);
							itripOP = iSet;
						}
						else
						{
							itripOP = 7;

						}
					} 
					else
					{
						itripOP = httpStatusCode;
					}

				} 
		    	catch (Exception eUpdate) 
		    	{
		    		Log.e(this.toString(), String.valueOf(eUpdate.getMessage()));
		    		itripOP = 7;
				}


				Message message = new Message();
				Bundle bundle = new Bundle();
				// Sent under setTrip so that loginHandler takes the set-current branch.
				bundle.putInt("setTrip", itripOP);
				message.setData(bundle);
				loginHandler.sendMessage(message);
	    	}
	    }
}
