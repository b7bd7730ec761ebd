/*
 * Shows a paged list of users fetched from the person web service for the user ID passed in the
 * intent, lets the viewer follow or unfollow a row, and opens a profile when a row is tapped.
 * bindData starts a worker thread that posts the parameters in map and parses the XML reply into
 * AccountInfo objects. That thread sends only a result code to loginHandler on the UI thread,
 * which then fills the list through getDataForListview. Pull-to-refresh uses GetDataTask instead,
 * and the "more" footer fetches the next page with flag 1. Follow and cancel each confirm in a
 * dialog, post mapInvite or mapCancel on their own thread, and report through the same handler.
 * flag, METHOD_NAME and the three parameter maps are shared fields, so each must be set before its
 * thread starts.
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
import com.valvivo.istrip2.adapter.AttentionListAdapter;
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

/**
 * 
 * @function 我的关注类
 *
 */

public class AttentionList extends BaseActivity {
	/**
	 * progressBar, textView and button belong to the "more" footer built in getDataForListview;
	 * they stay null until a full page arrives, which is why the handler checks button first.
	 */
	private ProgressBar progressBar;
	private TextView textView;
	private LinearLayout layout, loadingLayout;
	private TripListView listFriend;
	/**
	 * data holds the rows currently shown and is replaced on every full load or refresh; loadData
	 * holds only the latest "more" page until it is appended to data.
	 */
	private List<AccountInfo> data,loadData;
	private AttentionListAdapter adapter;
	private Button btnHome,btnReturn, button;
	private AdapterView.OnItemClickListener listerner;
	/**
	 * flag selects the request kind: 2 reloads from the start and replaces data, 1 fetches a
	 * further page and appends it. invitePosition is the index into data of the row being followed
	 * or unfollowed. iwebResult is the last Result code parsed from a list response.
	 */
	private int iwebResult = 0,flag=2,invitePosition;
	/**
	 * friendID is sent as ReferenceID and is set to the last row's invite ID before a "more"
	 * request; userOID is the user whose list is fetched, taken from the intent.
	 */
	private String  friendID="0",userOID="0";
	/**
	 * Never changed here, so every adapter is created with 0.
	 */
	private int opFlag=0;
	/**
	 * Request parameters for the list, follow and cancel calls; each map is filled by its Set
	 * method just before its worker thread starts, and the thread reads it while posting.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> mapInvite = new HashMap<String, String>();
	private HashMap<String, String> mapCancel = new HashMap<String, String>();
	/**
	 * True while the "more" footer is attached; it keeps a second footer from being added on
	 * refresh and decides when the footer must be removed.
	 */
	private boolean isLoading= false;
	/**
	 * Result code parsed from a follow or cancel response; it keeps its previous value if a
	 * response has no Result element.
	 */
	private int inVite = 0;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
	 /**
	  * Created and registered in onStart, unregistered in onStop.
	  */
	 private IstripFinishReceiver receiver;
	
