/*
 * Shows the list of users linked to the user whose ID arrives in the "userID" extra, fetched page
 * by page from the PersonServ web service. A first page is requested on a background thread by
 * bindData or by pull-to-refresh, the XML reply is parsed into AccountInfo rows, and a result code
 * comes back through loginHandler or onPostExecute, which then calls getDataForListview to render
 * or append. The flag field decides both the request sent and whether the reply replaces the list
 * (2) or is appended to it (1), so it must be set before SetParams and keep its value until the
 * reply is handled. Follow and cancel-follow requests follow the same pattern: a confirm dialog, a
 * worker thread and a message to loginHandler. All requests share the inherited response fields
 * httpStatusCode and callServerResult.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.FansListAdapter;
import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.IstripFinishReceiver;
import com.valvivo.istrip2.util.PreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FansList extends BaseActivity {
	/**
	 * Code from the last Result element read by analyzeFriendList; it keeps its value between
	 * parses and, when non-zero, stops MdlFriend entries from being collected.
	 */
	private int iwebResult = 0;
	/**
	 * 2 means first page or refresh, 1 means next page; the handler passes it to
	 * getDataForListview to choose between replacing and appending.
	 */
	private   int flag = 2;
	/**
	 * Paging cursor sent as ReferenceID; it stays "0" until the more button copies the last row's
	 * invite ID into it.
	 */
	private   String friendID = "0";
	/**
	 * data holds the rows on screen; loadData holds a fetched next page until it is appended to
	 * data.
	 */
	private List<AccountInfo> data,loadData;
	/**
	 * Parameter maps for the list, follow and cancel requests; each builder overwrites the same
	 * keys, so a map always holds its latest call's values.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String >mapInvite = new HashMap<String, String>();
	private   HashMap<String, String >mapCancel = new HashMap<String, String>();
	
	private   int opFlag = 0;
	/**
	 * True while the load-more footer is attached, so a second footer is never added.
	 */
	private boolean isLoading = false;
	private IstripFinishReceiver receiver;
	private  int inVite = 0; // 加关注接口返回值
	private  String userOID = "0";// 用户ID
	/**
	 * Row index of the pending follow or cancel, set before the confirm dialog and read by the
	 * parameter builders and by loginHandler when it updates that row.
	 */
	private int attetionPosition;
	private TripListView listFriend;
	private FansListAdapter adapter;
	private OnItemClickListener listerner;
	private Button btnReturn,btnHome;
	private LinearLayout loadingLayout = null;	
	private LinearLayout layout = null;
	private ProgressBar progressBar = null;
	private Button button = null;
	private TextView textView = null;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fans_list_layout);
        
       // URL must be set before bindData runs, because the first request thread builds its address
       // from it.
       URL = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
        METHOD_NAME="GetFriendsUserInfo";
     
        
        setView();
        bindData(); 
        this.insertCache(this);
    }
    public void setView(){
        listFriend = (TripListView) findViewById(R.id.fanslist_listfans);
		listFriend.setDividerHeight(1);
		
		// Refresh goes through GetDataTask instead of LoginFailureHandler, so its result reaches
		// onPostExecute rather than loginHandler.
		listFriend.setonRefreshListener(new TripListView.OnRefreshListener() {	
			
			public void onRefresh() {
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}
			
		});
		btnReturn = (Button) findViewById(R.id.fanslist_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		listerner = new OnItemClickListener()
		{
				@Override
				public void onItemClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					// Position 0 is skipped and the rest are shifted down by one, so clicked
					// position 1 opens data index 0.
					if(arg2>0){
					Intent intent = new Intent(FansList.this,PersonalInformation.class);
					AccountInfo info = data.get(arg2-1);
					Bundle bundle = new Bundle();
					bundle.putString("userID", String.valueOf(info.getFriendOid()));
					bundle.putString("userImgUrl", info.getImagPath());
					intent.putExtras(bundle);
					startActivity(intent);	
					}
				}
		};
		   btnHome = (Button) findViewById(R.id.fanslist_btn_gohome);
		    btnHome.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					 // Finishes every non-null activity recorded in the shared list, then empties
					 // the list so it holds no finished activities.
					 for(int i=0;i<PreferencesUtil.activityList.size();i++){
 			    		 if( PreferencesUtil.activityList.get(i)!=null ){
	    	             PreferencesUtil.activityList.get(i).finish(); 
 			    		 }
 			    			}
					 PreferencesUtil.activityList.clear();
					 FansList.this.finish();
				}
			});
    }
    
    /**
     * Renders a reply: with 2, the whole of data goes into a fresh adapter and the footer is added
     * or removed by page size; with 1, loadData is appended to data, or the footer is dropped when
     * the page is empty.
     */
    public void getDataForListview(int FlagResult){
    
    if(FlagResult == 2){
		if (data.size() > 0) {
			
			//添加加载更多按钮
            if (data.size() >= pageSize && isLoading == false) {
                isLoading = true;
               
          
                
                layout = new LinearLayout(this);//创建布局
    			layout.setOrientation(LinearLayout.HORIZONTAL);
    			layout.setGravity(Gravity.CENTER_HORIZONTAL);
    			layout.setBackgroundDrawable(getResources()
    					.getDrawable(R.drawable.bgground_refresh));
    			//布局中添加进度条
    			progressBar = new ProgressBar(this);
    			// The progress bar and text start hidden and only the more button shows until it
    			// is pressed.
    			progressBar.setPadding(250,0,0,0);
    			layout.addView(progressBar,WClayoutParams);
    			//布局中添加文字
    			textView=new TextView(this);
    			textView.setText(getText(R.string.common_listview_loading));
    			textView.setTextColor(Color.BLACK);
    			textView.setGravity(Gravity.CENTER_VERTICAL);
    			layout.addView(textView,FFlayoutParams);
    			progressBar.setVisibility(View.GONE);
    			textView.setVisibility(View.GONE);
                
                button = new Button(this);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(Color.BLACK);
                button.setTextSize(16);
                button.setLayoutParams(FFlayoutParams);
                button.setText(getText(R.string.common_listview_more));
                button.setGravity(Gravity.CENTER);	
                //布局中添加按钮
                layout.addView(button,FFlayoutParams);
                layout.setGravity(Gravity.CENTER);
                
                loadingLayout = new LinearLayout(this);//总体布局
                loadingLayout.addView(layout,FFlayoutParams);
                loadingLayout.setGravity(Gravity.CENTER);
                
                // Added as not selectable, so tapping the footer does not fire the item click
                // listener.
                listFriend.addFooterView(loadingLayout, null, false);
                
                button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						button.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
						// The next page starts after the last row shown, identified by its invite
						// ID.
						flag = 1;
						friendID = data.get(data.size()-1).getInviteID();				
						adapter.notifyDataSetChanged();
						SetParams();
						// Same runnable as the first load, but with flag 1 it parses into loadData
						// and leaves data untouched until loginHandler calls
						// getDataForListview(1).
						Thread loginThread = new Thread(new LoginFailureHandler());
		   		        loginThread.start();
		   		     
					}
				});
            }
            
            // A refresh that returns fewer rows than a page removes an existing footer; with
            // pageSize 10, going from 10 rows to 7 drops it.
            if(data.size()<pageSize && isLoading){
            	listFriend.removeFooterView(loadingLayout);
        		isLoading = false;
            }
			
			// A new adapter is built on every page-2 render, so rows left from earlier pages are
			// discarded.
			adapter = new FansListAdapter(this, data,listFriend,opFlag);
			listFriend.setAdapter(adapter);
			listFriend.setOnItemClickListener(listerner);
			
			listFriend.setCacheColorHint(0);
		}else {
			// With no rows, an adapter is still set so the list shows as empty rather than keeping
			// the old rows.
			listFriend.setAdapter(adapter = new FansListAdapter(this, data,listFriend,opFlag));
			Toast.makeText(this, getText(R.string.friendinvit_search_isempty), Toast.LENGTH_LONG).show();
		}
	}
                    // Only reached after the footer button was pressed, so progressBar, textView,
                    // button and loadingLayout are already built.
                    if (FlagResult == 1) {
				
					// An empty next page means the end of the data: the footer is removed and
					// isLoading is cleared, so a later refresh with a full page can add it again.
					if (loadData == null || loadData.size()<= 0) {         
						        isLoading = false;
                                progressBar.setVisibility(View.GONE);
                                textView.setVisibility(View.GONE);
                                button.setVisibility(View.GONE);
                                listFriend.removeFooterView(loadingLayout);
						Toast.makeText(this,
						getText(R.string.common_is_last_data), Toast.LENGTH_SHORT)
						.show();

					} else {
						for (AccountInfo info : loadData) {
							data.add(info);
						}
						adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        // The button comes back so the user can ask for the following page.
                        button.setVisibility(View.VISIBLE);

					
                }


		}
    }

	/**
	 * Without a "userID" extra no request is made and the list stays empty.
	 */
	public void bindData(){
		 Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if(bundle != null){
            	if(bundle.containsKey("userID")){
            		userOID = bundle.getString("userID");
            		final Thread loginThread = new Thread(new LoginFailureHandler());
           		    proDialog = ProgressDialog.show(FansList.this,
           		    getText(R.string.common_dialog_network).toString(),
           		    getText(R.string.common_dialog_waiting).toString(),true, true);
         		      proDialog.setCancelable(true);
         		     // Cancelling the dialog interrupts the worker; it then drops its result if
         		     // the interrupt flag is still set after the post returns.
         		     proDialog.setOnCancelListener(
         		        new DialogInterface.OnCancelListener(){
         		 	            public void onCancel(DialogInterface dialog) {
         		 	            	loginThread.interrupt();
         		 	            }
         		        });
            		// flag and the map must be set before the thread starts, since the thread
            		// reads both.
            		flag = 2;
    				SetParams();
    				loginThread.start();
            	}	
       	 }
	}
	private void SetParams(){
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("ReferenceID", String.valueOf(friendID));
		map.put("InfoType", String.valueOf(0));
		map.put("UserID", userOID);
	}
	private void SetAttetionParams(){
		mapInvite.put("LoginID", loginInfo.getLoginId());
		mapInvite.put("PWD", loginInfo.getPassword());
		// attetionPosition must be a valid index into data when this runs, or get throws before
		// the request is sent.
		mapInvite.put("OneUserID",String.valueOf(data.get(attetionPosition).getFriendOid()));
	}
	private void SetCancelParams(){
		mapCancel.put("LoginID", loginInfo.getLoginId());
		mapCancel.put("PWD", loginInfo.getPassword());
		mapCancel.put("FriendsOID",String.valueOf(data.get(attetionPosition).getFriendOid()));
	}
	/**
	 * Stores the row index, asks for confirmation, and only on confirm shows progress, builds the
	 * follow parameters and starts inviteFriendHandler; choosing cancel does nothing.
	 */
	public void inviteFriendByID(final int position){		
		attetionPosition = position;
		 new AlertDialog.Builder(this)
		.setTitle(getText(R.string.attation_confirm).toString())
	    .setPositiveButton(getText(R.string.common_dialog_confirm).toString(), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {					
					     proDialog = ProgressDialog.show(FansList.this,
					     getText(R.string.common_dialog_network).toString(),
					     getText(R.string.common_dialog_waiting).toString(),true, true);
					     SetAttetionParams();
     		             Thread inviteThread = new Thread(new inviteFriendHandler());
     		             inviteThread.start();
     		     	
			    }
	    }).setNegativeButton(getText(R.string.common_dialog_cancel).toString(), new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	    }).show();
		
    }
	
	/**
	 * Same flow as inviteFriendByID, but sends the cancel-follow request, whose reply comes back
	 * under the "iCancel" key.
	 */
	public void cancelFriendByID(final int position){
		attetionPosition = position;
		 new AlertDialog.Builder(this)
		.setTitle(getText(R.string.attation_cancel_confirm).toString())
	    .setPositiveButton(getText(R.string.common_dialog_confirm).toString(), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {					
					     proDialog = ProgressDialog.show(FansList.this,
					     getText(R.string.common_dialog_network).toString(),
					     getText(R.string.common_dialog_waiting).toString(),true, true);
					     SetCancelParams();
     		             Thread inviteThread = new Thread(new CancelHandler());
     		             inviteThread.start();
			    }
	    }).setNegativeButton(getText(R.string.common_dialog_cancel).toString(), new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	    }).show();
	}
	
	public void parseInviteFriend(String value) 
			throws XmlPullParserException, IOException  {
			// Parses the follow or cancel reply, storing the code from Result inside LstResult
			// into inVite; the text is turned into bytes with the platform default charset.
			InputStream is = new ByteArrayInputStream(value.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    XmlPullParser xmlPullParser =  factory.newPullParser();
		    xmlPullParser.setInput(is, "UTF-8"); 	
		    while ((xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
		    	if((xmlPullParser.getEventType()) == XmlPullParser.START_TAG 
		    	 && xmlPullParser.getName().equals("LstResult")){
		    		analyzeInviteFriend(xmlPullParser);	
		    	}
		    }	
	}
	/**
	 * Scans from LstResult until its end tag (returns 0) or the document end (returns -1); callers
	 * ignore the return value.
	 */
	private int analyzeInviteFriend(XmlPullParser parser)
				        throws XmlPullParserException, IOException{
	    while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
	    	
	    	 if ((parser.getEventType()) == XmlPullParser.START_TAG 
	    	&& parser.getName().equals("Result")) {
		    	 parser.next();
		    	 // If no Result element is present, inVite keeps the value from an earlier reply.
		    	 inVite = Integer.parseInt(parser.getText());
	    	}
	    	else if( parser.getEventType() == XmlPullParser.END_TAG
	    			&& parser.getName().equals("LstResult")){
				return 0;
	    	}	
		}
		return -1;
	}
	
	//解析好友信息
	public ArrayList<AccountInfo> parseFriend(String value) 
			throws XmlPullParserException, IOException  {
			// Builds a new list from every LstFriends entry under MdlFriend inside LstFriendsNest;
			// a reply without these elements gives an empty list.
			InputStream is = new ByteArrayInputStream(value.getBytes());
			ArrayList<AccountInfo> friendList = new ArrayList<AccountInfo>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    XmlPullParser xmlPullParser =  factory.newPullParser();
		    xmlPullParser.setInput(is, "UTF-8"); 	
		    while ((xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
		    	if((xmlPullParser.getEventType()) == XmlPullParser.START_TAG 
		    	 && xmlPullParser.getName().equals("LstFriendsNest")){
		    		analyzeFriendList(xmlPullParser,friendList);	
		    	}
		    }	
		    return friendList;
	}
	private int analyzeFriendList(XmlPullParser parser,ArrayList<AccountInfo> listFriend)
			        throws XmlPullParserException, IOException{
    while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
    	
    	 // Result is read into iwebResult, and MdlFriend entries are only collected while it is 0,
    	 // so a Result placed after MdlFriend does not stop that block from being read.
    	 if ((parser.getEventType()) == XmlPullParser.START_TAG 
    	       && parser.getName().equals("Result")) {
	    	 parser.next();
	    	 iwebResult = Integer.parseInt(parser.getText());
    	}else if(iwebResult == 0 
    	       && parser.getEventType() == XmlPullParser.START_TAG  
               && parser.getName().equals("MdlFriend")){
    	 parser.next();
    	 analyzeFriendSubList(parser,listFriend);	    	
    }else if( parser.getEventType() == XmlPullParser.END_TAG
    			&& parser.getName().equals("LstFriendsNest")){
			return 0;
    }	
}
return -1;
}
	/**
	 * Collects each LstFriends entry until MdlFriend closes, passing one new AccountInfo to
	 * analyzeFriend per entry.
	 */
	private int analyzeFriendSubList(XmlPullParser parser,ArrayList<AccountInfo> listFriend)
	throws XmlPullParserException, IOException{
while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
	
	 if ((parser.getEventType()) == XmlPullParser.START_TAG 
	       && parser.getName().equals("LstFriends")) {
    	 parser.next();
    	 AccountInfo friend = new AccountInfo();
    	 analyzeFriend(parser,friend);	    
    	 listFriend.add( friend);
	}else if( parser.getEventType() == XmlPullParser.END_TAG
			&& parser.getName().equals("MdlFriend")){
		return 0;
	}	
}
return -1;
}
	
	/**
	 * Fills one AccountInfo from the child elements of LstFriends by advancing one event past each
	 * known start tag and reading its text; unknown tags are ignored.
	 */
	private int analyzeFriend(XmlPullParser parser, AccountInfo friend)
	throws XmlPullParserException, IOException{
		while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
			
			if ((parser.getEventType()) == XmlPullParser.START_TAG) {
				if (parser.getName().equals("FriendID")) {
					parser.next();
					// An empty or non-numeric FriendID makes parseLong throw, which the calling
					// runnable or task turns into code 4.
					friend.setFriendOid(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("FriendRefenceID")) {
					parser.next();
					friend.setInviteID(parser.getText());
				} else if (parser.getName().equals("CityName")) {
					parser.next();
					friend.setCityName(parser.getText());
				} else if (parser.getName().equals("Sign")) {
					parser.next();
					friend.setSign(parser.getText());
				} else if (parser.getName().equals("UserImgPath")) {
					parser.next();
					friend.setImagPath(parser.getText());
				} else if (parser.getName().equals("NickName")) {
					parser.next();
					friend.setNickName(parser.getText());
				} else if (parser.getName().equals("TripNum")) {
					parser.next();
					friend.setTripCount(parser.getText());
				} else if (parser.getName().equals("TravelNum")) {
					parser.next();
					friend.setTravelCount(parser.getText());
				}else if(parser.getName().equals("IfFriend")){
					parser.next();
					friend.setIfFriend(parser.getText());
				}else if(parser.getName().equals("IfAttention")){
					parser.next();
					friend.setIfAttention(parser.getText());
				}
				
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstFriends")) {
				return 0;
			}
		}

		return -1;
}
	
    /**
     * Runs on the main thread and handles the three reply kinds by their bundle key; the progress
     * dialog is dismissed first in every case.
     */
    Handler loginHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) {
			if(proDialog != null){
				proDialog.dismiss();    			  
			}
			if(msg.getData().containsKey("isNetResult")){
				iResult = msg.getData().getInt("isNetResult");
				// A failed next-page load brings the more button back so the page can be requested
				// again.
				if(iResult != 0 && flag == 1){
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
				}
				if(iResult ==0){		
					getDataForListview(flag);
				}else if(iResult >0 && iResult<4){
					final String sInfo = getResultToInfo(iResult);
					Toast.makeText(FansList.this, sInfo,
				      Toast.LENGTH_SHORT).show();
					finish();
				}else if(iResult ==4){
					Toast.makeText(FansList.this, R.string.friendinvit_loading_error, Toast.LENGTH_SHORT).show();
			    }else{
			    	Toast.makeText(FansList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
			    }
			}
			if(msg.getData().containsKey("isInviteResult")){
				int iInviteResult = msg.getData().getInt("isInviteResult");
				if(iInviteResult ==0){					
					Toast.makeText(FansList.this, R.string.common_op_successful, Toast.LENGTH_SHORT).show();					
					// A successful follow sets the row's attention flag to "0" and a successful
					// cancel sets it to "1", then the adapter redraws the row.
					data.get(attetionPosition).setIfAttention("0");
					adapter.notifyDataSetChanged();
				}else if(iInviteResult >0 && iInviteResult<4){
					final String sInfo = getResultToInfo(iInviteResult);
					Toast.makeText(FansList.this, sInfo,
				      Toast.LENGTH_SHORT).show();
					finish();
				}else if(iInviteResult == 4){
					Toast.makeText(FansList.this, R.string.attation_refrain,
							Toast.LENGTH_SHORT).show();
				}else if(iInviteResult == 5){
					Toast.makeText(FansList.this, R.string.attation_oneself,
							Toast.LENGTH_SHORT).show();
				}else if(iInviteResult == 7){
					Toast.makeText(FansList.this, R.string.common_op_failed,
							Toast.LENGTH_SHORT).show();
				}else{
			        	Toast.makeText(FansList.this, R.string.common_net_error,
			        			Toast.LENGTH_SHORT).show();
	
			   }
			}
			if(msg.getData().containsKey("iCancel")){
				int iCancel = msg.getData().getInt("iCancel");
				if(iCancel ==0){
					Toast.makeText(FansList.this, R.string.common_op_successful, Toast.LENGTH_SHORT).show();					
					data.get(attetionPosition).setIfAttention("1");			
					adapter.notifyDataSetChanged();
				}else if(iCancel >0 && iCancel<4){
					final String sInfo = getResultToInfo(iCancel);
					Toast.makeText(FansList.this, sInfo,
				      Toast.LENGTH_SHORT).show();
					finish();
				}else if(iCancel == 4){
					Toast.makeText(FansList.this, R.string.attation_refrain,
							Toast.LENGTH_SHORT).show();
				}else if(iCancel == 5){
					Toast.makeText(FansList.this, R.string.attation_cancel_oneself,
							Toast.LENGTH_SHORT).show();
				}else if(iCancel == 7){
					Toast.makeText(FansList.this, R.string.common_op_failed,
							Toast.LENGTH_SHORT).show();
				}else{
			        	Toast.makeText(FansList.this, R.string.common_net_error,
			        			Toast.LENGTH_SHORT).show();
			    }
			}
			
		}
    };
    
    /**
     * Worker for list requests: posts the list map and leaves the parsed rows in data (flag 2) or
     * loadData (flag 1), then sends the code under "isNetResult".
     */
    class LoginFailureHandler implements Runnable {
		public void run() {
			int iReturn = 0;
			try {
				
                    METHOD_NAME = "GetFriendsUserInfo";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
			
				// Leaving without a message keeps the current list and leaves the dialog to the
				// cancel that caused the interrupt.
				if(Thread.currentThread().isInterrupted()){
					return;
				}
				if(flag == 2){
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {																						
						data = parseFriend(callServerResult);
						// On HTTP 200 the code is the server's Result, not the HTTP status; an
						// empty body gives 4, and other statuses are passed on as they are, so 404
						// reaches the handler as 404.
						iReturn = iwebResult;
					}else{
						iReturn = 4;
					}
				}else{
					iReturn = httpStatusCode;
				}
				}
				if(flag == 1){																
					  if (httpStatusCode == 200) {
							if (callServerResult.length() > 0) {						
										loadData = parseFriend(callServerResult);
										iReturn = iwebResult;
									
							}else{
								iReturn = 4;
							}
						}else{
							iReturn = httpStatusCode;
						}
					}
			} catch (Exception ex) {
				android.util.Log.e(this.toString(), String.valueOf(ex.getMessage()));
				// Any failure, a parse error included, becomes code 4, shown as a loading error.
				iReturn = 4;
			}
			android.util.Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
    
    /**
     * Worker for the follow request; its code is the reply's Result on HTTP 200, 7 for an empty
     * body or an exception, or else the HTTP status.
     */
    class inviteFriendHandler implements Runnable {
		public void run() {
			int iReturn =0;
			try {
					METHOD_NAME = "AttentionOne";
					String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
					strUrl = strUrl + "/" + METHOD_NAME;
					// METHOD_NAME is a shared field, so whichever request set it last leaves its
					// name there.
					httpPostServer(strUrl, mapInvite);
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {						
							parseInviteFriend(callServerResult);
							iReturn = inVite;
						}else {
							iReturn = 7;
						}
					} else {
						iReturn = httpStatusCode;
					}

			} catch (Exception ex) {
				android.util.Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 7;
			}
			android.util.Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isInviteResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
    /**
     * Mirror of inviteFriendHandler for the cancel-follow call, reporting under "iCancel" so
     * loginHandler takes the cancel branch.
     */
    class CancelHandler implements Runnable {
		public void run() {
			int iReturn = 0;
			try {
					METHOD_NAME = "CancelAttentionOne";
					String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
					strUrl = strUrl + "/" + METHOD_NAME;
					httpPostServer(strUrl, mapCancel);
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {						
							parseInviteFriend(callServerResult);
							iReturn = inVite;
						}else {
							iReturn = 7;
						}
					} else {
						iReturn = httpStatusCode;
					}

			} catch (Exception ex) {
				android.util.Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 7;
			}
			android.util.Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iCancel", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
    @Override
	protected void onStart() {
		// Registered in onStart and unregistered in onStop, so the receiver is only active while
		// the screen is started.
		receiver = new IstripFinishReceiver(FansList.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvivo.action.finish");
		registerReceiver(receiver, filter); // 注册监听函数
		super.onStart();
	}
    @Override
	protected void onStop() {
		unregisterReceiver(receiver);// 取消监听函数
		super.onStop();
	}
	/**
	 * Refresh task: fetches the first page with the current map and, on code 0, swaps newData into
	 * data on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<AccountInfo> newData;

		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at 4, so an interrupted post that leaves no code is reported as a loading
			// error.
			int iReturn = 4;
			try {
			
				String strUrl = URL + "/" + "GetFriendsUserInfo";
				httpPostServer(strUrl, map);

				// A 200 reply with an empty body returns 200, which onPostExecute shows as a
				// network error.
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseFriend(callServerResult);
					iReturn = iwebResult;
				}else{
					iReturn = httpStatusCode;
				}
			} catch (InterruptedException e) {
				// do nothing
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				iReturn = 4;
			} catch (IOException e) {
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
			// The refresh indicator is cleared on every result, failures included.
			listFriend.onRefreshComplete();
			if (result == 0) {		
				data = newData;
				getDataForListview(2);
			} else {
				// Unlike loginHandler, codes 1 to 3 do not close the screen here; only 4 gets its
				// own message.
				Toast.makeText(FansList.this, result == 4 ? R.string.friendinvit_loading_error : R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
