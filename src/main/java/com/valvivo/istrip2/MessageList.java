/*
 * Shows a paged list of the signed-in user's messages, fetched from the GetMessages web method,
 * and lets the user delete one through DelMessage. Each request is started by filling a parameter
 * map (SetParams or SetDelParams), showing a progress dialog and running a worker thread, which
 * posts a result code to loginHandler on the UI thread. Pull-to-refresh instead runs GetDataTask,
 * which hands its code to onPostExecute. Codes mean: 0 success, 1 to 3 a server error shown
 * through getResultToInfo before the page closes, 4 a load or delete failure, anything else a
 * network error. Workers write shared fields (data, loadData, iwebResult, inVite) that the UI
 * thread later reads.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.MessageAdapter;
import com.valvivo.istrip2.model.SatistyMessage;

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
 * 消息列表页
 */
public class MessageList extends BaseActivity {
	/**
	 * 局部成员变量
	 */
	private TripListView listMessage;
	private Button btnRefresh;
	private Button btnReturn;
	//实现分页
	private MessageAdapter adapter;
	private Button button;
	private LinearLayout layout;
	private ProgressBar progressBar;
	private TextView textView;
	private LinearLayout loadingLayout;
	/**
	 * Page returned by a "load more" request; getDataForListview appends it to data.
	 */
	private List<SatistyMessage> loadData;
	/**
	 * Messages backing the adapter; replaced on a fresh load and grown on "load more".
	 */
	private List<SatistyMessage> data;
	private int messagePageSize=20;
	/**
	 * Paging mode sent as Flag: 2 loads the newest page, 1 loads the page after messageOID. It
	 * stays 1 after a "load more" until refresh sets it back to 2.
	 */
	private int flag=2;
	/**
	 * True while the "load more" footer is attached, so the footer is added only once and removed
	 * only when present.
	 */
	private boolean isLoading=false;
	/**
	 * MessageID sent with each list request; set to the last listed message's ID before "load
	 * more".
	 */
	private int messageOID=0;
	/**
	 * Index in data of the message chosen for deletion; used both for the request parameters and
	 * for removal on success.
	 */
	private int delPosition=0;
	/**
	 * Request parameters for GetMessages, rewritten in place by SetParams before each request.
	 */
	private HashMap<String, String> map=new HashMap<String, String>();
	private HashMap<String, String> delMap=new HashMap<String, String>();
	private LinearLayout.LayoutParams WClayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Result code read from the DelMessage reply by analyzeInviteFriend.
	 */
	private int inVite;

	/**
	 * 新建页面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The web service URL and method name must be set before BindData, because the first
		// request reads them.
		super.onCreate(savedInstanceState);
		//设置布局
		setContentView(R.layout.message_list_layout);
		//设置Webservice
		URL=PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
		METHOD_NAME = "GetMessages";
		//初始化控件
		setView();
		//开始绑定listview数据
		BindData();
	}

	/**
	 * 绑定Listview数据
	 */
	public void BindData(){
		// First load of the list: flag is still 2 here, so the handler binds a fresh page.
		proDialog = ProgressDialog.show(MessageList.this,getText(R.string.common_dialog_network).toString(), getText(R.string.common_dialog_waiting).toString(),true,true);
		SetParams();
		Thread thread=new Thread(new LoginFailureHandler());
		thread.start();
	}
	
