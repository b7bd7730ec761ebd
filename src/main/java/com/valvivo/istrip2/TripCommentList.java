/*
 * Shows the comments on one trip in a pull-to-refresh list, loaded in pages from a web service,
 * and lets the user delete a comment after confirming it. onCreate builds the views, reads the
 * trip from the intent and calls bindData. bindData starts a LoginFailureHandler thread that posts
 * the map parameters, parses the XML reply into TripComments and sends an "isNetResult" message to
 * loginHandler, which calls getDataForListview on the UI thread. The shared flag field chooses
 * between the first load (2) and loading more (1), so it must be set before SetParams copies it
 * into map. Pull-to-refresh uses GetDataTask instead, and deletion goes from a confirm dialog
 * through SetDelParams and an inviteFriendHandler thread to an "iDelete" message.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.TripCommentsAdapter;
import com.valvivo.istrip2.model.Trip;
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

/**
 * 游记评论列表
 */
public class TripCommentList extends BaseActivity {

	private LinearLayout layout;
	private ProgressBar progressBar;
	private TextView textView;
	private LinearLayout loadingLayout;
	/**
	 * flag is sent to the server as "Flag", and the worker thread and loginHandler both read it to
	 * decide whether the reply replaces data or goes into loadData to be appended.
	 */
	private int flag = 2; // 默认为第一次请求数据 flag=1为加载更多游记评论 ，flag=2为第一次加載
	/** 向服务器发送操作请求时候传递的游记评论ID */
	private long commentsOid = 0;

	// 从服务器获得操作结果代码
	private int iwebResult = 0;
	/**
	 * Set from the Result node by analyzeInviteFriend, then passed to loginHandler as "iDelete".
	 */
	private int delResult = 0;
	/**
	 * Sent as "Pagesize". A first page holding at least this many comments is taken to mean more
	 * may exist, so the "more" footer is added.
	 */
	private int listPageSize = 20;
	private Button button;
	// 是否是自己发布的游记
	private boolean opFlag = false;

	/**
	 * The list the adapter shows. First loads and refreshes replace it, load-more appends to it
	 * and a successful delete removes one entry.
	 */
	private List<TripComments> data = new ArrayList<TripComments>();
	/**
	 * Holds only the page fetched by the latest load-more request, which getDataForListview(1)
	 * then appends to data.
	 */
	private List<TripComments> loadData = new ArrayList<TripComments>();

	/**
	 * Receives the results of both worker threads. The bundle key, "isNetResult" or "iDelete",
	 * tells which request finished.
	 */
	Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// proDialog is only created by bindData, so it can be null, for example when the
			// request was a load-more.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			
			// After a load-more the footer returns to its idle state: the spinner and text are
			// hidden and the button is shown again.
			if(flag == 1){
				progressBar.setVisibility(ProgressBar.GONE);
				textView.setVisibility(TextView.GONE);
				button.setVisibility(Button.VISIBLE);
			}

