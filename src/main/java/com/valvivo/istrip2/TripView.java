/*
 * Shows the travel entries of one trip: it fetches them from a web service, parses the XML reply
 * into Travel objects and lists them with paging. onCreate sets the endpoint and wires the views,
 * then BindData reads the Trip extra, fills the shared request map through SetParams and starts a
 * LoginFailureHandler thread. That thread posts the request, parses the reply into data or
 * loadData and sends a result code to loginHandler, which calls getDataForListview on the UI
 * thread. The flag field ties these together: 2 replaces the list, 1 appends a page, and SetParams
 * must run after flag or travelOid changes. Pull-to-refresh takes a separate path through
 * GetDataTask.
 */
package com.valvivo.istrip2;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.TravelListAdapter;
import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.model.Trip;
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

public class TripView extends BaseActivity {

	/** 线路和地图关联试图 */

	private IstripFinishReceiver receiver;
	private Trip trip;
	private TextView txtTripName;
	private TripListView listTravel;
	private Button btnHome;
	private List<Travel> data;
	private List<Travel> loadData;
	private TravelListAdapter adapter;
	/**
	 * Read by SetParams, by the LoginFailureHandler thread to choose where the parsed list goes,
	 * and by loginHandler to choose replace or append, so set it before SetParams and before
	 * starting a request.
	 */
	private int flag =2;//1 加载更多 2 刷新
	/**
	 * Sent as TravelOid; it is 0 on the first load and is set to the TravelID of the last row held
	 * before a load-more request, so it serves as the paging anchor.
	 */
	private long travelOid = 0;
	private LinearLayout layout;
	private TextView textView;
	private Button button;
	private ProgressBar progressBar;
	private AdapterView.OnItemClickListener listerner;
	private Button btnReturn;
	/**
	 * Result code from the most recent parsed reply, written by analyzeTravelList; MdlTravel
	 * blocks are read only while it is 0, and both request paths report it as their status.
	 */
	private int iwebResult=0;
	private Button btnComments;
	/**
	 * Request parameters posted by both request paths; SetParams overwrites the same keys on each
	 * call.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();	
	/**
	 * Also stops a second footer from being added; it is cleared when a page comes back empty, so
	 * a later full page can add the footer again.
	 */
	private boolean isLoading = false;// 标示已添加加载更多栏
	private LinearLayout loadingLayout;
	private LinearLayout.LayoutParams WClayoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);//自适应大小
	private LinearLayout.LayoutParams FFlayoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);// 填满

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trip_view_layout);
		// Both request paths build the call address as URL + "/" + METHOD_NAME.
		this.URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		this.METHOD_NAME = "GetTravelInfoByTripID";
		// SetView must run first because BindData writes the trip name into txtTripName.
		SetView();
		BindData();
		insertCache(this);
	}
	
	public void SetView() {
		this.btnHome = (Button) findViewById(R.id.tripview_btn_comehome);
		this.txtTripName = (TextView) this.findViewById(R.id.tripview_view_tripname);
		this.listTravel = (TripListView)findViewById(R.id.tripview_listTravle);
		// Pull-to-refresh goes through GetDataTask rather than LoginFailureHandler; the task ends
		// the refresh animation when it finishes.
		this.listTravel.setonRefreshListener(new TripListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}
		});
		
		this.listerner = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				//点击其中一条后跳转并载入详情
				if(arg2>0){
					Intent intent = new Intent(TripView.this,TravelView.class);
					Bundle bundle = new Bundle();
					Travel sel = data.get(arg2-1);
					bundle.putSerializable("travel", sel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
		
		this.btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//return to home page
				for (int i = 0; i < PreferencesUtil.activityList.size(); i++) {
					if (null != PreferencesUtil.activityList.get(i)) {
						PreferencesUtil.activityList.get(i).finish();
					}
				}
				PreferencesUtil.activityList.clear();
				TripView.this.finish();
			}
		});
		
		this.btnReturn = (Button)findViewById(R.id.tripview_btn_return);
		this.btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TripView.this.finish();
			}
		});
		
		this.btnComments= (Button)findViewById(R.id.tripview_btn_comments);
		this.btnComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//查询评论
				Intent intent = new Intent(TripView.this,TripCommentList.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("trip", trip);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Requires trip to be set; BindData calls this only after a non-null Trip has been read from
	 * the intent.
	 */
	private void SetParams(){
		this.map.put("LoginID", this.loginInfo.getLoginId());
		this.map.put("PWD", this.loginInfo.getPassword());
		this.map.put("Flag", String.valueOf(this.flag));
		this.map.put("Pagesize",String.valueOf(pageSize));
		String tripOId = String.valueOf(this.trip.getTripOID());
		this.map.put("TripOid", tripOId);
		this.map.put("TravelOid", String.valueOf(this.travelOid));		
		this.map.put("Sendtype", this.sendType);
	}
	
	public void BindData(){
		Intent intent = this.getIntent();
		this.trip = (Trip)intent.getExtras().getSerializable("trip");
		//加载数据
		if(this.trip!=null){
			this.txtTripName.setText(this.trip.getTripName());
			// Dismissed by loginHandler once the background thread reports a result.
			this.proDialog = ProgressDialog.show(TripView.this,getText(R.string.common_dialog_network).toString(), getText(R.string.common_dialog_waiting).toString(), true, true);
			//取数据
			this.flag = 2;
			this.SetParams();
			// The request runs off the UI thread; its outcome comes back as a message to
			// loginHandler, which then binds the list.
			Thread loginThread = new Thread(new LoginFailureHandler());
			loginThread.start();
		}
	}
	
	/** 加载线路列表信息 */
	public void getDataForListview(int flagResult) {
		// Mode 2 builds a fresh adapter over data, adding a load-more footer when needed; mode 1
		// appends loadData to data and restores the footer.
		if (flagResult == 2){
			try{
				if (data.size() > 0) {
					// A footer appears only when a full page came back, since more rows may
					// follow; with pageSize 10, 10 rows add a footer and 7 rows do not.
					if (data.size() >= this.pageSize&&(!isLoading)) {
						isLoading = true;
						// 创建进度条
						layout = new LinearLayout(this);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bgground_refresh));
						progressBar = new ProgressBar(this);
						progressBar.setPadding(250, 0, 0, 0);
						layout.addView(progressBar,this.WClayoutParams);
						textView = new TextView(this);
						textView.setText(this.getText(R.string.common_listview_loading));
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						layout.addView(textView, this.FFlayoutParams);
						
						// The bar and its text stay hidden until the button is tapped; at first
						// only the button shows in the footer.
						progressBar.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
		
						button = new Button(this);
						button.setBackgroundColor(Color.TRANSPARENT);
						button.setTextColor(Color.BLACK);
						button.setTextSize(16);
						button.setLayoutParams(this.FFlayoutParams);
						button.setText(this.getText(R.string.common_listview_more));
						button.setGravity(Gravity.CENTER);
						layout.addView(button, this.FFlayoutParams);
						layout.setGravity(Gravity.CENTER);
						loadingLayout = new LinearLayout(this);
						loadingLayout.addView(layout, this.FFlayoutParams);
						loadingLayout.setGravity(Gravity.CENTER);
						// Added before setAdapter below, which older ListView versions require;
						// passing false keeps the footer row from being selectable.
						listTravel.addFooterView(loadingLayout, null, false);
		
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//加载新数据
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
								// Switches to append mode and anchors the next page on the
								// TravelID of the last row held.
								flag = 1;
								travelOid = data.get(data.size()-1).getTravelID();
								//刷新listview
								adapter.notifyDataSetChanged();
								SetParams();
								// Load more reuses the thread path, so loginHandler sees flag 1
								// and appends the page.
								Thread loginThread = new Thread(new LoginFailureHandler());
								loginThread.start();
							}
						});
					}
					// Built over the current data list; every mode-2 result replaces the adapter.
					adapter = new TravelListAdapter(this, data, this.listTravel);
					this.listTravel.setAdapter(adapter);
					this.listTravel.setOnItemClickListener(this.listerner);
					this.listTravel.setDividerHeight(0);
				}else{
					// An empty first page shows a notice instead of a list.
					Toast.makeText(TripView.this,
							this.getText(R.string.tripview_trip_notravel),
							Toast.LENGTH_SHORT).show();	
				}
			}
			catch(Exception e1){
				Log.e("travelistmatch", String.valueOf(e1.getMessage()));
			}
		}
		else if (flagResult == 1) {
			// 追加加载的数据
			if(loadData != null && this.loadData.size()>0)
			{
				// Appends into data, then notifies the adapter so the new rows are drawn.
				for(Travel travel:this.loadData){
					this.data.add(travel);
				}
				try{
					adapter.notifyDataSetChanged();
					
					// Puts the footer back in its button state, ready for the next page.
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					this.loadData.size();
				}
				catch(Exception e1) 
				{
					Log.e("bind date", String.valueOf(e1.getMessage()));
				}
	
			}
			else{
				// An empty page means nothing is left to load: the footer is hidden and removed,
				// and isLoading is reset.
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				this.listTravel.removeFooterView(loadingLayout);
				isLoading = false;
				Toast.makeText(TripView.this,this.getText(R.string.common_is_last_data),Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads the reply as UTF-8 and hands each LstTravelNest element to analyzeTravelList; if none
	 * is found, the returned list is empty.
	 */
	public ArrayList<Travel> parseTravel(String msg)throws XmlPullParserException, IOException
	{
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		ArrayList<Travel> travelList = new ArrayList<Travel>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(is, "UTF-8");
        while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT){
        	if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
        		if (xmlPullParser.getName().equals("LstTravelNest")) {
        			analyzeTravelList(xmlPullParser,travelList);
        		}
        	}
        }
        return travelList;
	}
	
	/**
	 * Reads until LstTravelNest closes and returns 0 there, or -1 if the document ends first;
	 * Result text goes into iwebResult before the MdlTravel blocks are checked.
	 */
	private int analyzeTravelList(XmlPullParser parser,ArrayList<Travel> listTravel)
	throws XmlPullParserException, IOException {
		while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
            	if (parser.getName().equals("Result")) {
            		// next() moves onto the element's text event, so getText returns the element
            		// content; the setters below use the same step.
            		parser.next();
            		this.iwebResult=Integer.parseInt(parser.getText());
            	} else if (this.iwebResult == 0 && parser.getName().equals("MdlTravel")) {
            		parser.next();
            		analyzeTravelSubList(parser,listTravel);
            	}
            } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                if (parser.getName().equals("LstTravelNest")) {
                    return 0;
                }
            }
        }
		return -1;
	}
	
	/**
	 * Builds one Travel per LstTravel element, filled by analyzeTravel, and returns 0 when
	 * MdlTravel closes.
	 */
	private int analyzeTravelSubList(XmlPullParser parser,ArrayList<Travel> listTravel)
	throws XmlPullParserException, IOException {
		while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("LstTravel")) {
                	parser.next();
                	Travel travel = new Travel();
                	analyzeTravel(parser,travel);
                    listTravel.add(travel);
                }
            }
            else if (parser.getEventType() == XmlPullParser.END_TAG) {
                if (parser.getName().equals("MdlTravel")) {
                    return 0;
                }
            }
        }
		return -1;
	}
	
	/**
	 * Copies each known child element into the matching Travel setter until LstTravel closes;
	 * unknown tags are passed over.
	 */
	private int analyzeTravel(XmlPullParser parser, Travel travel)throws XmlPullParserException, IOException {
		while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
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
					travel.setCreatTime(EncryptUtil.StringToDate(parser.getText()));
				} else if (parser.getName().equals("Content")) {
					// An empty element moves the parser to its end tag, where getText gives null;
					// that case and an empty string both give empty content.
					parser.next();
					String strContent = parser.getText();
					if(strContent!=null)
					{
						if(strContent.length()>0)
						{
							// Content arrives as Base64 of GB2312-encoded text, so it is decoded
							// to bytes and then built into a String with that charset.
							byte[] data = Base64.decodeBase64(strContent.getBytes());
							String gb = new String(data, "gb2312");
							travel.setContent(gb);
						}
						else
						{
							travel.setContent("");
						}
					}
					else
					{
						travel.setContent("");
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
					travel.setTripName(parser.getText());
				} else if (parser.getName().equals("CityName")) {
					parser.next();
					travel.setCityName(parser.getText());
				} else if (parser.getName().equals("Address")) {
					parser.next();
					String strAddress = parser.getText();
					if((strAddress!=null)&&(strAddress.length()>0))
					{
						// Only non-empty addresses go through RexAddress; null or empty values are
						// stored unchanged.
						strAddress = EncryptUtil.RexAddress(strAddress);
					}
                    travel.setAddress(strAddress);
				} else if (parser.getName().equals("SendType")) {
					parser.next();
					// The raw send type is wrapped between two string resources for display.
					travel.setSendType(this.getText(R.string.common_from_beging)+parser.getText()+this.getText(R.string.common_from_end));
				} else if (parser.getName().equals("IfPicture")) {
					parser.next();
					// parseBoolean gives true only for "true", in any case; any other text, or
					// null, gives false.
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
			} else if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstTravel")) {
					return 0;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns iwebResult when a reply is parsed, the HTTP status when it is not, and 4 on any
	 * exception.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<Travel> newData;
		@Override
		protected Integer doInBackground(Void... params) {
			int iReturn = 4;
			try {
				String strUrl = TripView.this.URL + "/" + TripView.this.METHOD_NAME;
				TripView.this.httpPostServer(strUrl,TripView.this.map);
				// Needs both a non-empty body and status 200; a reply with status 500, for
				// example, returns 500 and leaves the list unchanged.
				if ((TripView.this.callServerResult.length() > 0)&&(TripView.this.httpStatusCode == 200))
				{
					newData = TripView.this.parseTravel(TripView.this.callServerResult);
					iReturn = TripView.this.iwebResult;
				}
				else
				{
					iReturn = TripView.this.httpStatusCode;
				}
			} catch (InterruptedException e) {
			} catch(XmlPullParserException e){ 
				e.printStackTrace(); 
				iReturn = 4;
			} catch(IOException e){ 
				e.printStackTrace(); 
				iReturn = 4;
			} catch(Exception e){ 
				e.printStackTrace(); 
				iReturn = 4;
			}
			return iReturn;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			// Ends the refresh animation whatever the result.
			TripView.this.listTravel.onRefreshComplete();
			// Only result 0 swaps in the new rows; any other code leaves the list as it was, with
			// no notice.
			if (result == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so messages from worker threads are handled
	 * there. Code 0 binds the data, 1 to 3 show getResultToInfo text, 4 shows the list error, and
	 * anything else shows a network error.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			iResult = msg.getData().getInt("isNetResult");
			if (proDialog != null)
				proDialog.dismiss();
			if ((iResult == 0))// 0为成功
			{
				//绑定数据
				getDataForListview(flag);
			} else if ((iResult > 0) && (iResult < 4)){
				String title = getResultToInfo(iResult);
				Toast.makeText(TripView.this, title, Toast.LENGTH_SHORT).show();
			} else if (iResult == 4) {
				Toast.makeText(TripView.this,R.string.travellist_error, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(TripView.this,R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * In mode 2 it stores the parsed list in data and reports iwebResult. In mode 1 it stores it
	 * in loadData and reports 0 whatever the Result element held. An empty body or any exception
	 * reports 4.
	 */
	class LoginFailureHandler implements Runnable {
		@Override
		public void run() {
			int iReturn = 0;
			try {
				String strUrl = TripView.this.URL + "/"+ TripView.this.METHOD_NAME;
				TripView.this.httpPostServer(strUrl,TripView.this.map);
				if(TripView.this.flag == 2){
					if(TripView.this.callServerResult.length()>0)
					{
						TripView.this.data = TripView.this.parseTravel(TripView.this.callServerResult);
						iReturn = iwebResult;
					}
					else
					{
						iReturn = 4;
					}
				}
				if(TripView.this.flag == 1){
					if(TripView.this.callServerResult.length()>0)
					{
						TripView.this.loadData = TripView.this.parseTravel(TripView.this.callServerResult);
					}
					else
					{
						iReturn = 4;
					}
				}
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 4; // 其他未知错误
			}
			Log.d(this.toString(), "uplaod");
			// The code travels in a Bundle under "isNetResult", which is the key loginHandler
			// reads.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
	
	@Override
	protected void onStart() {
		// Registered on every start and unregistered in onStop, so each registration has a
		// matching release.
		this.receiver = new IstripFinishReceiver(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.valvivo.action.finish");
		registerReceiver(this.receiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(this.receiver);
		super.onStop();
	}
}