	/**
	 * 删除消息
	 * @param position
	 */
	public void deleteMessageByID(final int position){
		// Recorded before the dialog opens; SetDelParams reads the message at this index only once
		// the user confirms.
		delPosition=position;
		  new AlertDialog.Builder(this) .setTitle(getText(R.string.message_delete_confirm).toString()).setPositiveButton(getText(R.string.common_dialog_confirm).toString(), new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int whichButton) {  
	            	proDialog = ProgressDialog.show(MessageList.this,getText(R.string.common_dialog_network).toString(), getText(R.string.common_dialog_waiting).toString(),true,true);
	        		SetDelParams();
	        		Thread thread=new Thread(new delMessageHandler());
	        		thread.start();
	            }  
	        }).setNegativeButton(getText(R.string.common_dialog_cancel).toString(),new DialogInterface.OnClickListener() {  
	        	public void onClick(DialogInterface dialog,int whichButton) {}
	        	}).show();  		
	}

	/**
	 * Listview绑定数据
	 * 
	 * @param flagResult 为2则初始化，为1则加载更多
	 */
	public void getDataForListview(int flagResult ) {		
		//初始化数据
		if(flagResult == 2){
			// Fresh load: an empty result only shows a toast, and the adapter is left as it was.
			if (this.data.size() > 0) {
				
				//数据记录数大于或等于每页记录时显示加载更多数据按钮
		    	if(this.data.size() >= messagePageSize)
		    	{
		    		// Builds the footer once: a hidden spinner and text next to a visible "more"
		    		// button. Clicking swaps them until the next page arrives.
		    		if(!this.isLoading){
			    		this.isLoading=true;
			    		
				        layout = new LinearLayout(this);//实例化layout
				        layout.setOrientation(LinearLayout.HORIZONTAL);
				        layout.setGravity(Gravity.CENTER_HORIZONTAL);
				        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgground_refresh));				        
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
				        loadingLayout =new LinearLayout(this);
				        loadingLayout.addView(layout, FFlayoutParams);				        
				        loadingLayout.setGravity(Gravity.CENTER);
				        listMessage.addFooterView(loadingLayout);

					       // "Load more" switches to flag 1 and asks for the page after the last
					       // shown message. For example, with 20 messages whose last ID is "135",
					       // the request carries Flag=1, Pagesize=20 and MessageID=135.
					       button.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View paramAnonymousView) {
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
						        textView.setVisibility(View.VISIBLE);
						        flag=1;
						        // Parses the string ID of the last item, so an empty or
						        // non-numeric ID throws here.
						        messageOID=Integer.valueOf(data.get(data.size()-1).getMessageOID());
								adapter.notifyDataSetChanged();
					        	SetParams();
								Thread thread=new Thread(new LoginFailureHandler());
								thread.start();
							}
						});
		    		}		    		
		    	}

				//数据记录数少于每页记录时移除加载更多数据按钮
				if(this.data.size() < pageSize)
		    	{
					// Drops the footer when a fresh page is shorter than a full page, so no
					// further page is offered.
					if(isLoading){		   			
			   			listMessage.removeFooterView(loadingLayout);
			   			this.isLoading = false;}
		    	}		

			//加载数据并绑定
			adapter = new MessageAdapter(this,this.data,true);
			// A new adapter is built on every fresh load because data may now be a different list
			// object.
			listMessage.setAdapter(adapter);
			listMessage.setDividerHeight(0);
	        listMessage.setCacheColorHint(0);
			} else {
				Toast.makeText(this, R.string.message_list_no_message, Toast.LENGTH_SHORT).show();
			}		
		}
		
	    // Load more: a non-empty page is appended and the "more" button comes back.
	    if(flagResult == 1) {
	    	if(this.loadData != null && this.loadData.size() >0){
	    		for(SatistyMessage info : loadData)
	           	{
	        		this.data.add(info);
	           	}
	    		this.adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
		        textView.setVisibility(View.GONE);
		        button.setVisibility(View.VISIBLE);
	    		}
	    	else{	    			    		
		    	// An empty or missing page means the end was reached: the footer is removed and a
		    	// toast says this is the last data.
		    	this.isLoading = false;
		        progressBar.setVisibility(View.GONE);
		        textView.setVisibility(View.GONE);
		        button.setVisibility(View.GONE);
			   	listMessage.removeFooterView(loadingLayout);
			   	Toast.makeText(MessageList.this,getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();	
	   		}
	    }
	}
	
	/**
	 * 设置参数
	 */

	private void SetParams() {
		// Credentials come from loginInfo, so every request sends the current login.
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		// 增加消息分页标识,1为获取更多消息，2为获取新消息
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(messagePageSize));
		// The current flag, page size and messageOID are copied into the map here, so callers must
		// set flag and messageOID before calling this.
		map.put("MessageID", String.valueOf(messageOID));
	}

	
	/**
	 * 设置参数
	 */
	private void SetDelParams() {
		delMap.put("LoginID", loginInfo.getLoginId());
		delMap.put("PWD", loginInfo.getPassword());
		// Both IDs come from the message at delPosition, so data must still hold that index when
		// the user confirms.
		delMap.put("FromUserID", String.valueOf( data.get(delPosition).getSendUserOId()));
		delMap.put("MessageID", String.valueOf( data.get(delPosition).getMessageOID()));
	}

	/**
	 * 初始化页面控件
	 */
	public void setView() {
		// 消息列表
		listMessage = (TripListView) findViewById(R.id.messagelist_listMessage);
		// Pull-to-refresh always reloads the newest page, through an AsyncTask instead of the
		// thread and handler path.
		listMessage.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				flag=2;
				SetParams();
				new GetDataTask().execute();
			}
		});
				
		// 刷新按钮
		btnRefresh = (Button) findViewById(R.id.messagelist_btn_Refresh);
		// Refresh button reloads the newest page through the worker thread and shows a progress
		// dialog, unlike pull-to-refresh.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				flag=2;
				proDialog = ProgressDialog.show(MessageList.this,getText(R.string.common_dialog_network).toString(), getText(R.string.common_dialog_waiting).toString(),true,true);
				SetParams();
				Thread thread=new Thread(new LoginFailureHandler());
				thread.start();
			}
		});

		// 返回按钮
		btnReturn = (Button) findViewById(R.id.message_list_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

	}
	
	/**
	 * 解析删除消息接口返回的数据
	 * 
	 * @param inputSource
	 *            Web服务器返回的一串XML字符串
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parseDeleteMessage(String inputSource) throws XmlPullParserException,
			IOException {
		// The reply string is turned into bytes and parsed as UTF-8.
		InputStream tInputSource = new ByteArrayInputStream(inputSource.getBytes());

		// 初始化对象 xml 的 解析器
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(tInputSource, "UTF-8");

		// 循环读取数据直到文档结束
		int eventType = -1;
		// Each LstResult element found is read by analyzeInviteFriend, which stores its Result in
		// inVite; if several are present, the last value wins.
		while ((eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				// 判断当前节点名是否为 LstResult（结果对象）
				if (xmlPullParser.getName().equals("LstResult")) {
					analyzeInviteFriend(xmlPullParser);
				}
			}
		}
	}	

	/**
	 * 解析结果对象，读取结果码
	 * 
	 * @param inputSource
	 * @return 读到文档结束返回-1，否则返回0
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeInviteFriend(XmlPullParser inputSource)
			throws XmlPullParserException, IOException {
		int eventType;

		// Reads events until the closing LstResult tag. Only Result children are used: the next
		// event is taken to be their text and parsed as an int.
		while ((eventType = inputSource.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				// 结果码
				if (inputSource.getName().equals("Result")) {
					inputSource.next();
					inVite = Integer.parseInt(inputSource.getText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (inputSource.getName().equals("LstResult")) break;
			}
		}

		// -1 means the document ended before the closing LstResult tag; 0 means the loop stopped
		// at it.
		return eventType == XmlPullParser.END_DOCUMENT ? -1 : 0;
	}
	
	/**
	 * 解析消息_LIST
	 * 
	 * @param inputSource
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<SatistyMessage> parseMessage(String inputSource) throws XmlPullParserException, IOException {
		InputStream tInputSource = new ByteArrayInputStream(
				inputSource.getBytes());
		// An empty list is returned when the reply has no LstMessageNest element.
		ArrayList<SatistyMessage> messageList = new ArrayList<SatistyMessage>();

		// 初始化解析器
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(tInputSource, "UTF-8");

		int traceEvent;
		// 循环读取数据直到文档结束
		while ((traceEvent = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (traceEvent == XmlPullParser.START_TAG) {
				// Each LstMessageNest adds its messages to the same list.
				if (xmlPullParser.getName().equals("LstMessageNest")) {
					analyzeMessageList(xmlPullParser, messageList);
				}
			}
		}

		return messageList;
	}
	
	/**
	 * Last Result code seen while parsing a message list. It is a field, so a value from an
	 * earlier reply remains until a later reply carries its own Result.
	 */
	private int iwebResult = 0;

	/**
	 * 解析消息LIST
	 * 
	 * @param inputSource
	 * @param listMessage
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeMessageList(XmlPullParser inputSource, ArrayList<SatistyMessage> listMessage)
			throws XmlPullParserException, IOException {
		int messageEvent;

		// Walks one LstMessageNest. A Result child updates iwebResult, and MdlMessages is read
		// only while iwebResult is 0, so a Result that comes before it in the reply decides
		// whether messages are kept.
		while ((messageEvent = inputSource.next()) != XmlPullParser.END_DOCUMENT) {
			if (messageEvent == XmlPullParser.START_TAG) {
				if (inputSource.getName().equals("Result")) {
					inputSource.next();
					iwebResult = Integer.parseInt(inputSource.getText());
				} else if (iwebResult==0 && inputSource.getName().equals("MdlMessages")) {
					inputSource.next();
					analyzeMessageSubList(inputSource, listMessage);
				}
			} else if (messageEvent == XmlPullParser.END_TAG) {
				if (inputSource.getName().equals("LstMessageNest")) break;
			}
		}

		return messageEvent == XmlPullParser.END_DOCUMENT ? -1 : 0;
	}

	private int analyzeMessageSubList(XmlPullParser inputSource, ArrayList<SatistyMessage> listMessage)
			throws XmlPullParserException, IOException {
		int messageSubEvent;
		SatistyMessage message;

		// Collects one SatistyMessage per LstMessages element until the closing MdlMessages tag.
		while ((messageSubEvent = inputSource.next()) != XmlPullParser.END_DOCUMENT) {
			if (messageSubEvent == XmlPullParser.START_TAG) {
				if (inputSource.getName().equals("LstMessages")) {
					// Moves past the start tag before analyzeMessage reads the child elements of
					// this LstMessages.
					inputSource.next();
					message = new SatistyMessage();
					analyzeMessage(inputSource, message);
					listMessage.add(message);
				}
			} else if (messageSubEvent == XmlPullParser.END_TAG) {
				if (inputSource.getName().equals("MdlMessages")) break;
			}
		}

		return messageSubEvent == XmlPullParser.END_DOCUMENT ? -1 : 0;
	}

	/**
	 * 解析一个消息实体
	 * 
	 * @param inputSource
	 * @param message
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeMessage(XmlPullParser inputSource, SatistyMessage message)
			throws XmlPullParserException, IOException {
		String iRead;
		int messageEvent;

		// Fills the message from child tags until the closing LstMessages tag; unknown tags are
		// ignored. For each known tag, the next event is taken to be its text.
		while ((messageEvent = inputSource.next()) != XmlPullParser.END_DOCUMENT) {
			if (messageEvent == XmlPullParser.START_TAG) {
				if (inputSource.getName().equals("SendUserNickName")) {
					inputSource.next();
					message.setSendUserNickName(inputSource.getText());
				} else if (inputSource.getName().equals("SendUserID")) {
					inputSource.next();
					message.setSendUserOId(inputSource.getText());
				} else if (inputSource.getName().equals("Message")) {
					inputSource.next();
					message.setContent(inputSource.getText());
				} else if (inputSource.getName().equals("SendTime")) {
					inputSource.next();
					message.setSendTime(inputSource.getText());
				} else if (inputSource.getName().equals("IsRead")) {
					inputSource.next();
					iRead=inputSource.getText();
					boolean bRead;
					if(iRead.equals("0")){
						 bRead=true;
					}else
					{
						 bRead=false;
					}
					message.setRead(bRead);
				} else if (inputSource.getName().equals("MessageID")) {
					inputSource.next();
					message.setMessageOID(inputSource.getText());
				}

			} else if (messageEvent == XmlPullParser.END_TAG) {
				if (inputSource.getName().equals("LstMessages")) break;
			}
		}

		return messageEvent == XmlPullParser.END_DOCUMENT ? -1 : 0;
	}

	
	/**
	 * 下拉刷新时加载数据
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, Integer> {
		/**
		 * Page parsed on the background thread; onPostExecute publishes it only on success.
		 */
		private List<SatistyMessage> newData;

		protected Integer doInBackground(Void... params) {

			// 初始化返回的状态码
			int iReturn = 4;

			// Starts at 4, so any exception leaves the failure code, except InterruptedException,
			// which keeps the initial value.
			try {
				METHOD_NAME = "GetMessages";
				String url = URL + "/" + METHOD_NAME;

				// httpPostServer is expected to leave callServerResult and httpStatusCode set for
				// the checks below.
				httpPostServer(url, map);
				// 验证如果返回值为空则返回指定的错误码
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					// The task's code is the Result from the reply, so a 200 reply carrying a
					// nonzero Result still counts as a failure.
					newData = parseMessage(callServerResult);
						iReturn = iwebResult;
				} else {
					iReturn = httpStatusCode;
				}
			}
            catch (InterruptedException e) {}
            catch (XmlPullParserException e) {
                e.printStackTrace();
				iReturn = 4;
			}
			catch (IOException e) {
				e.printStackTrace();
				iReturn = 4;
			}
            catch (Exception e) {
                e.printStackTrace();
                iReturn = 4;
            }
			return iReturn;
		}

		/**
		 * onRefreshComplete runs on every outcome so the pull header always resets, but the list
		 * changes only for code 0.
		 */
		protected void onPostExecute(Integer result) {
			listMessage.onRefreshComplete();
			if (result.intValue() == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 获取消息列表线程
	 */
	class LoginFailureHandler implements Runnable {
		/**
		 * Fetches a page on a plain thread and reports through loginHandler, because views can be
		 * touched only on the UI thread.
		 */
		public void run() {
			// 初始化结果变量值
			int iReturn = 0;

			try {
				// 设置webservice的方法名
				METHOD_NAME = "GetMessages";
				// 设置 URL
				String url = URL + "/" + METHOD_NAME;
				// 调用 HTTP POST 方法
				httpPostServer(url, map);				
				// 返回数据
				if(flag==2){
					// flag is read when the thread runs: mode 2 replaces data and mode 1 fills
					// loadData. An empty body gives 4.
					if (callServerResult.length() > 0) {
						// 解析数据
						data = parseMessage(callServerResult);
						iReturn = iwebResult;
					} else {					
						iReturn = 4;
					}
				}
				// Unlike GetDataTask, the HTTP status is not checked here; only an empty body
				// gives code 4.
				if(flag==1){
					if (callServerResult.length() > 0) {
						// 解析数据
						loadData = parseMessage(callServerResult);
						iReturn = iwebResult;
					} else {					
						iReturn = 4;
					}
				}
			}
			catch (Exception e) {
				Log.e(this.toString(), String.valueOf(e.getMessage()));

				// 服务器访问出错
				iReturn = 4;
			}
			
			Log.d(this.toString(), "uplaod");
			
			//发送结果消息
			Message message=new Message();
			// The key isNetResult tells loginHandler to handle this as a list result, not a delete
			// result.
			Bundle b = new Bundle();
			b.putInt("isNetResult", iReturn);		
			message.setData(b);
			loginHandler.sendMessage(message);
        	
		}
	}
	
	/**
	 * 删除消息
	 */
	class delMessageHandler implements Runnable {
		public void run() {
			// 初始化结果变量值
			int iReturn = 4;
			try {
				// 设置webservice的方法名
				METHOD_NAME = "DelMessage";
				// 设置 URL
				String url = URL + "/" + METHOD_NAME;
				// 调用 HTTP POST 方法
				httpPostServer(url, delMap);
				
				// 返回数据
				if (httpStatusCode == 200) {
					// A non-empty 200 reply is parsed and its Result becomes the code. Any other
					// status is passed through as the code, which the handler shows as a network
					// error unless it falls in 0 to 4.
					if (callServerResult.length() > 0) {
						// 解析消息
						parseDeleteMessage(callServerResult);
						iReturn = inVite;
					} else {					
						iReturn = 4;
					}
				} else {
					iReturn = httpStatusCode;
				}
				
			} catch (Exception e) {
				Log.e(this.toString(), String.valueOf(e.getMessage()));

				// 服务器访问出错
				iReturn = 4;
			}
			
			Message message = new Message();
			Bundle b = new Bundle();
			b.putInt("iDelete", iReturn);
			message.setData(b);

			// The key iDelete routes this result to the delete branch of the handler.
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * 处理网络请求结果
	 */
	Handler loginHandler = new Handler() {
		// Runs on the UI thread, because the handler is created with the activity. Any open
		// progress dialog is closed first, whichever request finished.
		public void handleMessage(Message msg) {
			if (null != proDialog) {
				proDialog.dismiss();
			}	
			
			// 网络访问获取返回值回调事件
			if (msg.getData().containsKey("isNetResult")) {
				// Stores the code in the shared iResult field before branching on it.
				iResult = msg.getData().getInt("isNetResult");
							
				// 无错误则绑定列表数据
				if (iResult == 0) {
					// Binds using the current flag, which tells whether the worker filled data or
					// loadData.
					getDataForListview(flag);
				// 如果返回值在错误区内则弹出错误信息
				} else if (iResult > 0 && iResult < 4) {
					// Codes 1 to 3 are turned into text by getResultToInfo, and the page is then
					// closed.
					String sResultInfo = getResultToInfo(iResult);
					
					//显示错误信息
					Toast.makeText(MessageList.this, sResultInfo,Toast.LENGTH_SHORT).show();				
					//finish当前页面
					finish();
				}				
				//提示用户加载消息失败
				else if(iResult==4)
				{
					Toast.makeText(MessageList.this, R.string.message_list_loading_failed,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MessageList.this, R.string.common_net_error,Toast.LENGTH_SHORT).show();
				}
			}
			
			// 网络访问获取返回值回调事件
			if (msg.getData().containsKey("iDelete")) {
				// Delete result: 0 removes the row locally without reloading the list.
				int iDelete = msg.getData().getInt("iDelete");
	        	
				// 无错误则从列表移除该消息
				if (iDelete == 0) {
					if(data.size()<=8){
						if(isLoading){		   			
				   			listMessage.removeFooterView(loadingLayout);
				   			isLoading = false;}
					}
				// Removal uses delPosition, so data must not have been reordered or reloaded
				// between the request and this reply.
				data.remove(delPosition);
				adapter.notifyDataSetChanged();
				Toast.makeText(MessageList.this, R.string.message_delete_successful,Toast.LENGTH_SHORT).show();
				
				// 如果返回值在错误区内则弹出错误信息
				} else if (iDelete > 0 && iDelete < 4) {
					String sResultInfo = getResultToInfo(iDelete);

					//显示错误信息
					Toast.makeText(MessageList.this, sResultInfo,Toast.LENGTH_SHORT).show();				
					//finish当前页面
					finish();
				}				
				//提示用户删除消息失败
				else if(iDelete==4)
				{
					Toast.makeText(MessageList.this, R.string.message_delete_failed,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MessageList.this, R.string.common_net_error,Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
