/*
 * Shows the signed-in user's trip comments in a pull-to-refresh list, loads further pages on
 * request and deletes a comment after the user confirms. Loading runs on a LoginFailureHandler
 * thread or, for pull-to-refresh, a GetDataTask; deletion runs on an inviteFriendHandler thread.
 * Each posts to a web service method, parses the XML reply into TripComments and returns an
 * integer result code that loginHandler or onPostExecute turns into list updates or a toast.
 * SetParams or SetDelParams must fill map or delMap before a request starts. The flag field
 * decides whether a reply replaces data (2) or is appended through loadData (1).
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.MyTripCommentsAdatpter;
import com.valvivo.istrip2.model.TripComments;
import com.valvivo.istrip2.util.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyTripCommentsList extends BaseActivity{
	private MyTripCommentsAdatpter adapter;
	/**
	 * Written before SetParams so the "Flag" parameter and the later handling in
	 * LoginFailureHandler and loginHandler agree on the mode.
	 */
	private int flag=2;//1：表示加载更多，2：初始加载
	/**
	 * Paging cursor sent as CommentOid; starts at 0 and becomes the ID of the last row in data
	 * when the More button is tapped.
	 */
	private long commentsOid = 0;
	/**
	 * Set by analyzeTravel from the reply's Result element; 0 means comment rows follow.
	 */
	private int iwebResult=0;//Server返回结果值
	private int listPageSize=20;//每次载入条目数
	private TripListView listComments; //自定义下拉刷新列表
	private Button btnReturn;
	private TextView txtTitle;
	/**
	 * Index into data chosen in delCommentsByID; SetDelParams reads it only after the user
	 * confirms.
	 */
	private int delPosition;
	/**
	 * Result value parsed from the delete reply by analyzeInviteFriend.
	 */
	private int delResult=0;
	private boolean opFlag=false;
	private List<TripComments> data = new ArrayList<TripComments>(); //返回数据列表
	/**
	 * Holds the next page fetched in mode 1 until getDataForListview(1) appends it to data.
	 */
	private List<TripComments> loadData = new ArrayList<TripComments>();//加载更多
	private HashMap<String, String> map = new HashMap<String, String>(); //Server参数
	private HashMap<String, String> delMap = new HashMap<String, String>(); //Server参数
	
	/**
	 * True while the "more" footer is attached to the list, so getDataForListview never adds a
	 * second footer.
	 */
	private boolean isLoading=false;
	private LinearLayout layout;
	private ProgressBar progressBar;
	private TextView textView;
	private Button button;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT); 
	private LinearLayout loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_trip_comments_list_layout);
		// URL and METHOD_NAME are inherited from BaseActivity; every request posts to URL + "/" +
		// METHOD_NAME.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		METHOD_NAME = "GetTripCommentsByUserID";
		// Must run before bindData, because the reply handling uses listComments and the footer it
		// may add.
		SetView();
		bindData();
	}
	
	//Load comments data
	public void bindData()
	{
		try
		{
			//链接Server
			proDialog = ProgressDialog.show(this, getText(R.string.common_dialog_network).toString(), getText(R.string.common_dialog_waiting).toString(),true,true);
			// Mode 2 makes the reply replace data and rebuild the adapter instead of appending.
			flag=2;
			SetParams();
			// The request runs off the main thread; its result code comes back through
			// loginHandler, which also dismisses proDialog.
			Thread loginThread = new Thread(new LoginFailureHandler());
			loginThread.start();
		}
		catch(Exception ex)
		{
			Log.e("comment",String.valueOf(ex.getMessage()));
		}
	}
	//Server params
	private void SetParams()
	{
		// map is reused between requests, and put overwrites each key, so each call replaces the
		// previous page's values.
		map.put("LoginID",loginInfo.getLoginId());
		map.put("PWD",loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(listPageSize));
		map.put("CommentOid", String.valueOf(commentsOid));
	}
	//Server params
	private void SetDelParams()
	{
		delMap.put("LoginID",loginInfo.getLoginId());
		delMap.put("PWD",loginInfo.getPassword());
		// The ID stored here as a string is what loginHandler later compares against to find the
		// row to remove.
		String commentsID = String.valueOf(data.get(delPosition).getCommentsID());
		delMap.put("CommentOid", commentsID);
	}
	//提示删除
	public void delCommentsByID(int position)
	{
		// Kept in a field because the dialog's confirm callback runs later, after this method
		// returns.
		delPosition=position;
		new AlertDialog.Builder(MyTripCommentsList.this)
		.setTitle(getText(R.string.comments_del_confrim).toString())
		.setPositiveButton(getText(R.string.common_dialog_confirm).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SetDelParams();
				Thread delThread = new Thread(new inviteFriendHandler());
				delThread.start();				
			}
		})
		.setNegativeButton(getText(R.string.common_dialog_cancel).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { }
		})
		.show();
	}
	//View ini
	public void SetView()
	{
		txtTitle=(TextView)findViewById(R.id.mycomments_view_title);
		txtTitle.setText(getText(R.string.common_mytrip_comments_title));
		listComments = (TripListView) findViewById(R.id.mycomments_listcomments);
		listComments.setDividerHeight(0);
		listComments.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh always asks for an initial page and goes through GetDataTask,
				// whose onPostExecute ends the refresh indicator.
				flag=2;					
				SetParams();
				new GetDataTask().execute();
			}
		});
		btnReturn=(Button)findViewById(R.id.mycomments_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{ 
				MyTripCommentsList.this.finish();
			}
		});
	}
	//Server 返回结果
	Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Both load and delete replies arrive here, so the waiting dialog is closed first
        	// whatever the outcome.
        	if(proDialog != null){
				proDialog.dismiss();//关闭等待窗口
			}
        	// In load-more mode the spinner and text are hidden and the More button restored, even
        	// when the request failed.
        	if(flag==1)
        	{
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
        	}
			if (msg.getData().containsKey("isNetResult")) {
				iResult = msg.getData().getInt("isNetResult");
				// 0 is the server's success code; an empty data list binds nothing and shows no
				// message.
				if(iResult==0)//有参数返回
				{
					//page button
					if(data.size()>0)
					{	
						getDataForListview(flag);
					}
				}
				else if(iResult>0 && iResult<4)
				{
					String title=getResultToInfo(iResult);
					Toast.makeText(MyTripCommentsList.this, title, Toast.LENGTH_SHORT).show();
					MyTripCommentsList.this.finish();
				}
				else if(iResult==4)
				{
					Toast.makeText(MyTripCommentsList.this, R.string.tripcomments_loading_error, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(MyTripCommentsList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.getData().containsKey("iDelete")) 
			{
				int iDelete = msg.getData().getInt("iDelete");
				if(iDelete==0)
				{
					// The row is found by comparing IDs, not by delPosition, so it is removed even
					// if the list changed while the request ran.
					for(int i=0;i<data.size();i++)
					{
						if(String.valueOf(data.get(i).getCommentsID()).equals(delMap.get("CommentOid")))
						{
							data.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					// Once five or fewer rows remain, the More footer is removed and isLoading
					// cleared so a later full page can add it again.
					if(data.size()<=5 && isLoading)
					{
						isLoading=false;
						listComments.removeFooterView(loadingLayout);
					}
					Toast.makeText(MyTripCommentsList.this, R.string.comments_delete_successful, Toast.LENGTH_SHORT).show();
				}
				else if(iDelete>0 && iDelete<4)
				{
					String result=getResultToInfo(iDelete);
					Toast.makeText(MyTripCommentsList.this, result, Toast.LENGTH_SHORT).show();
					MyTripCommentsList.this.finish();
				}
				else if(iDelete==5)
				{
					Toast.makeText(MyTripCommentsList.this, R.string.comments_delete_failed, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(MyTripCommentsList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
			}				
        }
    };

    private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<TripComments> newData;
		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at 4 so that any caught exception reports a local failure.
			int iReturn=4;
			try {//链接Server
				// Locks on the activity like the worker threads, so METHOD_NAME, callServerResult
				// and httpStatusCode serve one request at a time.
				synchronized(MyTripCommentsList.this) {
				METHOD_NAME = "GetTripCommentsByUserID";
				String strUrl = URL + "/"+METHOD_NAME;
				httpPostServer(strUrl,map);
				// Only a non-empty body with status 200 is parsed; the code then becomes the
				// server's Result, otherwise the HTTP status itself.
				if(callServerResult.length()>0 && httpStatusCode==200)
				{
					newData=parseTravel(callServerResult);
					iReturn=iwebResult;
				}
				else
				{
					iReturn=httpStatusCode;
				}
				}
			}
			catch (InterruptedException e) {
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				iReturn=4;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				iReturn=4;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				iReturn=4;
			}
			return iReturn;
		}
		@Override
		protected void onPostExecute(Integer result) {

			listComments.onRefreshComplete();
			// Only success replaces data and rebuilds the list; any other code just stops the
			// refresh indicator, with no toast.
			if(result==0)
			{
				data = newData;
				getDataForListview(2);
			}

			super.onPostExecute(result);
		}
	}

    //Listview加载
	public void getDataForListview(int flagResult) 
	{        
		try
		{
			if(flagResult==2)
			{
	        	// The footer is built only when at least a full page arrived and none is attached;
	        	// for example 12 rows with a page size of 20 show no More button.
	        	if(data.size()>0 && data.size()>=listPageSize && !isLoading)
	        	{
	        		isLoading=true;
					layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bgground_refresh));
					progressBar = new ProgressBar(this);
					progressBar.setPadding(250, 0, 0,0);
					layout.addView(progressBar, WClayoutParams);
					 
					textView = new TextView(this);
					textView.setText(getText(R.string.common_listview_loading));
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					layout.addView(textView, FFlayoutParams);
		        	// Spinner and loading text stay hidden until the More button is tapped.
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
		        	// Added as not selectable so taps on the footer are not treated as list item
		        	// clicks.
		        	listComments.addFooterView(loadingLayout,null,false);	
		        	button.setOnClickListener(new View.OnClickListener() { 
						public void onClick(View v) 
						{
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
							flag=1;
							// The last row's ID becomes the cursor: if data ends with comment 57,
							// the next request sends CommentOid 57 in mode 1.
							commentsOid=data.get(data.size()-1).getCommentsID();
							adapter.notifyDataSetChanged();
							SetParams();							
							Thread loginThread = new Thread(new LoginFailureHandler());
							loginThread.start();
						}
					});  
	        	}
		        // A new adapter is made on every mode-2 load because data may now be a different
		        // list object from the one the old adapter held.
		        adapter = new MyTripCommentsAdatpter(MyTripCommentsList.this,data,listComments);
		        listComments.setAdapter(adapter);
        		listComments.setCacheColorHint(0);
			}
			if(flagResult==1)
			{	
				// In mode 1 a non-empty page is appended in order; an empty or null page means the
				// end, so the footer is removed and a toast says so.
				if(loadData!=null && loadData.size()>0)
				{
					for(TripComments trip : loadData)
					{
						data.add(trip);
					}
					adapter.notifyDataSetChanged();
				}
				else
				{
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					listComments.removeFooterView(loadingLayout);
					isLoading=false;
					Toast.makeText(MyTripCommentsList.this, getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch(Exception ex)
		{
			Log.e("listvie",String.valueOf(ex.getMessage()));
		}
    }
    
    //XML操作部分
    public void parseInviteFriend(String xmlStr) throws XmlPullParserException,IOException {
        // Reads the delete reply; only elements inside LstResult are examined.
        InputStream is = new ByteArrayInputStream(xmlStr.getBytes());
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                if (parser.getName().equals("LstResult")) {
                	this.analyzeInviteFriend(parser);
                }
                break;
            case XmlPullParser.END_TAG:
                break;
            }
            eventType = parser.next(); // 取得下一个事件类型
        }
    }
    /**
     * Consumes events up to the closing LstResult tag and returns 0 there, or -1 if the document
     * ends first; the caller ignores the value.
     */
    private int analyzeInviteFriend(XmlPullParser parser)throws XmlPullParserException,IOException {
        int eventType = parser.next(); // 取得下一个事件类型
        while (eventType != XmlPullParser.END_DOCUMENT
                && (eventType != XmlPullParser.END_TAG || !parser.getName().equals("LstResult"))) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                if (parser.getName().equals("Result")) {
                	eventType = parser.next();
                	// After next() the parser sits on the element's text, which must be an integer
                	// or parseInt throws.
                	delResult=Integer.parseInt(parser.getText());
                }
            }
            eventType = parser.next();// 重新获取下一个事件类型
        }
        if (eventType == XmlPullParser.END_TAG
                && parser.getName().equals("LstResult")) {
            return 0;
        }
        return -1;
    }
	/**
	 * Collects the rows from every LstTripCommentsNest block in order; returns an empty list when
	 * none are present.
	 */
	public List<TripComments> parseTravel(String xmlStr)throws XmlPullParserException, IOException
    {
		InputStream is = new ByteArrayInputStream(xmlStr.getBytes());
        List<TripComments> travelList = new ArrayList<TripComments>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                if (parser.getName().equals("LstTripCommentsNest")) {
                	this.analyzeTravel(parser,travelList);
                }
                break;
            case XmlPullParser.END_TAG:
                break;
            }
            eventType = parser.next(); // 取得下一个事件类型
        }
        return travelList;
    }
    private int analyzeTravel(XmlPullParser parser,List<TripComments> listComments) 
    	throws XmlPullParserException,IOException {
        int eventType = parser.next(); // 取得下一个事件类型
        while (eventType != XmlPullParser.END_DOCUMENT
                && (eventType != XmlPullParser.END_TAG || !parser.getName().equals("LstTripCommentsNest"))) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
            	// Result has to come before the other elements, since every later start tag is
            	// checked against iwebResult.
            	if (parser.getName().equals("Result")) {
            		eventType = parser.next();
            		iwebResult=Integer.parseInt(parser.getText());
            	}
            	else
            	{
                    // A nonzero Result stops parsing at the next element, so no rows are kept; for
                    // example Result 3 yields an empty list with iwebResult 3.
                    if(iwebResult!=0)
                    	return 2;
                    if (parser.getName().equals("MdlTripComments")) {
                        eventType = parser.next();
                        this.analyzeListComments(parser,listComments);
                    }
            	}
            }
            eventType = parser.next();// 重新获取下一个事件类型
        }
        if (eventType == XmlPullParser.END_TAG
                && parser.getName().equals("LstTripCommentsNest")) {
            return 0;
        }
        return -1;
    }
    /**
     * Each LstTripComments element inside MdlTripComments becomes one TripComments, added in
     * document order.
     */
    private int analyzeListComments(XmlPullParser parser,List<TripComments> listComments)
    	throws XmlPullParserException,IOException {
        int eventType = parser.next(); // 取得下一个事件类型
        while (eventType != XmlPullParser.END_DOCUMENT
                && (eventType != XmlPullParser.END_TAG || !parser.getName().equals("MdlTripComments"))) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
               if (parser.getName().equals("LstTripComments")) {
            	   eventType = parser.next();
                   TripComments tc=new TripComments();
                   this.analyzeTravelComments(parser,tc);
                   listComments.add(tc);
               }
            }
            eventType = parser.next();// 重新获取下一个事件类型
        }
        if (eventType == XmlPullParser.END_TAG
                && parser.getName().equals("MdlTripComments")) {
            return 0;
        }
        return -1;
    }
    private int analyzeTravelComments(XmlPullParser parser,TripComments comments)
    	throws XmlPullParserException,IOException {
        int eventType = parser.next(); // 取得下一个事件类型
        while (eventType != XmlPullParser.END_DOCUMENT
                && (eventType != XmlPullParser.END_TAG || !parser.getName().equals("LstTripComments"))) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                if (parser.getName().equals("TripOID")) {
                	// Each field is read from the text event after its start tag; an empty element
                	// yields no text, so parseLong throws and the worker reports code 4.
                	eventType = parser.next();
                	comments.setTripOID(Long.parseLong(parser.getText()));
                }
                else if (parser.getName().equals("CommentID")) {
                	eventType = parser.next();
                	comments.setCommentsID(Long.parseLong(parser.getText()));
                }
                else if (parser.getName().equals("Content")) {
                	eventType = parser.next();
                	comments.setContent(parser.getText());
                }
                else if (parser.getName().equals("SendType")) {
                	eventType = parser.next();
                	// The send type is shown wrapped between two string resources.
                	comments.setSendType(getText(R.string.common_from_beging).toString()+ parser.getText()+ getText(R.string.common_from_end).toString());
                }
                else if (parser.getName().equals("CreateUserID")) {
                	eventType = parser.next();
                	comments.setCreatUserID(Long.parseLong(parser.getText()));
                }
                else if (parser.getName().equals("NickName")) {
                	eventType = parser.next();
                	comments.setCreatNickName(parser.getText());
                }
                else if (parser.getName().equals("CreateTime")) {
                	eventType = parser.next();
                	// The date is parsed first because the display text is formatted from the
                	// stored Date.
                	comments.setCreatTime(EncryptUtil.StringToDate(parser.getText()));
                	comments.setFormatDate(EncryptUtil.CreateFormat(comments.getCreatTime(), ""));
                }
                else if (parser.getName().equals("UserImgPath")) {
                	eventType = parser.next();
                	comments.setUserImageUrl(parser.getText());
                }
                else if (parser.getName().equals("TripTitle")) {
                	eventType = parser.next();
                	comments.setTripTitle(parser.getText());
                }
            }            
            eventType = parser.next();// 重新获取下一个事件类型
        }
        if (eventType == XmlPullParser.END_TAG
                && parser.getName().equals("LstTripComments")) {
            return 0;
        }
        return -1;
    }
    
    //多线程链接server
    class LoginFailureHandler implements Runnable {
		public void run() {
			Message msg=new Message();
			int iReturn=0;
			try {
				// Holds the activity lock for the whole request and parse, shared with GetDataTask
				// and inviteFriendHandler.
				synchronized(MyTripCommentsList.this) {
				// Set again under the lock because a delete may have left METHOD_NAME pointing at
				// the delete method.
				METHOD_NAME = "GetTripCommentsByUserID";
				String strUrl = URL + "/"+METHOD_NAME;
				httpPostServer(strUrl,map);
				if(flag==2)
				{
					if(httpStatusCode==200)
					{
						if(callServerResult.length()>0)
						{
							// Mode 2 assigns a freshly parsed list to data on this worker thread;
							// loginHandler then binds it.
							data=parseTravel(callServerResult);
							iReturn=iwebResult;
						}
						else
							iReturn=4;
					}
					else
					{
						iReturn=httpStatusCode;
					}
				}
				if(flag==1)
				{
					if(httpStatusCode==200)
					{
						if(callServerResult.length()>0)
						{
							// Mode 1 leaves data untouched and stores the page in loadData for the
							// handler to append.
							loadData=parseTravel(callServerResult);
							iReturn=iwebResult;
						}
						else
							iReturn=4;
					}
					else
					{
						iReturn=httpStatusCode;
					}
				}
				}
			}
			catch(Exception ex)
			{
				Log.e(this.toString(),String.valueOf(ex.getMessage()));
				iReturn=4;
			}
	        // This local Bundle hides the data field only within this method.
	        Bundle data = new Bundle();
	        data.putInt("isNetResult", iReturn);
	        msg.setData(data);
	        // The handler was created on the main thread, so the reply is processed there.
	        loginHandler.sendMessage(msg);
		}
	}
    class inviteFriendHandler implements Runnable {
		public void run() {
			Message msg=new Message();
			int iReturn=0;
			try {
				synchronized(MyTripCommentsList.this) {
				// Switches METHOD_NAME under the lock; the load runnables set it back before their
				// own requests.
				METHOD_NAME = "DelCommentByCommentID";
				String strUrl = URL + "/"+METHOD_NAME;
				httpPostServer(strUrl,delMap);
				if(httpStatusCode==200)
				{
					if(callServerResult.length()>0)
					{
						parseInviteFriend(callServerResult);
						// The code is the Result value the XML parse left in delResult.
						iReturn=delResult;
					}
					else
						iReturn=5;
				}
				else
				{
					iReturn=httpStatusCode;
				}
				}
			}
			catch(Exception ex)
			{
				Log.e(this.toString(),String.valueOf(ex.getMessage()));
				// Failures report 5, which loginHandler shows as a failed delete rather than a
				// network error.
				iReturn=5;
			}
	        Bundle data = new Bundle();
	        data.putInt("iDelete", iReturn);
	        msg.setData(data);
	        // Uses the key "iDelete" so loginHandler can tell this reply from a load reply.
	        loginHandler.sendMessage(msg);
		}
	}
}