			if (msg.getData().containsKey("isNetResult")) {
				iResult = msg.getData().getInt("isNetResult");

				// 0 means success and 1 to 3 are turned into a message by getResultToInfo before
				// the screen closes. 4 is the workers' code for an empty reply or an exception.
				// Any other value, such as a non-200 HTTP status passed through, is shown as a
				// network error.
				if (iResult == 0) {
					// 获取数据
					if (data.size() > 0) {
						getDataForListview(flag);
					}
				} else if (iResult > 0 && iResult < 4) {
					String title = getResultToInfo(iResult);
					Toast.makeText(TripCommentList.this, title,
							Toast.LENGTH_SHORT).show();
					TripCommentList.this.finish();
				} else if(iResult == 4) {
					Toast.makeText(TripCommentList.this,
							R.string.tripcomments_loading_error, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(TripCommentList.this,R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
			}
			
			if (msg.getData().containsKey("iDelete")) {
				final int iDelete = msg.getData().getInt("iDelete");
				if (iDelete == 0) {
					// delPosition is the index chosen in delCommentsByID, so data must not have
					// changed order since the dialog was shown.
					data.remove(delPosition);
					adapter.notifyDataSetChanged();
					// Once five or fewer comments remain, the footer is removed and isLoading is
					// cleared so a later first load can add it again.
					if (data.size() <= 5&&true==isLoading) {
						isLoading = false;
	                    listComments.removeFooterView(loadingLayout);
					} 
					Toast.makeText(TripCommentList.this,R.string.comments_delete_successful, Toast.LENGTH_SHORT).show();
				} else if (iDelete > 0 && iDelete < 4) {
					String title = getResultToInfo(iDelete);
					Toast.makeText(TripCommentList.this, title,
							Toast.LENGTH_SHORT).show();
					TripCommentList.this.finish();
				} else if (iDelete == 5) {
					Toast.makeText(TripCommentList.this,
							R.string.comments_delete_failed, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TripCommentList.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};
	private TripListView listComments;

	private TripCommentsAdapter adapter;

	private TextView txtTitle;

	private Button btnComments;

	private Button btnReturn;

	private Trip trip;

	private String tripOid;

	/**
	 * True while the "more" footer is attached to the list. It stops getDataForListview from
	 * adding a second footer.
	 */
	private boolean isLoading = false;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	/**
	 * Request parameters for loading comments. SetParams rewrites every key in place, and both
	 * LoginFailureHandler and GetDataTask post this map.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Parameters for the delete request, filled by SetDelParams for the comment at delPosition.
	 */
	private HashMap<String, String> delMap = new HashMap<String, String>();
	private int delPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comments_list_layout);
		// Base service address. Each request appends "/" and the method name to it.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		METHOD_NAME = "GetCommentsByTripID";
		// SetView must run before iniData, because the request that iniData starts later uses
		// listComments and the adapter it builds.
		SetView();
		iniData();
	}

	/**
	 * With flags 2 it builds a new adapter over data and may add the "more" footer. With flags 1
	 * it appends loadData, or, if that page is empty, removes the footer and says there is no more
	 * data. Exceptions are only logged.
	 */
	public void getDataForListview(int flags) {
		
		try {
			// 第一次获取数据
			if (flags == 2) {
				// 添加底部LoadData按钮
				if (data.size() > 0 && data.size() >= listPageSize && !isLoading ) {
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
					progressBar.setVisibility(ProgressBar.GONE);
					textView.setVisibility(TextView.GONE);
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
					// The footer is added before setAdapter below, which older ListView versions
					// require. Passing false makes the footer not selectable as a list item.
					listComments.addFooterView(loadingLayout, null, false);

					button.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							button.setVisibility(Button.GONE);
							progressBar.setVisibility(ProgressBar.VISIBLE);
							textView.setVisibility(TextView.VISIBLE);
							flag = 1;
							// The ID of the last shown comment is sent as CommentOid for the
							// next-page request.
							commentsOid = data.get(data.size() - 1).getCommentsID();
							adapter.notifyDataSetChanged();
							// SetParams runs after flag and commentsOid are updated because it
							// copies their current values into map.
							SetParams();
							Thread loginThread = new Thread(new LoginFailureHandler());
							loginThread.start();
						}
					});
				}
				// A new adapter is made on every first load, so the notifyDataSetChanged calls on
				// later load-more results act on this instance.
				adapter = new TripCommentsAdapter(this, data, opFlag);
				listComments.setAdapter(adapter);
				// A cache color hint of 0 keeps the list background from turning into a solid
				// color while it scrolls.
				listComments.setCacheColorHint(0);
			}
			// 加载更多
			if (flags == 1) {
				// An empty next page is treated as the end of the comments.
				if (loadData != null && loadData.size() > 0) {
					for (TripComments comment : loadData) {
						data.add(comment);
					}
					adapter.notifyDataSetChanged();
					
				} else {
					progressBar.setVisibility(ProgressBar.GONE);
					textView.setVisibility(TextView.GONE);
					button.setVisibility(Button.GONE);
					listComments.removeFooterView(loadingLayout);
					isLoading = false;
					Toast.makeText(this,
							getText(R.string.common_is_last_data), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (Exception e) {
			Log.e("listvie", String.valueOf(e.getMessage()));
		}
	
	}

	/**
	 * 显示进度框并请求评论数据
	 */
	public void bindData() {
		try {
			// The final true lets the user cancel the dialog. The request thread keeps running
			// either way.
			proDialog = ProgressDialog.show(TripCommentList.this,
					getText(R.string.common_dialog_network).toString(),
					getText(R.string.common_dialog_waiting).toString(), true, true);
			SetParams();
			Thread loginThread = new Thread(new LoginFailureHandler());
			loginThread.start();

		} catch (Exception e) {
			Log.e("comment", String.valueOf(e.getMessage()));
		}

	}

	/**
	 * 请求参数赋值
	 */
	private void SetParams() {

		// Every key is written each time, so no value from an earlier request is left behind in
		// map.
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("TripOid", tripOid);
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize",String.valueOf(listPageSize));
		map.put("CommentOid",String.valueOf(commentsOid));
		map.put("SendType", sendType);
	}

	/**
	 * 删除评论请求参数赋值
	 */
	private void SetDelParams() {

		delMap.put("LoginID", loginInfo.getLoginId());
		delMap.put("PWD", loginInfo.getPassword());
		// delPosition must be a valid index into data, otherwise get throws.
		String commentsID = String.valueOf(data.get(delPosition)
				.getCommentsID());
		delMap.put("CommentOid", commentsID);

	}

	/**
	 * 弹框提示 是否确认删除
	 * 
	 * @param position
	 */
	public void delCommentsByID(int position) {
		// The position is kept in a field because the confirm callback and the later "iDelete"
		// handling both use it.
		delPosition = position;
		new AlertDialog.Builder(TripCommentList.this).setTitle(
				getText(R.string.comments_del_confrim).toString()).setPositiveButton(
				getText(R.string.common_dialog_confirm).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Parameters are built only when the user confirms. Cancel does nothing.
						SetDelParams();
						Thread thread = new Thread(new inviteFriendHandler());
						thread.start();
					}

				}).setNegativeButton(getText(R.string.common_dialog_cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}

				}).show();
	}

	/**
	 * 初始化数据
	 */
	public void iniData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without a "trip" extra nothing is requested and the list stays empty.
		if (bundle.containsKey("trip")) {
			trip = (Trip) bundle.getSerializable("trip");
			if (null != trip) {
				tripOid = String.valueOf(trip.getTripOID());
				// opFlag becomes true only when the trip's creator ID equals the logged-in user's
				// ID. It is passed on to the adapter.
				if (trip.getCreatUserID().equals(
						String.valueOf(loginInfo.getUserId()))) {
					opFlag = true;
				} else {
					opFlag = false;
				}
				bindData();
			}

		}
	}

