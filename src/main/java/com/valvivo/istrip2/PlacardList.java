/*
 * Shows the notices posted for one trip and lets the user delete them. On creation it reads the
 * Trip from the launching Intent and sets opFlag from whether the logged-in user created the trip.
 * It then starts a worker thread that posts to the GetNoticeList web method; the XML reply is
 * parsed into TripComments, and the outcome code is sent to loginHandler, which builds the list
 * adapter on the UI thread. Pull-to-refresh repeats the fetch through GetDataTask, and deletion
 * runs from a confirm dialog to the DelNoticeByID thread, after which loginHandler removes the
 * row. The request maps, the data list and the parser results iwebResult and iSet are shared
 * between the UI thread and these workers.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.PlacardListAdapter;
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

public class PlacardList extends BaseActivity {
	private PlacardListAdapter adapter;
	private TripListView listComments;
	private Button btnReturn;
	private TextView txtTitle;
	private Trip trip;
	private String tripOid;
	/**
	 * Sent as the Flag request parameter; the first load and every refresh both use 2.
	 */
	private int flag = 2;
	private long commentsOid = 0;
	/**
	 * Last Result value read by analyzeTravel; it is assigned only when a Result element appears,
	 * so otherwise it keeps its previous value.
	 */
	private int iwebResult = 0;
	/**
	 * Result of the last delete reply, set by analyzeSetTrip.
	 */
	private int iSet = 0;
	/**
	 * Sent as Pagesize, so each request asks the server for up to 30 notices.
	 */
	private int listPageSize = 30;
	private boolean opFlag = false;
	private List<TripComments> data = new ArrayList<TripComments>();
	/**
	 * Parameters for GetNoticeList, filled by SetParams; put overwrites the same keys on each
	 * call.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> delPlacardMap = new HashMap<String, String>();
	/**
	 * Row chosen for deletion; it must still point at the same row when the delete reply arrives,
	 * because the handler removes data at this index.
	 */
	private int delPostion;
	/**
	 * Built with the UI thread's Looper when the activity is created, so both worker results are
	 * handled on the UI thread. Each code is read the same way: 0 is success, 1 to 3 is a server
	 * result shown through getResultToInfo, 4 is an empty reply or an exception, and anything
	 * else, such as HTTP status 500, is a network error.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both workers show proDialog before they start, so each reply closes it first.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (msg.getData().containsKey("isNetResult")) {
				iResult = msg.getData().getInt("isNetResult");
				// A successful load rebinds the list to the data the thread just parsed.
				if (iResult == 0) {
					// 刷新
					getDataForListview(flag);
				} else if (iResult > 0 && iResult < 4) {
					String title = getResultToInfo(iResult);
					Toast.makeText(PlacardList.this, title,
							Toast.LENGTH_SHORT).show();
				} else if (iResult == 4) {
					Toast.makeText(PlacardList.this,
							R.string.tripcomments_loading_error,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PlacardList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.getData().containsKey("iDelete")) {
				int iDelete = msg.getData().getInt("iDelete");
				// Success removes the row locally instead of fetching again; deleting position 3
				// of 10 leaves 9 rows, and the later rows shift up.
				if (iDelete == 0) {
					// 更新界面
					data.remove(delPostion);
					adapter.notifyDataSetChanged();
					Toast.makeText(PlacardList.this,
							R.string.placardlist_delete_successful,
							Toast.LENGTH_SHORT).show();
				} else if (iDelete > 0 && iDelete < 4) {
					String title = getResultToInfo(iDelete);
					Toast.makeText(PlacardList.this, title,
							Toast.LENGTH_SHORT).show();
				} else if (iDelete == 4) {
					Toast.makeText(PlacardList.this,
							R.string.placardlist_delete_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PlacardList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.placard_list_layout);
		// URL has to be set before setData, because setData starts the load thread that builds its
		// request address from it.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		// setView runs first so that listComments exists before the load reply calls
		// getDataForListview.
		setView();
		setData();
	}
	public void setView() {
		listComments = (TripListView) findViewById(R.id.placard_list);
		listComments.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				// The parameters are refilled before each refresh so the map carries the current
				// login values and flag.
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}
		});
		btnReturn=(Button)findViewById(R.id.placardlist_return);
		btnReturn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlacardList.this.finish();
			}
		});
	}

	public void setData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching Intent must carry extras; a missing "trip" key or a null Trip leaves the
		// screen without a load.
		if (bundle.containsKey("trip")) {
			trip = (Trip) bundle.getSerializable("trip");
			if (trip != null) {
				//设置行程编号
				tripOid = trip.getTripOID() + "";
				//判断是否显示删除
				if (trip.getCreatUserID().equals(loginInfo.getUserId() + "")) {
					opFlag = true;
				} else {
					opFlag = false;
				}
				this.bindData();
			}
		}
	}
	/**
	 * Records the position before showing the dialog; cancelling leaves the list unchanged and
	 * sends nothing.
	 */
	public void delPlacardByID(final int position){
		delPostion = position;
		new AlertDialog.Builder(this)
		.setTitle(getText(R.string.placardlist_delete_confirm).toString())
		.setPositiveButton(getText(R.string.common_dialog_confirm).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				delPlacardProcess();
			}})
				.setNegativeButton(getText(R.string.common_dialog_cancel).toString(),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	public void delPlacardProcess(){
		try {
			proDialog = ProgressDialog.show(this,
					getText(R.string.common_dialog_network).toString(), 
					getText(R.string.common_dialog_waiting).toString(), true, true);
			// 发送删除请求
			String delID = String.valueOf(data.get(delPostion).getCommentsID());
			SetDelPlacardParams(delID);		
			// 启动新线程
			Thread loginThread = new Thread(new PlacardList.DeletePlacardHandler());
			loginThread.start();
		} catch (Exception e) {
			Log.e("comment", String.valueOf(e.getMessage()));
			if (proDialog != null) {
				proDialog.dismiss();
			}
			Toast.makeText(PlacardList.this,
					R.string.placardlist_delete_failed,
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Builds a new adapter over whatever list data references now, on every call; an empty list
	 * also shows a toast.
	 */
	public void getDataForListview(int flagResult) {
		try {
			adapter = new PlacardListAdapter(this, data, opFlag);
			listComments.setAdapter(adapter);
			listComments.setCacheColorHint(0);
			listComments.setDividerHeight(0);
			if (data.size() == 0) {
				Toast.makeText(PlacardList.this,
						R.string.placardlist_isempty,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("listvie", String.valueOf(e.getMessage()));
		}
	}

	public void bindData() {
		try {
			// 显示进度提示框
			proDialog = ProgressDialog.show(this,
					getText(R.string.common_dialog_network).toString(), 
					getText(R.string.common_dialog_waiting).toString(), true, true);
			// 设置请求参数
			SetParams();
			// 启动新线程
			Thread loginThread = new Thread(new PlacardList.LoginFailureHandler());
			loginThread.start();
		} catch (Exception e) {
			Log.e("comment", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Copies the credentials from loginInfo into the load request; NoticeID is fixed at "0".
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(listPageSize));
		map.put("NoticeID", "0");
		map.put("TripOid", tripOid);
	}
	private void SetDelPlacardParams(String id) {
		delPlacardMap.put("LoginID", loginInfo.getLoginId());
		delPlacardMap.put("PWD", loginInfo.getPassword());
		delPlacardMap.put("NoticeID", id);
	}
	/**
	 * Parses the delete reply; the only value kept is iSet, read from a Result element inside
	 * LstResult.
	 */
	public void parseSetTrip(String msg) throws XmlPullParserException,
	IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (true) {
			int event = xmlPullParser.next();
			if (event == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstResult")) {
				analyzeSetTrip(xmlPullParser);
			}
		}
	}
	/**
	 * 分析删除返回的节点
	 */
	private int analyzeSetTrip(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		// Stops at the closing LstResult or at the end of the document; iSet keeps its earlier
		// value when no Result element is found.
		while (true) {
			int event = xmlPullParser.next();
			if (event == XmlPullParser.END_DOCUMENT) {
				return -1;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("Result")) {
				// next() moves to the element's text, which must parse as an int; otherwise a
				// NumberFormatException reaches the calling thread and is reported as 4.
				xmlPullParser.next();
				iSet = Integer.parseInt(xmlPullParser.getText());
				continue;
			}
			if (event == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstResult")) {
				return 0;
			}
		}
	}
	/**
	 * Returns a new list filled from every LstNoticeNest element; the server result goes to
	 * iwebResult rather than into the return value.
	 */
	public List<TripComments> parseTravel(String msg)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		List<TripComments> travelList = new ArrayList<TripComments>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (true) {
			int event = xmlPullParser.next();
			if (event == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstNoticeNest")) {
				analyzeTravel(xmlPullParser, travelList);
			}
		}
		return travelList;
	}

	/**
	 * 分析返回的节点
	 */
	private int analyzeTravel(XmlPullParser xmlPullParser,
			List<TripComments> travel) throws XmlPullParserException,
	IOException {
		while (true) {
			int event = xmlPullParser.next();
			if (event == XmlPullParser.END_DOCUMENT) {
				return -1;
			}
			//判断结果
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("Result")) {
				xmlPullParser.next();
				iwebResult = Integer.parseInt(xmlPullParser.getText());
				continue;
			} else if (event == XmlPullParser.START_TAG) {
				if (iwebResult != 0)
					return 2;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstNotices")) {
				xmlPullParser.next();
				analyzeListComments(xmlPullParser, travel);
				continue;
			}
			if (event == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstNoticeNest")) {
				return 0;
			}
		}
	}

	/**
	 * Reads LstNotice children until the closing LstNotices, adding one TripComments per LstNotice
	 * in document order.
	 */
	private int analyzeListComments(XmlPullParser xmlPullParser,
			List<TripComments> list) throws XmlPullParserException, IOException {
		while (true) {
			int event = xmlPullParser.next();
			if (event == XmlPullParser.END_DOCUMENT) {
				return -1;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstNotice")) {
				xmlPullParser.next();
				TripComments comments = new TripComments();
				// 分析公告
				analyzeTravelComments(xmlPullParser, comments);
				list.add(comments);
				continue;
			}
			if (event == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstNotices")) {
				return 0;
			}
		}
	}

	/**
	 * Fills fields by tag name until the closing LstNotice; unlisted tags are skipped, and the
	 * numeric tags must hold parseable longs.
	 */
	private int analyzeTravelComments(XmlPullParser xmlPullParser,
			TripComments comments) throws XmlPullParserException, IOException {
		while (true) {
			int event = xmlPullParser.next();
			if (event == XmlPullParser.END_DOCUMENT) {
				return -1;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("TRIPOID")) {
				xmlPullParser.next();
				comments.setTripOID(Long.parseLong(xmlPullParser.getText()));
				continue;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("NOTICEID")) {
				xmlPullParser.next();
				comments.setCommentsID(Long.parseLong(xmlPullParser.getText()));
				continue;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("CONTENT")) {
				xmlPullParser.next();
				comments.setContent(xmlPullParser.getText());
				continue;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("CREATEUSERID")) {
				xmlPullParser.next();
				comments
				.setCreatUserID(Long.parseLong(xmlPullParser.getText()));
				continue;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("NICKNAME")) {
				xmlPullParser.next();
				comments.setCreatNickName((xmlPullParser.getText()));
				continue;
			}
			if (event == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("CREATETIME")) {
				xmlPullParser.next();
				// The date string is parsed once, and the formatted text is stored on the object
				// for display.
				comments.setCreatTime(
						EncryptUtil.StringToDate(xmlPullParser.getText()));
				comments.setFormatDate(
						EncryptUtil.CreateFormat(comments.getCreatTime(), ""));
				continue;
			}
			if (event == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstNotice")) {
				return 0;
			}
		}
	}
	/**
	 * 删除请求线程
	 */
	class DeletePlacardHandler implements Runnable {
		/**
		 * Posts delPlacardMap to DelNoticeByID. A 200 reply with a body gives iSet, an empty body
		 * gives 4, and any other status, such as 404, is passed on as the code.
		 */
		public void run() {		
			int iReturn;
			try {
				String method_name = "DelNoticeByID";
				String strUrl = URL + "/" + method_name;
				httpPostServer(strUrl, delPlacardMap);					
				// httpStatusCode and callServerResult are inherited fields, read after
				// httpPostServer returns.
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseSetTrip(callServerResult);
						iReturn = iSet;
					} else
						iReturn = 4;
				} else {
					iReturn = httpStatusCode;
				}
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iDelete", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
	/**
	 * 获取服务器数据线程
	 */
	class LoginFailureHandler implements Runnable {
		/**
		 * Follows the same flow as the delete thread but calls GetNoticeList; on success it
		 * replaces data with the parsed list before the handler rebuilds the adapter.
		 */
		public void run() {
			int iReturn;
			try {
				String method_name = "GetNoticeList";
				String strUrl = URL + "/" + method_name;
				httpPostServer(strUrl, map);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						data = parseTravel(callServerResult);
						iReturn = iwebResult;
					} else
						iReturn = 4;
				} else {
					iReturn = httpStatusCode;
				}

			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
	/**
	 * 刷新获取服务器数据线程
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Kept apart from data so that a failed refresh leaves the shown list untouched.
		 */
		private List<TripComments> newData;
		@Override
		protected Integer doInBackground(Void... params) {
			int iReturn = 4;
			try {
				METHOD_NAME = "GetNoticeList";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// Unlike the worker threads, an empty body here returns the HTTP status, so a 200
				// reply with no content yields 200; an InterruptedException leaves the initial 4.
				if (callServerResult.length() > 0
						&& httpStatusCode == 200) {
					newData = parseTravel(callServerResult);
					iReturn = iwebResult;
				} else
					iReturn = httpStatusCode;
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
			// The refresh indicator is cleared for every result, but only 0 swaps in newData, and
			// other codes show no message.
			listComments.onRefreshComplete();
			if (result == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}
}
