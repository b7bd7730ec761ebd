/*
 * Shows the signed-in user's own travel comments as a pageable list and lets the user delete one.
 * Requests run on plain threads or an AsyncTask, posting to web service methods under URL, and the
 * parse and analyze methods turn the XML replies into TravelComments lists or a delete result
 * code. The threads post an integer code in a Bundle to loginHandler, which, on the UI thread,
 * dismisses the progress dialog and then rebuilds the list, extends it, or shows a message. The
 * fields flag, map, data, loadData and the result codes are shared between the UI thread and the
 * workers, so flag and commentsOid must be set and SetParams called before a request thread
 * starts.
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
import com.valvivo.istrip2.adapter.MyTravelCommentsAdapter;
import com.valvivo.istrip2.model.TravelComments;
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

public class MyTravelCommentsList extends BaseActivity {

	/**
	 * 功能概述：我的点评列表
	 */

	private TextView txtTitle;
	private Button btnReturn;
	private TripListView listComments;
	private MyTravelCommentsAdapter adapter;
	/**
	 * Request mode sent as Flag and used to route the reply: 2 replaces the list with the first
	 * page, 1 appends the page after commentsOid.
	 */
	private int flag = 2;// 2：刷新第一页，1：加载更多
	/**
	 * Sent as CommentsID; it starts as "0" and is set to the last loaded comment's ID before a
	 * load-more request.
	 */
	private String commentsOid="0";// 点评ID
	/**
	 * Result code read from the last list reply's Result element; being a field, it keeps its
	 * value from one parse to the next and is what the workers report.
	 */
	private int iwebResult = 0;
	/**
	 * Sent as Pagesize and also the threshold for the load-more footer, so a first page of 19
	 * items gets no footer and one of 20 does.
	 */
	private int listPageSize = 20;
	private int delResult=0;
	/**
	 * Index into data of the comment being deleted, read both when building delMap and when the
	 * success reply removes the row.
	 */
	private int delPosition;
	private boolean opFlag = false;

	private List<TravelComments> data = new ArrayList<TravelComments>();
	/**
	 * Holds only the most recent load-more page until getDataForListview(1) appends it to data.
	 */
	private List<TravelComments> loadData = new ArrayList<TravelComments>();

	/**
	 * Both maps are reused; each call of SetParams or SetDelParams overwrites the same keys.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> delMap = new HashMap<String, String>();
	/**
	 * True while the load-more footer is attached, which stops a second footer being added and
	 * tells removal code there is one to remove.
	 */
	private boolean isLoading = false;

	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	private LinearLayout layout;
	private ProgressBar progressBar;
	private TextView textView;
	private Button button;
	private LinearLayout loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_trip_comments_list_layout);
		// URL and METHOD_NAME are inherited; each worker joins them as URL + "/" + METHOD_NAME.
		URL = PreferencesUtil.WEBSERVERURL + "TravelServ.asmx";
		METHOD_NAME = "GetCommentsByUserID"; // 方法名称
		SetView();// 设置控件
		// SetView has to run first because the reply handling uses listComments.
		bindData();// 获取数据
	}

	public void bindData() {
		try {

			// Dismissed by loginHandler when any reply message arrives.
			proDialog = ProgressDialog.show(this,
					getText(R.string.common_dialog_network).toString(),
					getText(R.string.common_dialog_waiting).toString(), true,
					true);

			flag = 2;
			SetParams();

			// The reply returns through loginHandler under the key isNetResult.
			Thread thread = new Thread(new LoginFailureHandler());
			thread.start();

		} catch (Exception err) {
			Log.e("comment", String.valueOf(err.getMessage()));
		}
	}

	private void SetParams() {
		map.put("LoginID",loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(listPageSize));
		map.put("CommentsID",String.valueOf(commentsOid));
		map.put("SendType", sendType);
	}
	
	private void SetDelParams(){
		delMap.put("LoginID",loginInfo.getLoginId());
		delMap.put("PWD", loginInfo.getPassword());
		// List.get throws IndexOutOfBoundsException if delPosition is not a valid index into data.
		String commentsID = String.valueOf(data.get(delPosition).getCommentsOID());
		delMap.put("CommentID", commentsID);
		delMap.put("Sendtype", "Android");
	}

	public void delCommentsByID(int position) {
		delPosition = position;
		// Nothing is sent until the user confirms; the cancel button only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.comments_del_confrim).toString())
				.setPositiveButton(getText(R.string.common_dialog_confirm)
						.toString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						SetDelParams();
						// The reply returns through loginHandler under the key iDelete.
						Thread thread = new Thread(new inviteFriendHandler());
						thread.start();
					}
				})
				.setNegativeButton(getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
							}
						}).show();

	}

	// 设置控件
	public void SetView() {
		txtTitle = (TextView) findViewById(R.id.mycomments_view_title);

		txtTitle.setText(getText(R.string.common_mytravel_comments_title));

		listComments = (TripListView) findViewById(R.id.mycomments_listcomments);
		listComments.setDividerHeight(0);
		// Pull-to-refresh uses GetDataTask instead of a thread, so no progress dialog is shown and
		// only a 0 result changes the list.
		listComments.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				flag = 2;
				
				SetParams();
				new GetDataTask().execute();
			}
		});
		btnReturn = (Button) findViewById(R.id.mycomments_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Called with 2 to rebuild the adapter over data, or with 1 to append loadData, and it manages
	 * the load-more footer in both cases.
	 */
	public void getDataForListview(int flagResult) {
		try {
			if (flagResult == 2) {
				if (data.size() > 0) {
					// With listPageSize 20, a first page of 20 or more items gets the footer;
					// isLoading keeps a later refresh from adding it again.
					if (data.size() >= listPageSize && isLoading != true) {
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
						// The progress widgets stay hidden until the more button is pressed, and
						// loginHandler hides them again when the reply arrives.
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

						// Added with isSelectable false and before setAdapter below, an order
						// older Android list views require for footers.
						listComments.addFooterView(loadingLayout, null, false);

						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								button.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
								// For example, if the last shown comment has ID "812", the next
								// request sends Flag 1 and CommentsID 812.
								flag = 1;
								commentsOid = data.get(data.size() - 1)
										.getCommentsOID();
								adapter.notifyDataSetChanged();
								
								SetParams();

								Thread thread = new Thread(
										new LoginFailureHandler());
								thread.start();
							}
						});
					}
				}
				// A new adapter is built on every full refresh; an earlier footer stays attached
				// because isLoading is still true.
				adapter = new MyTravelCommentsAdapter(MyTravelCommentsList.this, data,
						listComments);
				listComments.setAdapter(adapter);
				listComments.setCacheColorHint(0);
			}
			if (flagResult == 1) {
				if (loadData != null && loadData.size() > 0) {
					for (TravelComments comments : loadData) {
						data.add(comments);
					}
					adapter.notifyDataSetChanged();
				} else {
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					listComments.removeFooterView(loadingLayout);
					isLoading = false;
					Toast.makeText(MyTravelCommentsList.this,
							getText(R.string.common_is_last_data),
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception err) {
			Log.e("listvie", String.valueOf(err.getMessage()));
		}
	}

	// 解析删除点评的结果
	public void parseInviteFriend(String strJSONText) throws XmlPullParserException, IOException {
		// Android's default charset is UTF-8, which matches the encoding given to the parser.
		InputStream inputStream = new ByteArrayInputStream(strJSONText.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8");
		// Skips every event until the LstResult element, then hands the parser to
		// analyzeInviteFriend.
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstResult")) {
					analyzeInviteFriend(xmlPullParser);
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
	}

	/**
	 * Reads the Result text into delResult and returns 0 at the closing LstResult, or -1 if the
	 * document ends first.
	 */
	private int analyzeInviteFriend(XmlPullParser xmlPullParser)throws XmlPullParserException, IOException {
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("LstResult")) {
					return 0;
				}
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("Result")) {
					eventType = xmlPullParser.next();
					// next() moves onto the element's text; Integer.parseInt throws
					// NumberFormatException on non-numeric text, which the delete worker turns
					// into code 5.
					delResult = Integer.parseInt(xmlPullParser.getText());
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return -1;
	}
	
	/**
	 * Returns an empty list if no LstTravelCommentsNest element is found; iwebResult is set as a
	 * side effect.
	 */
	public ArrayList<TravelComments> parseTravel(String strJSONText)throws XmlPullParserException, IOException {
		InputStream inputStream = new ByteArrayInputStream(strJSONText.getBytes());
		ArrayList<TravelComments> travelList = new ArrayList<TravelComments>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8");
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstTravelCommentsNest")) {
					analyzeTravel(xmlPullParser, travelList);
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return travelList;
	}

	/**
	 * Returns 0 at the closing LstTravelCommentsNest, 2 when a non-zero result stops parsing, or
	 * -1 at the document end.
	 */
	private int analyzeTravel(XmlPullParser xmlPullParser,ArrayList<TravelComments> listComments) throws XmlPullParserException,IOException {
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("LstTravelCommentsNest")) {
					return 0;
				}
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("Result")) {
					eventType = xmlPullParser.next();
					iwebResult = Integer.parseInt(xmlPullParser.getText());
				} else if (iwebResult == 0) {
					if (xmlPullParser.getName().equals("LstComment")) {
						eventType = xmlPullParser.next();
						analyzeListComments(xmlPullParser, listComments);
					}
				} else {
					return 2;
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return -1;
	}

	private int analyzeListComments(XmlPullParser xmlPullParser,
			ArrayList<TravelComments> listComments)
			throws XmlPullParserException, IOException {
		// Each LstTravelComments element becomes one new TravelComments appended in document
		// order; the method returns at the closing LstComment.
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("LstComment")) {
					return 0;
				}
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("LstTravelComments")) {
					eventType = xmlPullParser.next();
					TravelComments comments = new TravelComments();
					analyzeTravelComments(xmlPullParser, comments);
					listComments.add(comments);
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return -1;
	}

	private int analyzeTravelComments(XmlPullParser xmlPullParser,TravelComments comments) throws XmlPullParserException,IOException {
		// Each known child tag advances to its text with next(), and the loop's own next() then
		// steps past that child's end tag; unknown tags are ignored.
		int eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("LstTravelComments")) {
					return 0;
				}
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("TravelID")) {
					eventType = xmlPullParser.next();
					// For an empty element, next() lands on the end tag, getText() gives null and
					// Long.parseLong throws, which ends the whole parse.
					comments.setTravelOID(Long.parseLong(xmlPullParser.getText()));
				} else if (xmlPullParser.getName().equals("Content")) {
					eventType = xmlPullParser.next();
					comments.setContent(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("SendType")) {
					eventType = xmlPullParser.next();
					// The sender text is wrapped between the common_from_beging and
					// common_from_end strings.
					comments.setSendType(getText(R.string.common_from_beging)
							+ xmlPullParser.getText()
							+ getText(R.string.common_from_end));
				} else if (xmlPullParser.getName().equals(
						"CreateUserNickName")) {
					eventType = xmlPullParser.next();
					comments.setCreatNickName(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("CreateTime")) {
					eventType = xmlPullParser.next();
					// The date is parsed first and then formatted, so setFormatDate depends on
					// setCreatTime having run.
					comments.setCreatTime(EncryptUtil
							.StringToDate(xmlPullParser.getText()));
					comments.setFormatDate(EncryptUtil.CreateFormat(
							comments.getCreatTime(), ""));
				} else if (xmlPullParser.getName().equals("CreateUserID")) {
					eventType = xmlPullParser.next();
					comments.setCreatUserID(Long.parseLong(xmlPullParser
							.getText()));
				} else if (xmlPullParser.getName().equals("UserImgUrl")) {
					eventType = xmlPullParser.next();
					comments.setUserImgUr(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("UserLoginID")) {
					eventType = xmlPullParser.next();
					comments.setCreatLoginId(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("CommentID")) {
					eventType = xmlPullParser.next();
					comments.setCommentsOID(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("TravelContent")) {
					eventType = xmlPullParser.next();
					comments.setTravelContent(xmlPullParser.getText());
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return -1;
	}
	
	


	/**
	 * Background fetch for pull-to-refresh that hands results to onPostExecute directly rather
	 * than through loginHandler.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<TravelComments> newData;
		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at 4, so an InterruptedException, whose catch does nothing, still reports the
			// generic failure code.
			int iReturn = 4;
			try {
				METHOD_NAME = "GetCommentsByUserID";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// A 200 reply with a body gives iwebResult; for example, a 503 status is returned
				// as 503 without parsing.
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseTravel(callServerResult);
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
			// Always ends the pull animation, whatever the result.
			listComments.onRefreshComplete();
			if (result == 0) {
				// The whole list is replaced only on success, so a failed refresh keeps the rows
				// already shown.
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Worker for the first-page load and the more button; flag is read when the thread runs, not
	 * when it starts.
	 */
	class LoginFailureHandler implements Runnable {

		@Override
		public void run() {
			int iReturn = 0;
			try {
				METHOD_NAME = "GetCommentsByUserID";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// A full load replaces data directly from this thread and reports iwebResult, 4
				// for an empty body, or the HTTP status.
				if (flag == 2) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							data = parseTravel(callServerResult);
							iReturn = iwebResult;
						} else {
							iReturn = 4;
						}
					} else {
						iReturn = httpStatusCode;
					}
				}
				// 点击更多
				if (flag == 1) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							// For load-more, iReturn stays 0 after a parsed reply, so iwebResult
							// is not passed on.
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
				// Any failure, including a parse or number error, is reported as 4.
				iReturn = 4;
			}
			// Posting to loginHandler moves the list update onto the UI thread.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}

	}
	
	// 删除点评
	class inviteFriendHandler implements Runnable {

		@Override
		public void run() {
			// 5 is this worker's failure code, shown as a delete-failed message.
			int iReturn = 0;
			try {
				METHOD_NAME = "DelCommentByCommentID";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, delMap);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseInviteFriend(callServerResult);
						// delResult comes from the parsed Result element, so 0 means the server
						// accepted the delete.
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
			loginHandler.sendMessage(message);
		}

	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message message) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// flag stays 1 after a load-more until the next refresh, so delete replies also
			// restore the more button here.
			if(flag == 1){
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
			}
			if (message.getData().containsKey("isNetResult")) {
				iResult = message.getData().getInt("isNetResult");
				// On 0, a full load rebuilds the list and a load-more appends or ends paging; an
				// empty data list leaves the screen unchanged.
				if (iResult == 0) {
					if (data.size() > 0) {
						getDataForListview(flag);
					}
				} else if (iResult > 0 &&  iResult < 4) {
					String strInfo = getResultToInfo(iResult);
					Toast.makeText(MyTravelCommentsList.this, strInfo,Toast.LENGTH_SHORT).show();
					finish();
				} else if(iResult == 4) {
					Toast.makeText(MyTravelCommentsList.this,
							R.string.tripcomments_loading_error,
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MyTravelCommentsList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
			}
			if(message.getData().containsKey("iDelete")){
				int iDelete = message.getData().getInt("iDelete");
				if (iDelete == 0) {
					// Removing by delPosition relies on data not having been replaced between the
					// confirm and this reply.
					data.remove(delPosition);
					adapter.notifyDataSetChanged();
					// With 5 or fewer rows left, the load-more footer is dropped if present.
					if(data.size()<=5){
						if(isLoading == true){
							isLoading = false;
							listComments.removeFooterView(loadingLayout);
						}
					}
					Toast.makeText(MyTravelCommentsList.this,
							R.string.comments_delete_successful,
							Toast.LENGTH_SHORT).show();
				} else if (iDelete > 0 && iDelete < 4) {
					String strInfo = getResultToInfo(iDelete);
					Toast.makeText(MyTravelCommentsList.this, strInfo,Toast.LENGTH_SHORT).show();
					finish();
				} else if (iDelete == 5) {
					Toast.makeText(MyTravelCommentsList.this,R.string.comments_delete_failed,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyTravelCommentsList.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

}