	/**
	 * 初始化界面
	 */
	public void SetView() {
		txtTitle = (TextView) findViewById(R.id.comments_txt_comments);
		txtTitle.setText(getText(R.string.tripcomments_list_title));
		listComments = (TripListView) findViewById(R.id.commentslist_listComments);

		// Pull-to-refresh resets flag to 2, so a refresh after load-more asks for the first page
		// again. It runs GetDataTask instead of a worker thread.
		listComments.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}

		});

		listComments.setDividerHeight(0);

		btnComments = (Button) findViewById(R.id.commentslist_comments);
		btnComments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//游记评论新建
				Intent intent = new Intent(TripCommentList.this,TripCommentWrite.class);
				Bundle bundle = new Bundle();
				// The new-comment screen receives only the trip ID.
				bundle.putString("tripOid", tripOid);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}

		});
		btnReturn = (Button) findViewById(R.id.comments_btn_return);
		btnReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**************************************************************************************************************
	 * 解析XML
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 **************************************************************************************************************/
	public void parseInviteFriend(String str) throws XmlPullParserException,
			IOException {
		// Finds the LstResult element and lets analyzeInviteFriend store its Result value in
		// delResult. The outcome is reported only through that field.
		InputStream inputStream = new ByteArrayInputStream(str.getBytes());

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8"); // 为Pull 解析器设置要解析的XML数据
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String xmlTag = xmlPullParser.getName();
				if (xmlTag.equals("LstResult")) {
					analyzeInviteFriend(xmlPullParser);
				}
			}
			eventType = xmlPullParser.next();
		}
	}

	/**
	 * 解析删除结果
	 * 
	 * @param xmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private int analyzeInviteFriend(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		// Returns 0 at the closing LstResult tag, or -1 if the document ends first. The caller
		// ignores this value. A non-numeric Result makes parseInt throw, which the delete worker
		// turns into 5.
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String nodeName = xmlPullParser.getName();
				// 如果是Result节点
				if (nodeName.equals("Result")) {
					eventType = xmlPullParser.next();
					delResult = Integer.parseInt(xmlPullParser.getText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String nodeName = xmlPullParser.getName();
				if (nodeName.equals("LstResult"))
					return 0;
			}
			eventType = xmlPullParser.next();

		}
		return -1;
	}

	/**
	 * 解析游记评论
	 * 
	 * @param str
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public List<TripComments> parseTravel(String str)
			throws XmlPullParserException, IOException {
		// Always returns a new list, which is empty when the reply has no LstTripCommentsNest
		// element. As a side effect it sets the server's Result code in iwebResult.
		InputStream inputStream = new ByteArrayInputStream(str.getBytes());

		List<TripComments> travelList = new ArrayList<TripComments>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8"); // 为Pull 解析器设置要解析的XML数据
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String xmlTag = xmlPullParser.getName();
				if (xmlTag.equals("LstTripCommentsNest")) {
					analyzeTravel(xmlPullParser, travelList);
				}
			}
			eventType = xmlPullParser.next();
		}
		return travelList;
	}

	/**
	 * 解析评论结果节点，服务器返回失败时返回2
	 * 
	 * @param xmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private int analyzeTravel(XmlPullParser xmlPullParser,
			List<TripComments> listComments) throws XmlPullParserException,
			IOException {
		// Expects Result first and MdlTripComments after it. Returns 0 at the closing
		// LstTripCommentsNest tag.
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String nodeName = xmlPullParser.getName();
				// 如果是Result节点
				if (nodeName.equals("Result")) {
					eventType = xmlPullParser.next();
					iwebResult = Integer.parseInt(xmlPullParser.getText());
				} else if (iwebResult != 0) {
					return 2;
					// 如果是MdlTripComments(获取评论节点)
				} else if (nodeName.equals("MdlTripComments")) {
					// Steps past the MdlTripComments start tag so that analyzeListComments begins
					// inside that element and returns at its end tag.
					eventType = xmlPullParser.next();
					// 获取评论节点数据
					analyzeListComments(xmlPullParser, listComments);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				String nodeName = xmlPullParser.getName();
				if (nodeName.equals("LstTripCommentsNest"))
					return 0;
			}
			eventType = xmlPullParser.next();

		}
		return -1;
	}

	/**
	 * 解析游记评论列表
	 * 
	 * @param xmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private int analyzeListComments(XmlPullParser xmlPullParser,
			List<TripComments> listComments) throws XmlPullParserException,
			IOException {
		// Each LstTripComments element becomes one TripComments that is added to the list, even
		// when some of its fields are missing.
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String nodeName = xmlPullParser.getName();
				if (nodeName.equals("LstTripComments")) {
					eventType = xmlPullParser.next();
					TripComments comments = new TripComments();
					analyzeTravelComments(xmlPullParser, comments);
					listComments.add(comments);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String nodeName = xmlPullParser.getName();
				if (nodeName.equals("MdlTripComments"))
					return 0;
			}
			eventType = xmlPullParser.next();

		}
		return -1;
	}

	/**
	 * 解析单条评论
	 * 
	 * @param xmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private int analyzeTravelComments(XmlPullParser xmlPullParser,
			TripComments comments) throws XmlPullParserException, IOException {
		// Copies the text of each known child tag into comments and skips unknown tags. Empty or
		// non-numeric text in a numeric tag makes parseLong throw.
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String nodeName = xmlPullParser.getName();
				if (nodeName.equals("TripOID")) {
					eventType = xmlPullParser.next();
					comments.setTripOID(Long.parseLong(xmlPullParser.getText()));
				} else if (nodeName.equals("CommentID")) {
					eventType = xmlPullParser.next();
					comments.setCommentsID(Long.parseLong(xmlPullParser
							.getText()));
				} else if (nodeName.equals("Content")) {
					eventType = xmlPullParser.next();
					comments.setContent(xmlPullParser.getText());
				} else if (nodeName.equals("SendType")) {
					eventType = xmlPullParser.next();
					// The send type is stored wrapped between the two common_from string
					// resources, ready for display.
					comments.setSendType(getText(R.string.common_from_beging)+xmlPullParser.getText()+getText(R.string.common_from_end));
				} else if (nodeName.equals("CreateUserID")) {
					eventType = xmlPullParser.next();
					comments.setCreatUserID(Long.parseLong(xmlPullParser
							.getText()));
				} else if (nodeName.equals("NickName")) {
					eventType = xmlPullParser.next();
					comments.setCreatNickName(xmlPullParser.getText());
				} else if (nodeName.equals("CreateTime")) {
					eventType = xmlPullParser.next();
					// The raw time is parsed to a date, then formatted through
					// EncryptUtil.CreateFormat for display.
					comments.setCreatTime(EncryptUtil.StringToDate(xmlPullParser
							.getText()));
					comments.setFormatDate(EncryptUtil.CreateFormat(
							comments.getCreatTime(), ""));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String nodeName = xmlPullParser.getName();
				if (nodeName.equals("LstTripComments"))
					return 0;
			}
			eventType = xmlPullParser.next();

		}
		return -1;
	}

	/**
	 * Runs the pull-to-refresh request. doInBackground runs off the UI thread and onPostExecute
	 * runs on it.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<TripComments> newData;
		@Override
		protected Integer doInBackground(Void... params) {
			// Stays 4 when an exception occurs before a result is set.
			int iReturn = 4;
			try {
				String strUrl = URL + "/" + "GetCommentsByTripID";
				httpPostServer(strUrl, map);
				// Both a non-empty body and HTTP 200 are required before parsing.
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseTravel(callServerResult);
					iReturn = iwebResult;
				} else {
					// onPostExecute reacts only to 0, so a failed refresh just ends the refresh
					// with the old list left in place.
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
			// Called whatever the result, so the list always leaves its refreshing state.
			listComments.onRefreshComplete();
			if (result == 0) {
				// A successful refresh replaces data and rebuilds the adapter and footer through
				// getDataForListview(2).
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Worker for both the first load and load-more. flag is read here when the thread runs, not
	 * when the thread was started.
	 */
	class LoginFailureHandler implements Runnable {
		public void run() {
			int iReturn = 0;
			// Locking on the activity stops this thread and the delete worker from interleaving on
			// the shared METHOD_NAME, callServerResult and httpStatusCode.
			synchronized (TripCommentList.this) {
			try {

				METHOD_NAME = "GetCommentsByTripID";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				if (flag == 2) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							data = parseTravel(callServerResult);
							iReturn = iwebResult;
						} else {
							// An HTTP 200 reply with an empty body is reported as 4.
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
							iReturn = iwebResult;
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
			}
			// A message is sent on every outcome, so loginHandler always dismisses the dialog and
			// resets the footer.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * 删除游记评论
	 * 
	 */
	class inviteFriendHandler implements Runnable {
		/**
		 * Sends the delete request for the comment chosen in delCommentsByID and reports the
		 * result as "iDelete".
		 */
		public void run() {
			int iReturn;
			synchronized (TripCommentList.this) {
			try {

				METHOD_NAME = "DelCommentByCommentID";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, delMap);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseInviteFriend(callServerResult);
						iReturn = delResult;
					} else {
						// An empty reply and an exception both give 5, which loginHandler shows as
						// a failed delete.
						iReturn = 5;
					}
				} else {
					iReturn = httpStatusCode;
				}

			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()));
				iReturn = 5;
			}
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iDelete", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

}