    /**
     * Built on the UI thread, so handleMessage runs there and may touch views. Each message
     * carries one of three keys: isNetResult for list loads, isInviteResult for follow and iCancel
     * for unfollow.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        	// The progress dialog is dismissed for every result, whichever request showed it.
        	if(proDialog!=null){
        		proDialog.dismiss();
        	}
          
        	if(msg.getData().containsKey("isNetResult")){
        		iResult = msg.getData().getInt("isNetResult");
             // On success flag says whether data was replaced (2) or loadData must be appended
             // (1); flag is read now, not when the request began.
             if (iResult== 0) {     
	            	 getDataForListview(flag);
		        }else if (iResult> 0  && iResult<4)//异常
	            {
	            	// Codes 1 to 3 become a message through getResultToInfo and close the screen.
	            	// Code 4 means an empty body or an exception. An HTTP status such as 404
	            	// matches none of these and falls to the network-error toast.
	            	String title = getResultToInfo(iResult);
	            	Toast.makeText(AttentionList.this, title, Toast.LENGTH_SHORT).show();
	            	finish();	
	            }
	            else if (iResult== 4) {
	            	Toast.makeText(AttentionList.this, R.string.attation_loading_error, Toast.LENGTH_SHORT).show();
	            }else{
	            	Toast.makeText(AttentionList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
	            }
	            // A failed "more" request restores the footer button so the user can retry.
	            if (iResult != 0 && flag == 1 && button != null) {
	            	progressBar.setVisibility(View.GONE);
	            	textView.setVisibility(View.GONE);
	            	button.setVisibility(View.VISIBLE);
	            }
        	}
        	
        	if(msg.getData().containsKey("isInviteResult")){
        		int iInviteResult = msg.getData().getInt("isInviteResult");	
				if (iInviteResult== 0) {//邀约成功
					Toast.makeText(AttentionList.this, R.string.common_op_successful, Toast.LENGTH_SHORT).show();
					 // After a successful follow the row's IfAttention becomes "0"; a successful
					 // cancel below sets "1". The adapter is notified so the row redraws.
					 data.get(invitePosition).setIfAttention("0");
					adapter.notifyDataSetChanged();
				} else if (iInviteResult > 0 && iInviteResult < 4)//异常
				{
					String title = getResultToInfo(iInviteResult);
					Toast.makeText(AttentionList.this, title, Toast.LENGTH_SHORT).show();
					finish();
				} else if (iInviteResult == 4) {//重复关注
					Toast.makeText(AttentionList.this, R.string.attation_refrain, Toast.LENGTH_SHORT).show();
				} else if (iInviteResult == 5) {//关注自己
					Toast.makeText(AttentionList.this, R.string.attation_oneself, Toast.LENGTH_SHORT).show();
				} else if(iInviteResult == 7){
					Toast.makeText(AttentionList.this, R.string.common_op_failed, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AttentionList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
        	}
        	
        	// Mapped like the follow result, except that 5 shows the cancel-self message.
        	if(msg.getData().containsKey("iCancel")){
        		int iCancel = msg.getData().getInt("iCancel");	
				if (iCancel== 0) {
					Toast.makeText(AttentionList.this, R.string.common_op_successful, Toast.LENGTH_SHORT).show();
					data.get(invitePosition).setIfAttention("1");
					adapter.notifyDataSetChanged();
				} else if (iCancel > 0 && iCancel < 4)
				{
					String title = getResultToInfo(iCancel);
					Toast.makeText(AttentionList.this, title, Toast.LENGTH_SHORT).show();
					finish();
				} else if (iCancel == 4) {
					Toast.makeText(AttentionList.this, R.string.attation_refrain, Toast.LENGTH_SHORT).show();
				} else if (iCancel == 5) {
					Toast.makeText(AttentionList.this, R.string.attation_cancel_oneself, Toast.LENGTH_SHORT).show();
				} else if(iCancel == 7){
					Toast.makeText(AttentionList.this, R.string.common_op_failed, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AttentionList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
        	}
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attention_list_layout);
        /**********web service地址赋值******************/
        
        URL = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
		METHOD_NAME = "GetFriendsUserInfo";
    
