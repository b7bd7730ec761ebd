/*
 * Shows the signed-in user's friend list from the PersonServ web service as a paged TripListView,
 * and exposes inviteFriendByID and cancelFriendByID to follow or unfollow a listed account after a
 * confirmation dialog. Each request posts a parameter map built by a Set*Params method and runs
 * off the UI thread, on a plain Thread or, for pull-to-refresh, an AsyncTask. It parses the XML
 * reply with XmlPullParser into AccountInfo rows or a result code. The plain threads return an
 * integer status to loginHandler in a Bundle keyed isNetResult, isInviteResult or iCancel.
 * loginHandler then rebuilds or extends the list through getDataForListview, or updates one row.
 * The fields flag, friendID, invitePosition, iwebResult and inVite are shared by the UI thread and
 * the workers, so parameters must be set before a worker starts and must not change until its
 * reply is handled.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.valvivo.istrip2.adapter.AttentionListAdapter;
import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.IstripFinishReceiver;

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
 * Screen state lives in fields rather than locals because worker threads write results such as
 * loadData, iwebResult and inVite, which loginHandler later reads on the UI thread.
 */
public class MainAttendation extends BaseActivity{
	/*临时数据*/
	private int iwebResult = 0;			// 数据返回状态
	/**
	 * Decides both the Flag request parameter and how the reply is applied: 2 replaces data with
	 * the parsed page, 1 appends loadData to it.
	 */
	private int flag = 2;				// 数据加载方式 1,加载更多；2，第一次初始化获取
	/**
	 * Sent as ReferenceID; it starts at "0" and only the load-more button advances it, to the
	 * InviteID of the last shown row.
	 */
	private String friendID = "0";					//好友列表中最后一个好友关系
	/**
	 * Passed unchanged to AttentionListAdapter; nothing in this class changes it from 1.
	 */
	private int opFlag = 1;				// 是否删除好友或邀请好友 1,邀请好友，2，删除好友
	
	/*邀请好友 访问参数，及返回结果*/
	private HashMap<String,String> map = new HashMap<String,String>();
	private HashMap<String,String> mapInvite = new HashMap<String,String>();		// 邀请好友参数
	private HashMap<String,String> mapCancel = new HashMap<String,String>();
	/**
	 * True while the load-more footer is attached to listFriend; it keeps a second footer from
	 * being added and tells the code when removeFooterView is needed.
	 */
	private boolean isLoading = false;
	/**
	 * Written by analyzeInviteFriend and read right afterwards by the invite and cancel workers; a
	 * reply with no Result element leaves the previous value in place.
	 */
	private int inVite = 0;								// 邀请是否成功
	private String userOID = "0";						// 邀请好友 ID
	
	/*Activity显示*/
	private LinearLayout linDisplay;		// 显示布局
	private LinearLayout relProcess;	// 加载布局
	private Button btnRefresh;			// 刷新按钮
	
