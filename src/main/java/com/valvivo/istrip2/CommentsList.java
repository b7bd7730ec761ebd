/*
 * Shows the comments for one trip, loads them in pages from a web service and lets the user delete
 * a comment after confirming. onCreate sets the service URL, reads the Travel from the intent and
 * starts LoadCommentsRunnable; pull-to-refresh uses GetDataTask and deletion uses
 * DeleteCommentRunnable. Each request posts a parameter map, parses the XML reply with the
 * pull-parser methods below and reports an int code to resultHandler or onPostExecute on the UI
 * thread. The shared field flag chooses between a first load or refresh (2), which replaces data
 * and rebuilds the adapter, and a load-more (1), which appends loadData. Codes are 0 for success,
 * 1 to 3 for statuses shown with getResultToInfo before the screen closes, 4 for a load failure, 5
 * for a delete failure, and otherwise the HTTP status.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.TravelCommentsAdapter;
import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.model.TravelComments;
import com.valvivo.istrip2.util.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * App评论中的评论列表信息类
 * 
 */
public class CommentsList extends BaseActivity {
	// 定义表头栏的控件对象
	private Button btnComments;
	// 标题栏返回按钮
	private Button btnReturn;
	// 评论列表用于加载评论信息
	private TripListView listComments;
	// 加载更多按钮
	private Button button;
	
	// listview底部布局
	private LinearLayout layout;
	// 画一个圆
	private ProgressBar progressBar;
	// 数据加载中下面的文字
	private TextView textView;
	// 当前行程
	private Travel travel;
	// 适配器
	private TravelCommentsAdapter adapter;
	// 加载数据布局
	private LinearLayout loadingLayout;
	// 评论数据
	private ArrayList<TravelComments> data;
	// 加载数据
	private ArrayList<TravelComments> loadData;
	
	// 判断是否为本人
	private boolean opFlag;
	/**
	 * Parameters for GetCommentsByTravelID, filled by SetParams and posted by both
	 * LoadCommentsRunnable and GetDataTask.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * 2 means first load or refresh and 1 means load more; it is sent as "Flag" and also decides
	 * where the parsed list is stored and how the handler updates the footer.
	 */
	private int flag;
	// 最后一条评论的ID，用于加载更多
	private String commentsOid;
	// 是否已添加加载更多的底部布局
	private boolean isLoading;
	/**
	 * Reused for every footer view: wrap size for the progress bar, fill size for the text and the
	 * more button.
	 */
	private LinearLayout.LayoutParams WClayoutParams;
	private LinearLayout.LayoutParams FFlayoutParams;

	/**
	 * Result value parsed from the delete reply; DeleteCommentRunnable reports it as its code, so
	 * 0 means the server accepted the delete.
	 */
	private int delResult = 0;
	/**
	 * Index in data of the comment being deleted, set before the confirm dialog so SetDelParams
	 * and the handler act on the same row.
	 */
	private int delPosition;
	private HashMap<String, String> delMap = new HashMap<String, String>();
	/**
	 * Result value of the last comments reply; a nonzero value makes analyzeTravel stop before
	 * reading any comments.
	 */
	private int iwebResult = 0;