        // setView creates listFriend and the item listener that getDataForListview uses; bindData
        // then starts the first load.
        setView();
        bindData();
		//获取用户信息并添加到缓存列别中
 		insertCache(this);
    }
    
    /**
     * @function 控件绑定
     */
	public void setView(){
		listFriend = (TripListView) findViewById(R.id.attentionlist_listfans);
		listFriend.setDividerHeight(1);
		// Pull-to-refresh reloads from the start through GetDataTask; only a result of 0 changes
		// the list.
		listFriend.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				flag=2;
				SetParams();
				new GetDataTask().execute();
			}
		});
		
		btnReturn = (Button) findViewById(R.id.attentionlist_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		listerner = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                // Positions are offset by one from data: position 0 is ignored and position 3
                // opens data.get(2).
                if(arg2 >0){
                	Intent intent = new Intent(AttentionList.this,PersonalInformation.class);
				    AccountInfo info = data.get(arg2-1);
				    Bundle bundle= new Bundle();
				    bundle.putString("userID",String.valueOf(info.getFriendOid()));
				    bundle.putString("userImgUrl",info.getImagPath());
				    intent.putExtras(bundle);
				    startActivity(intent);
                }
            }
        };
        
        btnHome = (Button) findViewById(R.id.attentionlist_btn_gohome);
        btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes every non-null activity held in the shared activityList, empties it,
				// then closes this screen.
				for(int i=0;i<PreferencesUtil.activityList.size();i++){
					if(PreferencesUtil.activityList.get(i)!=null){
						PreferencesUtil.activityList.get(i).finish();
					}
				}
				PreferencesUtil.activityList.clear();
				AttentionList.this.finish();
			}
		});
		
	}
	
	/**
	 * 
	 * @function 设置Listview显示的数据
	 */
	public void getDataForListview(int flagResult){
		// flagResult 2 rebuilds the list from data after a full load or refresh; 1 appends
		// loadData after a "more" request.
		if(flagResult==2){
			if(data.size() >0){
				// A full page (size at least pageSize) gets a footer; isLoading ensures it is
				// built and attached only once.
				if(data.size()>=pageSize && !isLoading){//显示“更多”
					isLoading = true;
					layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgground_refresh));
					progressBar = new ProgressBar(this);
					progressBar.setPadding(250, 0, 0, 0);
					layout.addView(progressBar,WClayoutParams);
					textView = new TextView(this);
					textView.setText(getText(R.string.common_listview_loading));
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					layout.addView(textView,FFlayoutParams);
					// Progress and text start hidden, so only the button shows until it is tapped.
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
					layout.setGravity(Gravity.CENTER);		
					
					loadingLayout = new LinearLayout(this);
					loadingLayout.addView(layout,FFlayoutParams);
					loadingLayout.setGravity(Gravity.CENTER);
					// Added as not selectable, so taps on the footer don't reach the item
					// listener, which would index past the end of data.
					listFriend.addFooterView(loadingLayout,null,false);
					button.setOnClickListener(new View.OnClickListener(){
						public void onClick(View view){
	
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);				
							// flag 1 makes the thread store the reply in loadData, and the last
							// row's invite ID is sent as ReferenceID.
							flag=1;
							friendID = data.get(data.size()-1).getInviteID();
							adapter.notifyDataSetChanged();	
							
							// Must follow the changes to flag and friendID, because map copies
							// their values as strings.
							SetParams();
							Thread loginThread = new Thread(new LoginFailureHandler());
							loginThread.start(); 
						}
				});
				}
				
				// With a page size of 10, a load of 10 rows attaches the footer and a later
				// refresh returning 6 rows removes it.
				if(data.size()<pageSize && isLoading){//隐藏“更多”
					listFriend.removeFooterView(loadingLayout);
					isLoading = false;
				}
				// A new adapter is made each time because a refresh may have replaced data with a
				// new list object.
				adapter = new AttentionListAdapter(AttentionList.this,data,listFriend,opFlag);
				listFriend.setAdapter(adapter);
				listFriend.setOnItemClickListener(listerner);
				listFriend.setCacheColorHint(0);
			}else{
				// An empty result still installs an adapter, so later notifyDataSetChanged calls
				// have one to act on.
				listFriend.setAdapter(adapter = new AttentionListAdapter(AttentionList.this,data,listFriend,opFlag));
				Toast.makeText(this, getText(R.string.friendinvit_search_isempty), Toast.LENGTH_LONG).show();
			}
		}
	
			if(flagResult==1){
				// Rows are appended and the button shown again even for a short page, so the end
				// is detected only when a request returns no rows.
				if(loadData!=null && loadData.size()>0){
					for(AccountInfo info:loadData){
						data.add(info);
					}
					adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);		
					button.setVisibility(View.VISIBLE);	
				}else{
					// An empty page ends paging: the footer is removed and isLoading cleared so a
					// later full page can attach it again.
					isLoading = false;
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);	
					button.setVisibility(View.GONE);	
					listFriend.removeFooterView(loadingLayout);
					Toast.makeText(this, getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();
				}
			}
	}
	
	/**
	 * 
	 * @function 初始化链接服务器参数
	 */
	public void bindData(){
		//从intent里获取用户的userID
		Intent  intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without a userID extra no request is made and the list never gets an adapter.
		if(bundle!=null&&bundle.containsKey("userID")){
			userOID = bundle.getString("userID");
			
		    // The dialog is cancelable, and loginHandler dismisses it when the result arrives.
		    proDialog = ProgressDialog.show(AttentionList.this, getText(R.string.common_dialog_network).toString(),
	                getText(R.string.common_dialog_waiting).toString(), true, true);
		    flag = 2;
		    SetParams();
	        /***启动线程*******/
	        Thread loginThread = new Thread(new LoginFailureHandler());
	        loginThread.start();
			}
	}
	
	/**
	 * 
	 * @function 获取参数
	 */
	private void  SetParams(){
		// Rebuilds the list request from the current fields; loginInfo supplies the credentials
		// sent with every call.
		map.put("LoginID", loginInfo.getLoginId());
        map.put("PWD", loginInfo.getPassword());
        map.put("Flag", String.valueOf(flag));
        map.put("Pagesize", String.valueOf(pageSize));
        map.put("ReferenceID", String.valueOf(friendID));
        map.put("InfoType", String.valueOf(1));
        map.put("UserID", userOID);
	}
	
	/**
	 * 
	 * @function 获取参数
	 */
	private void  SetAttetionParams(){
		mapInvite.put("LoginID", loginInfo.getLoginId());
		mapInvite.put("PWD", loginInfo.getPassword());
		// Reads invitePosition, so it must be set first, and that index must still exist in data.
		mapInvite.put("OneUserID", String.valueOf(data.get(invitePosition).getFriendOid()));
	}
	
	/**
	 * 
	 * @function 获取参数
	 */
	private void  SetCancelParams(){
		mapCancel.put("LoginID", loginInfo.getLoginId());
		mapCancel.put("PWD", loginInfo.getPassword());
		// FriendsOID names the user to unfollow, read from the same row as the follow request
		// would use.
		mapCancel.put("FriendsOID", String.valueOf(data.get(invitePosition).getFriendOid()));
	}
	
	/**
	 * 
	 * @function 通过id加关注
	 */
	public void inviteFriendByID(int position){
		// The index is stored before the dialog so the handler can update the same row when the
		// result arrives; the negative button does nothing.
		invitePosition = position;
		new AlertDialog.Builder(this).setTitle(getText(R.string.attation_confirm).toString())
		.setPositiveButton(getText(R.string.common_dialog_confirm).toString(),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						
						proDialog = ProgressDialog.show(AttentionList.this, getText(R.string.common_dialog_network).toString(),
				                getText(R.string.common_dialog_waiting).toString(), true, true);
						 // Parameters are captured on the UI thread before the thread starts.
						 SetAttetionParams();	
						/***启动线程*******/
			            Thread inviteThread = new Thread(new inviteFriendHandler());
			            inviteThread.start();
					}
				}).setNegativeButton(getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	
	/**
	 * 
	 * @function 通过id取消关注
	 */
	public void cancelFriendByID(int position){
		// Same flow as inviteFriendByID, but it posts mapCancel through CancelFriendHandler.
		invitePosition = position;
		new AlertDialog.Builder(this).setTitle(getText(R.string.attation_cancel_confirm).toString())
		.setPositiveButton(getText(R.string.common_dialog_confirm).toString(),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						
						proDialog = ProgressDialog.show(AttentionList.this, getText(R.string.common_dialog_network).toString(),
				                getText(R.string.common_dialog_waiting).toString(), true, true);
						 SetCancelParams();	
						/***启动线程*******/
			            Thread inviteThread = new Thread(new CancelFriendHandler());
			            inviteThread.start();
					}
				}).setNegativeButton(getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	
	/**
	 * Parses a follow or cancel response; its only effect is setting inVite from the Result inside
	 * LstResult.
	 */
	public void parseInviteFriend(String msg)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		XmlPullParser xmlPullParser = factory.newPullParser();

		xmlPullParser.setInput(is, "UTF-8");

		int eventCode = -1;
		while ((eventCode = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventCode != XmlPullParser.START_TAG)
				continue;
			if (xmlPullParser.getName().equals("LstResult")) {
				analyzeInviteFriend(xmlPullParser);
			}
		}

	}
	
	/**
	 * Reads events until LstResult closes, returning 0, or the document ends, returning -1;
	 * callers ignore the return value.
	 */
	private int analyzeInviteFriend(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		while (true) {
			int eventCode = -1;
			eventCode = parser.next();
			if (eventCode == XmlPullParser.END_DOCUMENT) {
	
				break;
			}
			if (eventCode == XmlPullParser.START_TAG) {
	
				if (parser.getName().equals("Result")) {
					// next() moves from the Result start tag to its text; an empty element gives
					// no text, so parseInt throws and the thread reports 7.
					parser.next();
					inVite = Integer.parseInt(parser.getText());
				}
			}
	
			if (eventCode == XmlPullParser.END_TAG
					&& parser.getName().equals("LstResult")) {
				return 0;
			}
		}

		return -1;
	}
	/**
	 * 
	 * @function 关注列表解析
	 * @param msg
	 * @throws XmlPullParserException 
	 */ 
    public ArrayList<AccountInfo> parseFriend(String msg) throws XmlPullParserException, IOException {
    	// Returns a new list with the friends from every LstFriendsNest element; a reply with none
    	// gives an empty list, not null.
    	InputStream is = new ByteArrayInputStream(msg.getBytes());
    	ArrayList<AccountInfo> friendList = new ArrayList<AccountInfo>();
					
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		
		XmlPullParser xmlPullParser = factory.newPullParser();
		
		xmlPullParser.setInput(is,"UTF-8");
			
		int eventCode = -1;			
		while ((eventCode = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventCode != XmlPullParser.START_TAG)
				continue;
			if (xmlPullParser.getName().equals("LstFriendsNest")) {
				analyzeFriendList(xmlPullParser,friendList);
			}
		}
		return friendList;
    }
    
    /**
	 * 解析Web项目返回的数据
	 * @param parser XmlPullParser
	 * @param friendList
	 * @throws XmlPullParserException 
	 * @throws IOException 
	 */
	private int analyzeFriendList(XmlPullParser parser,ArrayList<AccountInfo> friendList) throws XmlPullParserException,
			IOException {

		// Result must come before MdlFriend: friend entries are read only while iwebResult is 0.
		// Because iwebResult is a field, a reply without Result is judged by the previous reply's
		// code.
		while (true) {
			int eventCode = -1;
			eventCode = parser.next();

			if (eventCode == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (eventCode == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0) {
					if (parser.getName().equals("MdlFriend")) {
						parser.next();
						
						analyzeFriendSubList(parser, friendList);
					}
				}
			}

			if (eventCode == XmlPullParser.END_TAG
					&& parser.getName().equals("LstFriendsNest")) {
				return 0;
			}
		}

		return -1;
	}
	
	/**
	 * Builds one AccountInfo per LstFriends element until MdlFriend closes, returning 0, or
	 * returns -1 if the document ends first.
	 */
	private int analyzeFriendSubList(XmlPullParser parser,ArrayList<AccountInfo> friendList) throws XmlPullParserException,
	IOException {
		
		while(true){
			int eventCode=-1;
			eventCode=parser.next();
			
			if(eventCode==XmlPullParser.END_DOCUMENT){
				break;
			}
			if(eventCode==XmlPullParser.START_TAG
					&& parser.getName().equals("LstFriends")){
				parser.next();
				AccountInfo friend = new AccountInfo();
				analyzeFriend(parser,friend);
				friendList.add(friend);
			}
			if(eventCode==XmlPullParser.END_TAG
					&&parser.getName().equals("MdlFriend")){
				return 0;
			}
			
		}
		
		return -1;
	}
	
	/**
	 * Copies the text of each known child tag into friend until LstFriends closes; other tags are
	 * skipped. A non-numeric FriendID makes parseLong throw, and the whole load then reports 4.
	 */
	private int analyzeFriend(XmlPullParser parser,AccountInfo friend) throws XmlPullParserException,
	IOException {
		
		while(true){
			int eventCode=-1;
			eventCode=parser.next();
		
			if(eventCode==XmlPullParser.END_DOCUMENT){
				break;
			}
			if(eventCode==XmlPullParser.START_TAG){
				if(parser.getName().equals("FriendID")){
					parser.next();
					friend.setFriendOid(Long.parseLong(parser.getText()));
				}else if(parser.getName().equals("FriendRefenceID")){
					// This value becomes the invite ID that the "more" button later sends as
					// ReferenceID.
					parser.next();
					friend.setInviteID(parser.getText());
					
				}else if(parser.getName().equals("CityName")){
					parser.next();
					friend.setCityName(parser.getText());
					
				}else if(parser.getName().equals("Sign")){
					parser.next();
					friend.setSign(parser.getText());
					
				}else if(parser.getName().equals("UserImgPath")){
					parser.next();
					friend.setImagPath(parser.getText());
					
				}else if(parser.getName().equals("NickName")){
					parser.next();
					friend.setNickName(parser.getText());
					
				}else if(parser.getName().equals("TripNum")){
					parser.next();
					friend.setTripCount(parser.getText());
					
				}else if(parser.getName().equals("TravelNum")){
					parser.next();
					friend.setTravelCount(parser.getText());
					
				}else if(parser.getName().equals("IfFriend")){
					parser.next();
					friend.setIfFriend(parser.getText());
					
				}else if(parser.getName().equals("IfAttention")){
					parser.next();
					friend.setIfAttention(parser.getText());
					
				}
				
			}
		
			if(eventCode==XmlPullParser.END_TAG
					&&parser.getName().equals("LstFriends")){
				return 0;
			}
			
		}
		
		return -1;
	}
	
	
	/**
     * 获取关注列表数据线程
     * @ClassName: LoginFailureHandler
     */
    class LoginFailureHandler implements Runnable {
        /**
         * Runs off the UI thread and reports one code as isNetResult: the parsed Result, 4 for an
         * empty body or any exception, or else the HTTP status.
         */
        public void run() {
            int iReturn = 0;
            try {

            	// Reset because the follow and cancel threads overwrite METHOD_NAME with their own
            	// method names.
            	METHOD_NAME = "GetFriendsUserInfo";
                String strUrl = URL + "/" + METHOD_NAME;
                httpPostServer(strUrl, map);
                
                // flag is read as the thread runs: 2 stores the rows in data, 1 stores them in
                // loadData for the handler to append.
                if(flag==2){
                	if (httpStatusCode == 200) {
            			if (callServerResult.length() > 0) {
            				data = parseFriend(callServerResult);
        					iReturn = iwebResult;
        				} else{
        					iReturn = 4;
        				}
            		} else {
            			iReturn = httpStatusCode;
            		}
                }
                
                if(flag == 1){//点击更多
                	if (httpStatusCode == 200) {
            			if (callServerResult.length() > 0) {
            				loadData = parseFriend(callServerResult);
        					iReturn = iwebResult;
        				} else{
        					iReturn = 4;
        				}
            		} else {
            			iReturn = httpStatusCode;
            		}
                }
                
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
            Log.d(this.toString(),"uplaod");
            Message m = new Message();
			Bundle b = new Bundle();
			b.putInt("isNetResult", iReturn);
			m.setData(b);
			loginHandler.sendMessage(m);
        }
    }
    
    /**
     * 加关注线程
     * @ClassName: inviteFriendHandler
     */
    class inviteFriendHandler implements Runnable {
        /**
         * Posts mapInvite to AttentionOne and reports the parsed Result as isInviteResult; an
         * empty body or any exception becomes 7, and a status other than 200 is passed through.
         */
        public void run() {
        	int iReturn = 0;
            try {
            	
                METHOD_NAME = "AttentionOne";
                String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx" + "/" + METHOD_NAME;
                httpPostServer(strUrl, mapInvite);
                if (httpStatusCode == 200) {
        			if (callServerResult.length() > 0) {
        				parseInviteFriend(callServerResult);
    					iReturn = inVite;
    				} else{
    					iReturn = 7;
    				}
        		} else {
        			iReturn = httpStatusCode;
        		}
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 7;
			}
            Log.d(this.toString(),"uplaod");
            Message m = new Message();
			Bundle b = new Bundle();
			b.putInt("isInviteResult", iReturn);
			m.setData(b);
			loginHandler.sendMessage(m);
        }
    }
    
    /**
     * 取消关注线程
     */
    class CancelFriendHandler implements Runnable {
        /**
         * Like the follow thread, but posts mapCancel to CancelAttentionOne and reports under
         * iCancel.
         */
        public void run() {
        	int iReturn = 0;
            try {
            	
                METHOD_NAME = "CancelAttentionOne";
                String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx" + "/" + METHOD_NAME;
                httpPostServer(strUrl, mapCancel);
                if (httpStatusCode == 200) {
        			if (callServerResult.length() > 0) {
        				parseInviteFriend(callServerResult);
    					iReturn = inVite;
    				} else{
    					iReturn = 7;
    				}
        		} else {
        			iReturn = httpStatusCode;
        		}
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 7;
			}
            Log.d(this.toString(),"uplaod");
            Message m = new Message();
			Bundle b = new Bundle();
			b.putInt("iCancel", iReturn);
			m.setData(b);
			loginHandler.sendMessage(m);
        }
    }
    
    /**
     * 
     * @function 异步线程刷新数据
     *
     */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<AccountInfo> newData;

		/**
		 * Unlike the worker thread, a 200 reply with an empty body returns 200 rather than 4. The
		 * rows wait in newData until onPostExecute, which runs on the UI thread.
		 */
		protected Integer doInBackground(Void... params) {
			// Starts at 4, so an InterruptedException, which leaves it unchanged, still reports a
			// failure.
			int iReturn =4;
			try {
				String strUrl = URL + "/" + "GetFriendsUserInfo";
				httpPostServer(strUrl, map);
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseFriend(callServerResult);
					iReturn = iwebResult;
				} else {
					iReturn = httpStatusCode;
				}
			
			}  catch (InterruptedException e) {
			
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
		protected void onPostExecute(final Integer result) {
	
			// 在后台线程加载完成，并通知UI加载结束去更新UI结构
			listFriend.onRefreshComplete();
			// Only 0 replaces data and rebuilds the list; any other code just ends the refresh
			// indicator, with no message.
			if(result == 0){
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}
	
	 @Override
	    protected void onStart() {
			// A new receiver is registered for com.valvivo.action.finish each time the screen
			// becomes visible; onStop unregisters that same object, so the two calls must stay
			// paired.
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