	/*显示数据*/
	private TripListView listFriend;			// 自定义列表显示
	private AttentionListAdapter adapter;		// 列表适配器
	private AdapterView.OnItemClickListener listerner;		// 列表点击事件
	/**
	 * Index into data of the pending follow or unfollow; set when the dialog opens and used again
	 * by the params builders and by loginHandler when the reply arrives.
	 */
	private int invitePosition;					// 记录点击的索引
	private ProgressBar progressBar;			//进度条
	private TextView textView;					//文本
	private Button button;						//实体按钮
	private LinearLayout layout;				//加载布局
	private LinearLayout loadingLayout;			//刷新布局
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Rows currently shown. A first-page load or refresh replaces the list on the UI thread,
	 * load-more appends to it, and item clicks and follow actions index into it.
	 */
	private List<AccountInfo> data ;
	/**
	 * Rows of the latest load-more page, written by the worker thread and merged into data by
	 * getDataForListview(1).
	 */
	private List<AccountInfo> loadData ;
	private IstripFinishReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_fans_layout); 
		// URL and METHOD_NAME are inherited fields; list requests build their endpoint as URL +
		// "/" + the method name.
		this.URL = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
		this.METHOD_NAME = "GetFriendsUserInfo";
		// setView must run before bindData, because bindData toggles linDisplay and relProcess,
		// which setView looks up.
		setView();
		bindData();	
	}
	public void setView(){
		linDisplay = (LinearLayout)findViewById(R.id.mainfans_display_button_layout);
		relProcess = (LinearLayout)findViewById(R.id.mainfans_loadingLayout);
		listFriend = (TripListView) findViewById(R.id.mainfans_listfans);
		// Pull-to-refresh reloads the first page through GetDataTask, so that onRefreshComplete
		// can be called on the UI thread once it ends.
		listFriend.setonRefreshListener(new TripListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}
		});
		btnRefresh = (Button)findViewById(R.id.mainfans_listview_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindData();
			}
		});
		listerner = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are offset by one from data, so position 0 is ignored; for
				// example, tapping position 3 opens data.get(2).
				if(arg2 > 0)
				{
					Intent intent = new Intent(MainAttendation.this, PersonalInformation.class);
					AccountInfo info = data.get((int)(arg2 -1));
					Bundle bundle = new Bundle();
					bundle.putString("userID", String.valueOf(info.getFriendOid()));
					bundle.putString("userImgUrl", info.getImagPath());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public void getDataForListview(int flagResult)
	{
		// First-page path: data has just been replaced, so the footer is added or removed to match
		// its size and a fresh adapter is bound.
		if(flagResult == 2)
		{
			if(data.size() > 0)						// 添加加载条
			{
				// A full page means more rows may exist. For example, if pageSize were 10, a reply
				// of 10 rows adds the footer and a reply of 7 does not.
				if(data.size() >= pageSize)
				{
					if(!isLoading)
					{
						isLoading = true;
						// The footer holds a hidden spinner and text next to a visible "more"
						// button; clicking the button swaps them so loading shows until the next
						// page arrives.
						layout= new LinearLayout(this);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgground_refresh));
						progressBar =  new ProgressBar(this);
						progressBar.setPadding(250, 0, 0, 0);
						layout.addView(progressBar,WClayoutParams);
						textView = new TextView(this);
						textView.setText(getText(R.string.common_listview_loading));
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						layout.addView(textView,FFlayoutParams);
						progressBar.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						button = new Button(this);
						button.setBackgroundColor(0);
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
						listFriend.addFooterView(loadingLayout, null, false);
						button.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
								flag = 1;
								// The last row's InviteID must become friendID before SetParams
								// copies it into map, so the order of these calls matters.
								friendID = data.get(data.size()-1).getInviteID();
								adapter.notifyDataSetChanged();
								SetParams();
								// The plain thread reports back through loginHandler with flag
								// still 1, which routes the reply to the append branch.
								Thread loginThread = new Thread(new LoginFailureHandler());
								loginThread.start();
							}
						});
					}
				}
				// Removes a footer left from an earlier full page when a reload returns fewer
				// rows, e.g. a refresh returning 7 rows after a page of 10.
				if(data.size() < pageSize && isLoading)
				{
					listFriend.removeFooterView(loadingLayout);
					isLoading = false;
				}
			}
			else
			{
				Toast.makeText(MainAttendation.this, getText(R.string.friendinvit_search_isempty), Toast.LENGTH_LONG).show();
			}
			// Each first-page bind builds a new adapter over the current data list, while appends
			// reuse it through notifyDataSetChanged, so a first page must be bound before any
			// load-more reply is handled.
			adapter = new AttentionListAdapter(MainAttendation.this, data, listFriend,opFlag);
			listFriend.setAdapter(adapter);
			listFriend.setOnItemClickListener(listerner);
			listFriend.setCacheColorHint(0x0000000);
		}
		if(flagResult == 1)
		{
			// A null or empty page means there are no more rows: the footer is removed and
			// isLoading cleared, so a later full first page can add it again.
			if(loadData != null && loadData.size() > 0)
			{
				for(AccountInfo info : loadData)
				{
					data.add(info);
				}
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);				// loading rdTxt
				button.setVisibility(View.VISIBLE);
			}
			else
			{
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);				// loading rdTxt
				button.setVisibility(View.GONE);
				listFriend.removeFooterView(loadingLayout);
				Toast.makeText(this, getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();
			}
		}
	}
	public void bindData()
	{
		// Hides the content and shows the loading layout until loginHandler receives isNetResult.
		linDisplay.setVisibility(View.GONE);
		relProcess.setVisibility(View.VISIBLE);
		flag = 2;//首页获取
		// SetParams must follow the flag change because it copies flag into map at the moment it
		// is called.
		SetParams();
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}
	
	private void SetParams()
	{
		// Every value is copied at call time, so later changes to flag or friendID have no effect
		// until SetParams runs again.
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("ReferenceID", String.valueOf(friendID));				// 当前页面最后一个ID
		map.put("InfoType", String.valueOf(1));
		map.put("UserID", String.valueOf(loginInfo.getUserId()));
	}
	private void SetAttetionParams()
	{
		mapInvite.put("LoginID", loginInfo.getLoginId());
		mapInvite.put("PWD", loginInfo.getPassword());
		// invitePosition must be a valid index into data; an out-of-range value throws here, on
		// the UI thread, before the worker starts.
		mapInvite.put("OneUserID", String.valueOf(data.get(invitePosition).getFriendOid()));
	}
	private void SetCancelParams()
	{
		mapCancel.put("LoginID", loginInfo.getLoginId());
		mapCancel.put("PWD", loginInfo.getPassword());
		mapCancel.put("FriendsOID", String.valueOf(data.get(invitePosition).getFriendOid()));
	}
	public void inviteFriendByID(int position)
	{
		invitePosition = position;
		// The dialog is built on getParent(), so this screen must be hosted inside a parent
		// activity for the confirmation to show.
		new AlertDialog.Builder(MainAttendation.this.getParent())
		.setTitle(getText(R.string.attation_confirm).toString())
		.setPositiveButton(getText(R.string.common_dialog_confirm).toString(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				AttendationMethod();
			}
		} )
		.setNegativeButton(getText(R.string.common_dialog_cancel).toString(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		
		.show();
	}
	public void AttendationMethod()
	{
		// The dialog is kept in the inherited proDialog so loginHandler can dismiss it when the
		// reply arrives; the final true lets the user cancel it.
		proDialog = ProgressDialog.show(MainAttendation.this.getParent(), getText(R.string.common_dialog_network).toString(),
				getText(R.string.common_dialog_waiting).toString(), true, true);	
		SetAttetionParams();
		Thread inviteThread = new Thread(new inviteFriendHandler());
		inviteThread.start();
	}
	public void cancelFriendByID(int position)
	{
		invitePosition = position;
		new AlertDialog.Builder(this.getParent())
		.setTitle(getText(R.string.attation_cancel_confirm).toString())
		.setPositiveButton(getText(R.string.common_dialog_confirm).toString(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				CancelMethod();
			}
		} )
		.setNegativeButton(getText(R.string.common_dialog_cancel).toString(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		
		.show();
	}
	public void CancelMethod()
	{
		proDialog = ProgressDialog.show(MainAttendation.this.getParent(), getText(R.string.common_dialog_network).toString(),
				getText(R.string.common_dialog_waiting).toString(), true, true);	
		SetCancelParams();
		Thread inviteThread = new Thread(new CancelFriendHandler());
		inviteThread.start();
	}
	/*Handler*/
	Handler loginHandler = new Handler(){  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	// Every reply first dismisses the progress dialog; list loads in this class never open
	    	// one, so proDialog may be null or already dismissed.
	    	if (proDialog != null)
				proDialog.dismiss();
	    	// List replies: 0 applies the data, 1 to 3 are turned into text by getResultToInfo and
	    	// close the screen, and 4 covers an empty body or a caught exception. Any other value
	    	// is an HTTP status such as 500, shown as a network error.
	    	if(msg.getData().containsKey("isNetResult"))
	    	{
		        linDisplay.setVisibility(View.VISIBLE);				// 内容布局可见
		    	relProcess.setVisibility(View.GONE);				// 加载布局隐藏
		        iResult = msg.getData().getInt("isNetResult");
		        // After a failed load-more, the spinner is swapped back for the "more" button so
		        // the user can retry; a failed first page has no footer state to restore.
		        if(iResult != 0 && flag == 1)
		        {
		        	progressBar.setVisibility(View.GONE);
		        	textView.setVisibility(View.GONE);
		        	button.setVisibility(View.VISIBLE);
		        }
		        if(iResult == 0)
		        {
		        	// flag is read here, after the worker has finished, so it must not change
		        	// between starting a request and handling its reply.
		        	getDataForListview(flag);
		        } 			
		        else if(iResult > 0 && iResult < 4)
		        {
		        	String title = getResultToInfo(iResult);
		        	Toast.makeText(MainAttendation.this, title, Toast.LENGTH_SHORT).show();
		        	MainAttendation.this.finish();
		        }
		        else if(iResult == 4)
		        {
		        	Toast.makeText(MainAttendation.this, R.string.attation_loading_error, Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
		        	Toast.makeText(MainAttendation.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
		        }
	    	}
	    	// Follow reply: 0 updates the IfAttention value of the row at invitePosition and
	    	// redraws it, 1 to 3 close the screen, and 4, 5 and 7 each get their own message. 7
	    	// also stands for an empty body or an exception in the worker.
	    	if(msg.getData().containsKey("isInviteResult"))
	    	{
	    		int iInviteResult = msg.getData().getInt("isInviteResult");
	    		if(iInviteResult == 0)
	    		{
	    			Toast.makeText(MainAttendation.this, R.string.common_op_successful, Toast.LENGTH_SHORT).show();
	    			data.get(invitePosition).setIfAttention("0");
	    			adapter.notifyDataSetChanged();
	    		}
	    		else if(iInviteResult > 0 && iInviteResult < 4)
		        {
		        	String title = getResultToInfo(iInviteResult);
		        	Toast.makeText(MainAttendation.this, title, Toast.LENGTH_SHORT).show();
		        	MainAttendation.this.finish();
		        }
	    		else if(iInviteResult == 4)
	    		{
	    			Toast.makeText(MainAttendation.this, R.string.attation_refrain, Toast.LENGTH_SHORT).show();
	    		}
	    		else if(iInviteResult == 5)
	    		{
	    			Toast.makeText(MainAttendation.this, R.string.attation_oneself, Toast.LENGTH_SHORT).show();
	    		}
	    		else if(iInviteResult == 7)
		        {
		        	Toast.makeText(MainAttendation.this, R.string.common_op_failed, Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
		        	Toast.makeText(MainAttendation.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
		        }
	    	}
	    	// The unfollow reply is handled like the follow block, setting IfAttention to "1" on
	    	// success and using its own message for code 5.
	    	if(msg.getData().containsKey("iCancel"))
	    	{
	    		int iCancel = msg.getData().getInt("iCancel");
	    		if(iCancel == 0)
	    		{
	    			Toast.makeText(MainAttendation.this, R.string.common_op_successful, Toast.LENGTH_SHORT).show();
	    			data.get(invitePosition).setIfAttention("1");
	    			adapter.notifyDataSetChanged();
	    		}
	    		else if(iCancel > 0 && iCancel < 4)
		        {
		        	String title = getResultToInfo(iCancel);
		        	Toast.makeText(MainAttendation.this, title, Toast.LENGTH_SHORT).show();
		        	MainAttendation.this.finish();
		        }
	    		else if(iCancel == 4)
	    		{
	    			Toast.makeText(MainAttendation.this, R.string.attation_refrain, Toast.LENGTH_SHORT).show();
	    		}
	    		else if(iCancel == 5)
	    		{
	    			Toast.makeText(MainAttendation.this, R.string.attation_cancel_oneself, Toast.LENGTH_SHORT).show();
	    		}
	    		else  if(iCancel == 7)
		        {
		        	Toast.makeText(MainAttendation.this, R.string.common_op_failed, Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
		        	Toast.makeText(MainAttendation.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
		        }
	    	}
	    }  
	}; 
	/*线程*/
	class LoginFailureHandler implements Runnable {
		/**
		 * Runs the friend-list request off the UI thread and ends by sending one isNetResult
		 * message, also after a caught exception.
		 */
		public void run() {
			int iReturn = 0;
			try {

				// METHOD_NAME is set again because the invite and cancel workers overwrite the
				// same inherited field.
				METHOD_NAME = "GetFriendsUserInfo";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl,map);
				if(flag == 2)				// 首页获取数据
				{
					if (httpStatusCode == 200) {
						// An empty body with status 200 is reported as 4, the same code used for
						// exceptions.
						if (callServerResult.length() > 0) {
		
							final List<AccountInfo> newData = parseFriend(callServerResult);
							// The new list reaches data through a Runnable posted to loginHandler
							// just before the result message. Both go into the same queue in
							// order, so data is swapped on the UI thread before handleMessage
							// reads it.
							loginHandler.post(new Runnable() {
								public void run() {
									data = newData;
								}
							});
							// The status is the Result element of the reply; a non-200 HTTP status
							// is passed through as the code instead.
							iReturn = iwebResult;
						}
						else
							iReturn = 4;
		
					} else {
		
						iReturn = httpStatusCode;
					}
				}
				if(flag == 1)				// 加载更多数据
				{
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							
							// loadData is written directly from this thread and read by
							// getDataForListview(1) when the message is handled.
							loadData = parseFriend(callServerResult);
							iReturn = iwebResult;
						}
						else
							iReturn = 4;
		
					} else {
		
						iReturn = httpStatusCode;
					}
				}
			} catch (Exception e) {

				Log.e(this.toString(), String.valueOf(e.getMessage()));
				iReturn = 4;
			}
			Log.d(this.toString(),"uplaod");
			
			Message message = new Message();      
	        Bundle bundle = new Bundle();
	        bundle.putInt("isNetResult",iReturn); 
	        message.setData(bundle);	        
			loginHandler.sendMessage(message); 
		}
	}
	
	/**
	 * 邀请好友线程
	 * */
	class inviteFriendHandler implements Runnable {
		public void run() {
			// Starts at 7, which loginHandler shows as a failed operation, and falls back to it
			// for an empty body or an exception.
			int iReturn = 7;
			try {

				METHOD_NAME = "AttentionOne";
				// The endpoint is rebuilt from PreferencesUtil.WEBSERVERURL plus the same service
				// path, which gives the base address onCreate stores in URL.
				String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";		// 邀请服务器地址
				strUrl = strUrl + "/" + METHOD_NAME;
				httpPostServer(strUrl,mapInvite);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {		

						parseInviteFriend(callServerResult);
						iReturn = inVite;
					}
					else
						iReturn = 7;
	
				} else {
	
					iReturn = httpStatusCode;
				}
			} catch (Exception e) {

				Log.e(this.toString(), String.valueOf(e.getMessage()));
				iReturn = 7;
			}
			Log.d(this.toString(),"uplaod");
			
			Message message = new Message();      
	        Bundle bundle = new Bundle();
	        bundle.putInt("isInviteResult",iReturn); 
	        message.setData(bundle);	        
			loginHandler.sendMessage(message); 
		}
	}
	class CancelFriendHandler implements Runnable {
		public void run() {
			int iReturn = 7;
			try {

				METHOD_NAME = "CancelAttentionOne";
				String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";		// 邀请服务器地址
				strUrl = strUrl + "/" + METHOD_NAME;
				httpPostServer(strUrl,mapCancel);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {		

						// Cancel replies share the invite parser because both wrap their code in
						// LstResult and Result elements.
						parseInviteFriend(callServerResult);
						iReturn = inVite;
					}
					else
						iReturn = 7;
	
				} else {
	
					iReturn = httpStatusCode;
				}
			} catch (Exception e) {

				Log.e(this.toString(), String.valueOf(e.getMessage()));
				iReturn = 7;
			}
			Log.d(this.toString(),"uplaod");
			
			Message message = new Message();      
	        Bundle bundle = new Bundle();
	        bundle.putInt("iCancel",iReturn); 
	        message.setData(bundle);	        
			loginHandler.sendMessage(message); 
		}
	}
	/**
	 * 解析邀请是否成功
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 * */
	public void parseInviteFriend(String msg) throws XmlPullParserException,
			IOException {
		// Top-level scan: only a LstResult start tag triggers analyzeInviteFriend, which reads
		// events up to the matching end tag, and the loop then continues to the end of the
		// document.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstResult")) {
					analyzeInviteFriend(xmlPullParser);
				}
				break;
			}

			eventType = xmlPullParser.next();
		}
	}
	private int analyzeInviteFriend(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int eventType;
		// The text after a Result start tag must be an integer or parseInt throws, which the
		// calling worker turns into code 7; the caller ignores the returned 0 or -1.
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("Result")) {
					parser.next();
					inVite = Integer.parseInt(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LstResult")) {
					return 0;
				}
			}
		}

		return -1;
	}
	/**
	 * 解析接口返回值
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 * */
	public ArrayList<AccountInfo>  parseFriend(String msg) throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		ArrayList<AccountInfo> friendList = new ArrayList<>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstFriendsNest")) {
					analyzeFriendList(xmlPullParser,friendList);
				}
				break;
			}

			eventType = xmlPullParser.next();
		}
		return friendList;
	}
	
	/**
	 * 解析接口返回控件
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 * 信息获取成功返回0
	 * */
	private int analyzeFriendList(XmlPullParser parser,ArrayList<AccountInfo> listFriend)
			throws XmlPullParserException, IOException {
		int eventType;
		// Result must come before MdlFriend inside LstFriendsNest, because MdlFriend is parsed
		// only when iwebResult is already 0; with a non-zero Result the rows are skipped and the
		// returned list stays empty.
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0
						&& parser.getName().equals("MdlFriend")) {

					parser.next();
					analyzeFriendSubList(parser,listFriend);
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LstFriendsNest")) {
					return 0;
				}
			}
		}

		return -1;
	}
	/**
	 * 解析好友列表
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 * */
	private int analyzeFriendSubList(XmlPullParser parser,ArrayList<AccountInfo> listFriend)
			throws XmlPullParserException, IOException {
		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Each LstFriends element becomes one AccountInfo, appended in document order, so
				// the list keeps the server's order.
				if (parser.getName().equals("LstFriends")) {
					parser.next();
					AccountInfo friend = new AccountInfo();
					analyzeFriend(parser,friend);
					listFriend.add(friend);
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("MdlFriend")) {
					return 0;
				}
			}
		}

		return -1;
	}
	/**
	 * 解析单个好友信息
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 * */
	private int analyzeFriend(XmlPullParser parser,AccountInfo friend)
			throws XmlPullParserException, IOException {
		int eventType;
		// Fills the friend by child tag name until the closing LstFriends; unknown tags are
		// ignored, and a missing tag leaves its setter uncalled.
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("FriendID")) {
					parser.next();
					// FriendID must parse as a long; a non-numeric value throws and aborts the
					// whole page through the worker's catch block.
					friend.setFriendOid(Long.parseLong(parser.getText()));	
				}
				else if (parser.getName().equals("FriendRefenceID")) {
					parser.next();
					// FriendRefenceID is stored as the InviteID, which the load-more button later
					// sends back as ReferenceID.
					friend.setInviteID(parser.getText());
				}
				else if (parser.getName().equals("CityName")) {
					parser.next();
					friend.setCityName(parser.getText());
				}
				else if (parser.getName().equals("Sign")) {
					parser.next();
					friend.setSign(parser.getText());
				}
				else if (parser.getName().equals("UserImgPath")) {
					parser.next();
					friend.setImagPath(parser.getText());
				}
				else if (parser.getName().equals("NickName")){
					parser.next();
					friend.setNickName(parser.getText());
				}
				else if (parser.getName().equals("TripNum")){
					parser.next();
					friend.setTripCount(parser.getText());
				}
				else if (parser.getName().equals("TravelNum")){
					parser.next();
					friend.setTravelCount(parser.getText());
				}
				else if (parser.getName().equals("IfFriend")){
					parser.next();
					friend.setIfFriend(parser.getText());
				}
				else if(parser.getName().equals("IfAttention")){
					parser.next();
					friend.setIfAttention(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("LstFriends")) {
					return 0;
				}
			}
		}

		return -1;
	}
	/**
	 * Pull-to-refresh version of the first-page load: it reuses map, fills newData in
	 * doInBackground and applies it in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<AccountInfo> newData;
		protected Integer doInBackground(Void... params) { // 耗时操作
			int iReturn = 4;
			try {
				String strUrl = URL + "/" + "GetFriendsUserInfo";
				httpPostServer(strUrl,map);
				// An empty body or a non-200 status returns the HTTP status; an empty body with
				// status 200 therefore returns 200 and leaves the list unchanged.
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseFriend(callServerResult);
					iReturn = iwebResult;
				}
				else
					iReturn = httpStatusCode;
			} catch (InterruptedException ie) {
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				iReturn = 4;
			} catch (IOException e) {
				e.printStackTrace();
				iReturn = 4;
			}
			catch (Exception e) {
				e.printStackTrace();
				iReturn = 4;
			}
			return iReturn;
		}

		protected void onPostExecute(Integer result) { // 将异步执行的结果显示在UI上
			// 刷新列表
			listFriend.onRefreshComplete();
			if (result == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}

	}
	
	
}