	public CommentsList() {
		super();
		data = new ArrayList<TravelComments>();
		loadData = new ArrayList<TravelComments>();
		flag = 2;
		delResult = 0;
		// "0" asks for the first page; a load-more replaces it with the ID of the last comment
		// shown.
		commentsOid = "0";
		iwebResult = 0;
		// Stays true unless setData finds a trip created by another user.
		opFlag = true;
		map = new HashMap<String, String>();
		delMap = new HashMap<String, String>();
		isLoading = false;
		WClayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		FFlayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comments_list_layout);
		// Base address only; each request appends "/" and METHOD_NAME to it.
		URL = PreferencesUtil.WEBSERVERURL + "TravelServ.asmx";
		METHOD_NAME = "GetCommentsByTravelID";
		// setData must run before bindData because SetParams reads travel.getTravelID(), and
		// SetView must run first so the handler finds listComments.
		SetView();
		setData();
		bindData();
	}
	/**
	 * put overwrites the same keys on each call, so map always holds the latest flag and
	 * commentsOid; call it after changing them. Example: after load-more with a last comment ID of
	 * "57" the request carries Flag 1 and CommentsID 57.
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("TravelOid", String.valueOf(travel.getTravelID()));
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("CommentsID", String.valueOf(commentsOid));
		map.put("SendType", sendType);
	}
	/**
	 * Reads data at delPosition, so it has to run while that row is still in the list, before the
	 * handler removes it.
	 */
	private void SetDelParams() {
		delMap.put("LoginID", loginInfo.getLoginId());
		delMap.put("PWD", loginInfo.getPassword());
		String commentsID = String.valueOf(data.get(delPosition).getCommentsOID());
		delMap.put("CommentID", commentsID);
		delMap.put("Sendtype", "Android");
	}
	public void SetView() {
		listComments = (TripListView) findViewById(R.id.commentslist_listComments);
		//去掉listView的间隔
		listComments.setDividerHeight(0);
		listComments.setonRefreshListener(new TripListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh goes back to flag 2 so GetDataTask's result replaces the list instead of
				// being appended.
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}
		});

		btnComments = (Button) findViewById(R.id.commentslist_comments);
		btnComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳到写评论界面
				Intent intent = new Intent(CommentsList.this,
						CommentsWrite.class);
				Bundle bundle = new Bundle();
				// Passes the same trip on so the write screen can comment on it.
				bundle.putSerializable("travel", travel);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		btnReturn = (Button) findViewById(R.id.comments_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				return;
			}
		});
	}
	/**
	 * opFlag becomes true only when the trip's creator ID equals the logged-in user's ID; it is
	 * passed to the adapter. With no extras or no travel, opFlag keeps its default true and travel
	 * stays null.
	 */
	public void setData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			travel = (Travel) bundle.getSerializable("travel");
			// 判断是否为本人
			if (travel != null) {
				if (travel.getCreateUserID().equals(loginInfo.getUserId())) {
					opFlag = true;
				}else{
					opFlag = false;
				}
			}
		}
	}
	// 用于加载信息
	public void bindData() {
		try {
			// The dialog is cancelable and is dismissed by resultHandler when the load thread
			// reports back; exceptions here are only logged.
			proDialog = ProgressDialog.show(this, getText(R.string.common_dialog_network).toString(),
					getText(R.string.common_dialog_waiting).toString(), true, true);
			SetParams(); // 设置参数
			// 新建一个线程对象,并从写run()方法
			Thread loginThread = new Thread(new LoadCommentsRunnable());
			// 启动线程
			loginThread.start();
		} catch (Exception e) {
			Log.e("comment", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Only records the position and asks for confirmation; the delete request starts from the
	 * positive button, and cancel does nothing.
	 */
	public void delCommentsByID(int position) {
		delPosition = position;
		// 删除
		new AlertDialog.Builder(CommentsList.this)
				.setTitle(getText(R.string.comments_del_confrim).toString())
				.setPositiveButton(getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 删除评论
								SetDelParams();
								// 新建一个线程对象,并从写run()方法
								Thread delThread = new Thread(
										new DeleteCommentRunnable());
								// 启动线程
								delThread.start();
							}
						})
				.setNegativeButton(getText(R.string.common_dialog_cancel).toString(), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * 对listView实际卷数据操作(首次加载加载更多数据)
	 */
	public void getDataForListview(int flagResult) {
		// For flagResult 2, adds the load-more footer once when the first page is full, then sets
		// a new adapter over data. Example: with a pageSize of 10, a reply of 10 comments gets the
		// footer and a reply of 7 does not. For flagResult 1, appends loadData, or removes the
		// footer and shows a last-data toast when nothing more came back.
		try {
			if (flagResult == 2) {
				if (data.size() > 0) {
					// isLoading keeps a refresh from adding a second footer while one is already
					// attached.
					if (data.size() >= pageSize && isLoading == false) {
						// 加载状态
						isLoading = true;
						layout = new LinearLayout(this);
						// 水平布局
						layout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
						// 居中
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						layout.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bgground_refresh));
						// 画一个圆
						progressBar = new ProgressBar(this);
						progressBar.setPadding(250, 0, 0, 0);
						layout.addView(progressBar, WClayoutParams);
						textView = new TextView(this);
						textView.setText(getText(R.string.common_listview_loading));
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						layout.addView(textView, FFlayoutParams);

						// The progress bar and text stay hidden until the more button is pressed,
						// which swaps them for the button.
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
						// The footer is added before setAdapter below, the order older ListView
						// versions require.
						listComments.addFooterView(loadingLayout, null, false);
						button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// 标记为正在加载中
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
								flag = 1;
								// The last comment's ID tells the server where the next page
								// starts.
								commentsOid = data.get(data.size() - 1).getCommentsOID();
								adapter.notifyDataSetChanged();
								SetParams();
								Thread loginThread = new Thread(
										new LoadCommentsRunnable());
								loginThread.start();
							}
						});
					}
				}
				// A new adapter is built because data may be a new list object after a load or
				// refresh.
				adapter = new TravelCommentsAdapter(this, data, opFlag);
				listComments.setAdapter(adapter);
				listComments.setCacheColorHint(0);
			}
			if (flagResult == 1) {
				if (loadData != null && loadData.size() > 0) {
					for (TravelComments travel : loadData) {
						data.add(travel);
					}
					adapter.notifyDataSetChanged();
				} else if (loadData.size() == 0) {
					// An empty page means no more comments, so the footer and the isLoading mark
					// are cleared.
					listComments.removeFooterView(loadingLayout);
					isLoading = false;
					Toast.makeText(CommentsList.this,
							getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Log.e("listvie", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Only looks for LstResult and hands over to analyzeInviteFriend; its result reaches callers
	 * through delResult.
	 */
	public void parseInviteFriend(String parseString)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(
				parseString.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstResult")) {
					analyzeInviteFriend(xmlPullParser);
				}
				break;
			}
		}
	}

	/**
	 * Returns 0 at the closing LstResult tag or -1 if the document ends first. A non-numeric
	 * Result throws NumberFormatException, which DeleteCommentRunnable turns into code 5.
	 */
	private int analyzeInviteFriend(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		int result = -1;
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("Result")) {
					xmlPullParser.next();
					delResult = Integer.parseInt(xmlPullParser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("LstResult")) {
					result = 0;
					return result;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Builds a new list on every call; the local data hides the field, and the caller decides
	 * whether it replaces data or becomes loadData.
	 */
	public ArrayList<TravelComments> parseTravel(String parseString)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(parseString.getBytes());
		ArrayList<TravelComments> data = new ArrayList<TravelComments>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstTravelCommentsNest")) {
					analyzeTravel(xmlPullParser, data);
				}
				break;
			}
		}
		return data;
	}

	/**
	 * Returns 0 at the closing LstTravelCommentsNest, 2 when the server Result is nonzero, and -1
	 * if the document ends first; callers ignore the value and use iwebResult and the list.
	 */
	private int analyzeTravel(XmlPullParser xmlPullParser,
			ArrayList<TravelComments> data) throws XmlPullParserException,
			IOException {
		int result = 2;
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:

				if (xmlPullParser.getName().equals("Result")) {
					xmlPullParser.next();
					iwebResult = Integer.parseInt(xmlPullParser.getText());
					break;
				}
				// The check only stops parsing if Result comes before LstComment in the reply.
				if (iwebResult != 0) {
					return result;
				}
				if (xmlPullParser.getName().equals("LstComment")) {
					xmlPullParser.next();
					analyzeListComments(xmlPullParser, data);
				}
				break;
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("LstTravelCommentsNest")) {
					result = 0;
					return result;
				}
				break;
			}
		}
		return -1;
	}

	/**
	 * Each LstTravelComments element becomes one TravelComments appended in reply order; returns 0
	 * at the closing LstComment.
	 */
	private int analyzeListComments(XmlPullParser xmlPullParser,
			ArrayList<TravelComments> data) throws XmlPullParserException,
			IOException {
		int result = -1;
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstTravelComments")) {
					xmlPullParser.next();
					TravelComments travel = new TravelComments();
					analyzeTravelComments(xmlPullParser, travel);
					data.add(travel);
				}
				break;
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("LstComment")) {
					result = 0;
					return result;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Fills one comment from its child elements until the closing LstTravelComments; unknown tags
	 * are skipped. TravelID and CreateUserID must be whole numbers or parsing throws.
	 */
	private int analyzeTravelComments(XmlPullParser xmlPullParser,
			TravelComments comments) throws XmlPullParserException,
			IOException {
		int result = -1;
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("TravelID")) {
					xmlPullParser.next();
					comments.setTravelOID(Long.parseLong(xmlPullParser.getText()));
				} else if (xmlPullParser.getName().equals("Content")) {
					xmlPullParser.next();
					comments.setContent(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("SendType")) {
					xmlPullParser.next();
					// The sending client name is shown between two resource strings.
					comments.setSendType(getText(R.string.common_from_beging) + xmlPullParser.getText()
							+ getText(R.string.common_from_end));
				} else if (xmlPullParser.getName().equals("CreateUserNickName")) {
					xmlPullParser.next();
					comments.setCreatNickName(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("CreateTime")) {
					xmlPullParser.next();
					// The raw time is kept as a date and also formatted for display.
					comments.setCreatTime(EncryptUtil.StringToDate(xmlPullParser.getText()));
					comments.setFormatDate(EncryptUtil.CreateFormat(comments.getCreatTime(), ""));
				} else if (xmlPullParser.getName().equals("CreateUserID")) {
					xmlPullParser.next();
					comments.setCreatUserID(Long.parseLong(xmlPullParser.getText()));
				} else if (xmlPullParser.getName().equals("UserImgUrl")) {
					xmlPullParser.next();
					comments.setUserImgUr(xmlPullParser.getText());
				}else if (xmlPullParser.getName().equals("UserLoginID")) {
					xmlPullParser.next();
					comments.setCreatLoginId(xmlPullParser.getText());
				}else if(xmlPullParser.getName().equals("CommentID")){
					xmlPullParser.next();
					comments.setCommentsOID(xmlPullParser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				
				if (xmlPullParser.getName().equals("LstTravelComments")) {
					result = 0;
					return result;
				}
				break;
			
			}
		}
		return result;
	}
	// 从后台取评论信息
	class LoadCommentsRunnable implements Runnable {
		/**
		 * Runs off the UI thread and reads flag to decide whether the reply replaces data or goes
		 * into loadData. Reports 0 on success, 4 on an empty reply or any exception, or the HTTP
		 * status.
		 */
		public void run() {
			 int iReturn = 0;
			try {
				// Set again on each run because DeleteCommentRunnable changes the shared
				// METHOD_NAME.
				METHOD_NAME = "GetCommentsByTravelID";
				String serviceUrl = URL + "/" + METHOD_NAME;
				// 通过WEB服务访问接口
				httpPostServer(serviceUrl, map);
				if (flag == 2) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							data = parseTravel(callServerResult);
						} else {							
							iReturn = 4;
						}
					} else {
						iReturn = httpStatusCode;
					}
				}
				if (flag == 1) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							loadData = parseTravel(callServerResult);							
						} else {
							iReturn = 4;
						}
					} else {
						iReturn = httpStatusCode;
					}
				}
			} catch (Exception ex) {			
				Log.e(toString(), String.valueOf(ex.getMessage()));				
				iReturn = 4;
			}
			Log.d(toString(), "uplaod");
			// The result travels as a Bundle key so resultHandler can tell load and delete results
			// apart.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			resultHandler.sendMessage(message);
		}
	}
	
	// 删除评论
	class DeleteCommentRunnable implements Runnable {
		/**
		 * Reports the server's delResult on an HTTP 200 reply, 5 on an empty reply or exception,
		 * and the HTTP status otherwise.
		 */
		public void run() {
			 int iReturn = 0;
			try {
				METHOD_NAME = "DelCommentByCommentID";
				String serviceUrl = URL + "/" + METHOD_NAME;
				// 通过WEB服务访问接口
				httpPostServer(serviceUrl, delMap);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						// 解析返回的xml信息
						parseInviteFriend(callServerResult);
						iReturn = delResult;						
					} else {
						iReturn = 5;
					}
				} else {					
					iReturn = httpStatusCode;
				}				
			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()));			
				iReturn = 5;
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iDelete", iReturn);
			message.setData(bundle);
			resultHandler.sendMessage(message);
		}
	}

	/**
	 * Created during construction on the main thread, so messages from the worker threads are
	 * handled on the UI thread.
	 */
	Handler resultHandler = new Handler() {
		public void handleMessage(Message message) {
			String info = "";
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// After a load-more the footer goes back to showing the more button, whatever the
			// result.
			if (flag == 1) {
				// 显示更多布局
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
			}
			// Bundle数据处理，状态显示
			if (message.getData().containsKey("isNetResult")) {
				iResult = message.getData().getInt("isNetResult");
				if (iResult == 0) {					
					// A successful reply with no comments leaves the list as it was.
					if (data.size() > 0) {
						getDataForListview(flag);
					}
				} else if (iResult > 0 && iResult < 4) {	
					info = getResultToInfo(iResult);
					Toast.makeText(CommentsList.this, info,
							Toast.LENGTH_SHORT).show();
					finish();
				} else if(iResult == 5){
					Toast.makeText(CommentsList.this, R.string.tripcomments_loading_error,
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CommentsList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
			if (message.getData().containsKey("iDelete")) {
				int iDelete = message.getData().getInt("iDelete");
				if (iDelete == 0) {
					// The row is removed only after the server reports 0.
					data.remove(delPosition);
					adapter.notifyDataSetChanged();					
					// With 5 or fewer comments left, the load-more footer is removed.
					if (data.size() <= 5) {
						// 没有更多信息
						if (isLoading) {
							isLoading = false;
							listComments.removeFooterView(loadingLayout);
						}
					}
					Toast.makeText(CommentsList.this, R.string.comments_delete_successful,
							Toast.LENGTH_SHORT).show();
				} else if (iDelete > 0 && iDelete < 4) {	
					info = getResultToInfo(iDelete);
					Toast.makeText(CommentsList.this, info,
							Toast.LENGTH_SHORT).show();
					finish();
				} else if(iDelete == 5){
					Toast.makeText(CommentsList.this, R.string.comments_delete_failed,
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CommentsList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Pull-to-refresh load run through AsyncTask; the parsed list is held in newData and only
	 * swapped into data in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		// 刷新得到的评论数据，在UI线程中替换
		private ArrayList<TravelComments> newData;

		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at 4 so an InterruptedException, which sets nothing, still ends as a failure.
			int iReturn = 4;
			try {
				METHOD_NAME = "GetCommentsByTravelID";
				String serviceUrl = URL + "/" + METHOD_NAME;
				// 通过WEB服务访问接口
				httpPostServer(serviceUrl, map);
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseTravel(callServerResult);
					// On a 200 reply the code is the server's Result, so a nonzero Result leaves
					// data unchanged.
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
			// Call onRefreshComplete when the list has been refreshed.
			listComments.onRefreshComplete();
			// Only a 0 result replaces data; getDataForListview(2) then rebuilds the adapter and
			// adds the footer if it was not already shown.
			if(result == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}
}
