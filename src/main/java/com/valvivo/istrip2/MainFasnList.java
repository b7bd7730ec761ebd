/*
 * Shows the signed-in user's list of friend accounts, fetched page by page from a web service as
 * XML, and lets the user add or cancel attention on a row. A load starts in bindData,
 * pull-to-refresh or the "more" footer button: each fills map through SetParams, then a worker
 * (LoginFailureHandler thread or GetDataTask) posts to GetFriendsUserInfo and parses the reply
 * with parseFriend into AccountInfo objects. The outcome goes to loginHandler under "isNetResult",
 * which calls getDataForListview with flag 2 to replace the rows or flag 1 to append loadData.
 * Attention changes store attetionPosition, confirm in a dialog, fill mapInvite or mapCancel, and
 * come back under "isInviteResult" or "iCancel" with the code read into inVite. The workers and
 * the UI thread share flag, data, loadData, iwebResult and inVite, so a parameter map must be
 * filled before its worker starts.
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
import com.valvivo.istrip2.adapter.FansListAdapter;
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

public class MainFasnList extends BaseActivity {

	/**
	 * The click listener treats position 0 as a leading row, so list position n maps to data index
	 * n - 1.
	 */
	private TripListView listFriend;

	/**
	 * True while the "more" footer is attached; it stops a second footer being added and tells the
	 * removal paths whether there is one to remove.
	 */
	private boolean isLoading = false;

	private FansListAdapter adapter;

	private LinearLayout layout;

	private LinearLayout loadingLayout;

	private ProgressBar progressBar;

	private TextView textView;

	private Button button;

	/**
	 * data holds every row on screen; loadData holds only the latest appended page until
	 * getDataForListview(1) copies it into data.
	 */
	private List<AccountInfo> data, loadData;

	private AdapterView.OnItemClickListener listerner;

	/**
	 * Result code from the last friend-list reply, written by analyzeFriendList; only 0 lets
	 * MdlFriend entries be parsed, and the workers return it as their status.
	 */
	private int iwebResult = 0;

	private LinearLayout linDisplay;

	private LinearLayout relProcess;

	private IstripFinishReceiver receiver;

	/**
	 * 2 asks for the first page and replaces data, 1 asks for the next page and fills loadData; it
	 * is sent as "Flag" and read again by the worker and the handler.
	 */
	private int flag = 2;

	/**
	 * Paging cursor sent as "ReferenceID": "0" for the first load, then the last row's invite ID
	 * when loading more.
	 */
	private String friendID = "0";

	/**
	 * Handed to every FansListAdapter built here; nothing in this class changes it from 1.
	 */
	private int opFlag = 1;

	private HashMap<String, String> map = new HashMap<String, String>();

	private HashMap<String, String> mapInvite = new HashMap<String, String>();

	private HashMap<String, String> mapCancel = new HashMap<String, String>();

	/**
	 * Index into data of the row whose attention is being changed; set before the dialog opens and
	 * read by the parameter builders and by loginHandler on success.
	 */
	private int attetionPosition;

	private Button btnRefresh;

	private String userOID = "0";

	/**
	 * Shared by the footer's progress bar; FFlayoutParams below is shared by the footer's text,
	 * button and wrapper.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_fans_layout);
		// 网络服务设置
		URL = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
		METHOD_NAME = "GetFriendsUserInfo";
		// setView has to run first, since bindData immediately changes linDisplay and relProcess.
		setView();
		bindData();
	}

	public void setView() {
		linDisplay = (LinearLayout) findViewById(R.id.mainfans_display_button_layout);
		relProcess = (LinearLayout) findViewById(R.id.mainfans_loadingLayout);
		listFriend = (TripListView) findViewById(R.id.mainfans_listfans);
		// Pull-to-refresh goes through GetDataTask instead of the thread; flag is reset to 2 so
		// the reply replaces the list instead of appending.
		listFriend.setonRefreshListener(new TripListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}
		});
		btnRefresh = (Button) findViewById(R.id.mainfans_listview_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindData();
			}
		});

		// Created here but attached only in getDataForListview, and only when at least one row
		// came back.
		listerner = new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(
					AdapterView<?> adapterView, View view, int position,
					long id) {
				// For example position 3 opens data.get(2); the friend's oid is passed as "userID"
				// along with the image path.
				if (position > 0) {
					Intent intent = new Intent(MainFasnList.this,
							PersonalInformation.class);
					AccountInfo info = data.get(position - 1);
					Bundle bundle = new Bundle();
					bundle.putString("userID",
							String.valueOf(info.getFriendOid()));
					bundle.putString("userImgUrl", info.getImagPath());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without calling super, so this activity's default key handling,
		// such as back finishing it, is skipped and the event is left unconsumed.
		return false;
	}

	/**
	 * Runs on the UI thread after a successful load: flagResult 2 rebuilds the adapter from data
	 * and adds or removes the footer, flagResult 1 appends loadData and resets the footer
	 * controls.
	 */
	public void getDataForListview(int flagResult) {
		if (flagResult == 2) {
			if (data.size() > 0) {
				// 加载更多页脚
				if (data.size() >= pageSize && isLoading == false) {
					isLoading = true;
					layout = new LinearLayout(this);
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
					// Only the "more" button is visible at first; the progress bar and text appear
					// while the next page loads.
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
					// Added before setAdapter below, which older ListView versions require for
					// footers.
					listFriend.addFooterView(loadingLayout, null, false);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
							/* 加载更多 */
							flag = 1;
							// The last row's invite ID, read from FriendRefenceID, becomes the
							// cursor, so the server returns rows after it.
							friendID = data.get(data.size() - 1).getInviteID();
							adapter.notifyDataSetChanged();
							SetParams();
							// The next page comes through the thread with flag 1, so the reply
							// lands in loadData rather than data.
							Thread loginThread = new Thread(
									new LoginFailureHandler());
							loginThread.start();
						}
					});
				}
				// A refresh that returns fewer than a page, for example 4 rows with pageSize 10,
				// takes down a footer left from an earlier full page.
				if (data.size() < pageSize && isLoading == true) {
					// 移除页脚
					listFriend.removeFooterView(loadingLayout);
					isLoading = false;
				}
				// A new adapter is built on every replace, so rows from the previous load are
				// dropped.
				adapter = new FansListAdapter(MainFasnList.this, data,
						listFriend, opFlag);
				listFriend.setAdapter(adapter);
				listFriend.setOnItemClickListener(listerner);
				// A zero (transparent) cache color hint keeps the list background from turning
				// solid while scrolling.
				listFriend.setCacheColorHint(0);
			} else {
				if (isLoading == true) {
					// 移除页脚
					listFriend.removeFooterView(loadingLayout);
					isLoading = false;
				}
				// The adapter is rebuilt on the empty list so earlier rows vanish before the "no
				// results" toast.
				listFriend.setAdapter(adapter = new FansListAdapter(MainFasnList.this, data, listFriend, opFlag));
				Toast.makeText(this,
						getText(R.string.friendinvit_search_isempty), Toast.LENGTH_LONG).show();
			}
		}
		if (flagResult == 1) {
			// 追加更多数据
			if (loadData != null && loadData.size() > 0) {
				for (AccountInfo info : loadData) {
					data.add(info);
				}
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				return;
			} else {
				// An empty next page ends paging: the footer is removed and a "last data" toast is
				// shown.
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				listFriend.removeFooterView(loadingLayout);
				Toast.makeText(this,
						getText(R.string.common_is_last_data), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Shows the loading layout and starts a first-page load; the thread is created first but only
	 * started after SetParams has filled map.
	 */
	public void bindData() {
		linDisplay.setVisibility(View.GONE);
		relProcess.setVisibility(View.VISIBLE);
		Thread loginThread = new Thread(new LoginFailureHandler());
		flag = 2;
		SetParams();
		loginThread.start();
	}

	/**
	 * Rebuilds the shared request map from loginInfo and the current flag and friendID, so callers
	 * must set those first; InfoType is always "0".
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		map.put("ReferenceID", String.valueOf(friendID));
		map.put("InfoType", String.valueOf(0));
		map.put("UserID", String.valueOf(loginInfo.getUserId()));
	}

	/**
	 * Puts the chosen row's friend oid under "OneUserID"; the map is reused, so each call
	 * overwrites the previous values.
	 */
	private void SetAttetionParams() {
		mapInvite.put("LoginID", loginInfo.getLoginId());
		mapInvite.put("PWD", loginInfo.getPassword());
		mapInvite.put("OneUserID", String.valueOf(data.get(attetionPosition)
				.getFriendOid()));
				
	}
	
	/**
	 * Same as SetAttetionParams, but the oid goes under "FriendsOID" in mapCancel.
	 */
	private void SetCancelParams() {
		mapCancel.put("LoginID", loginInfo.getLoginId());
		mapCancel.put("PWD", loginInfo.getPassword());
		mapCancel.put("FriendsOID", String.valueOf(data.get(attetionPosition)
				.getFriendOid()));
				
	}
	

	// 搜索网络数据线程
	private class GetDataTask extends AsyncTask<Void, Void, Integer>{
		/**
		 * Parsed on the background thread and only assigned to data in onPostExecute, on the UI
		 * thread.
		 */
		private List<AccountInfo> newData;

		@Override
		protected Integer doInBackground(Void... params) {
			// 4 is the general load-failure code; an InterruptedException leaves it in place.
			int iReturn = 4;
			try {
				String urlMathod = URL + "/" + "GetFriendsUserInfo";
				httpPostServer(urlMathod, map);
				// Needs both status 200 and a non-empty body; otherwise the HTTP status is
				// returned, for example 500, which loginHandler shows as a network error because
				// it is above 4.
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseFriend(callServerResult);
					// iwebResult was set as a side effect of parseFriend just above.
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
			listFriend.onRefreshComplete();
			// Only 0 shows the rows directly; any other code is sent to loginHandler as
			// "isNetResult" so failures are reported the same way as the thread path.
			if (result.intValue() == 0) {
				data = newData;
				getDataForListview(2);
			} else {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("isNetResult", result.intValue());
				message.setData(bundle);
				loginHandler.sendMessage(message);
			}
			super.onPostExecute(result);
		};
	}
	
	/**
	 * 获取粉丝列表信息
	 */
	class LoginFailureHandler implements Runnable {
		@Override
		public void run() {
			int iReturn = 0;
			try {
				// Reset on each run because the attention and cancel workers overwrite
				// METHOD_NAME.
				METHOD_NAME = "GetFriendsUserInfo";
				String urlMathod = URL + "/" + METHOD_NAME;
				httpPostServer(urlMathod, map);
				// An interrupted worker returns without sending a message, so the loading layout
				// stays up.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				// With flag 2 the parsed list replaces data directly; with flag 1 it goes to
				// loadData for appending.
				if (flag == 2) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							data = parseFriend(callServerResult);
							iReturn = iwebResult;
						} else {
							// A 200 reply with an empty body counts as a load failure (4).
							iReturn = 4;
						}
					} else {
						iReturn = httpStatusCode;
					}
				}
				if (flag == 1) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							loadData = parseFriend(callServerResult);
							iReturn = iwebResult;
						} else {
							iReturn = 4;
						}
					} else {
						// 失败
						iReturn = httpStatusCode;
					}
				}

			} catch (Exception ex) {
				// Any exception, including a malformed number in the XML, ends with code 4 and the
				// loading-error toast.
				Log.e(toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
			Log.d(toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			// loginHandler was created on the main thread with the activity, so the result is
			// handled there.
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Posts mapInvite to AttentionOne; the code parsed into inVite is returned, while an empty
	 * body or any exception gives 7, the "operation failed" toast.
	 */
	@SuppressWarnings("unused")
	// 关注好友
	class inviteFriendHandler implements Runnable {
		@Override
		public void run() {
			int iReturn;
			try {
				METHOD_NAME = "AttentionOne";
				// Builds the same base address that onCreate stored in URL, then appends the
				// method name.
				String urlMathod = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
				urlMathod += "/" + METHOD_NAME;
				httpPostServer(urlMathod, mapInvite);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseInviteFriend(callServerResult);
						iReturn = inVite;
					} else {
						iReturn = 7;
					}
				} else {
					iReturn = httpStatusCode;
				}
			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()));
				iReturn = 7;
			}
			Log.d(toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isInviteResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	// 处理网络请求结果
	Handler loginHandler = new Handler() {
		// One handler serves loads, attention and cancel; each message carries exactly one of the
		// three keys, and any open progress dialog is dismissed first.
		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (msg.getData().containsKey("isNetResult")) {
				linDisplay.setVisibility(View.VISIBLE);
				relProcess.setVisibility(View.GONE);
				iResult = msg.getData().getInt("isNetResult");
				// When a "more" request fails, the footer goes back to its button so the user can
				// retry.
				if (iResult != 0 && flag == 1) {
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
				}
				// 0 shows the data; 1 to 3 show getResultToInfo's text and close the screen; 4
				// shows the loading error; anything else, such as an HTTP status, shows the
				// network error.
				if (iResult == 0) {
					getDataForListview(flag);
				} else if (iResult > 0 && iResult < 4) {
					String title = getResultToInfo(iResult);
					Toast.makeText(MainFasnList.this, title, Toast.LENGTH_SHORT).show();
					finish();
				} else if (iResult == 4) {
					Toast.makeText(MainFasnList.this,
							R.string.friendinvit_loading_error,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainFasnList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}

			if (msg.getData().containsKey("isInviteResult")) {
				int iInviteResult = msg.getData().getInt("isInviteResult");
				// On success the row's IfAttention becomes "0" and the adapter redraws; a
				// successful cancel below sets "1".
				if (iInviteResult == 0) {
					Toast.makeText(MainFasnList.this,
							R.string.common_op_successful, Toast.LENGTH_SHORT).show();
					data.get(attetionPosition).setIfAttention("0");
					adapter.notifyDataSetChanged();
				} else if (iInviteResult > 0
						&& iInviteResult < 4) {
					String title = getResultToInfo(iInviteResult);
					Toast.makeText(MainFasnList.this, title, Toast.LENGTH_SHORT).show();
					finish();
				} else if (iInviteResult == 4) { 
					Toast.makeText(MainFasnList.this,
							R.string.attation_refrain, Toast.LENGTH_SHORT).show();
				} else if (iInviteResult == 5) {
					Toast.makeText(MainFasnList.this,
							R.string.attation_oneself, Toast.LENGTH_SHORT).show();
				} else if (iInviteResult == 7) {
					Toast.makeText(MainFasnList.this, R.string.common_op_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainFasnList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}
			
			
			if (msg.getData().containsKey("iCancel")) {
				int iCancel = msg.getData().getInt("iCancel");
				if (iCancel == 0) {
					Toast.makeText(MainFasnList.this,
							R.string.common_op_successful, Toast.LENGTH_SHORT).show();
					data.get(attetionPosition).setIfAttention("1");
					adapter.notifyDataSetChanged();
				} else if (iCancel > 0
						&& iCancel < 4) {
					String title = getResultToInfo(iCancel);
					Toast.makeText(MainFasnList.this, title, Toast.LENGTH_SHORT).show();
					finish();
				} else if (iCancel == 4) { 
					Toast.makeText(MainFasnList.this,
							R.string.attation_refrain, Toast.LENGTH_SHORT).show();
				} else if (iCancel == 5) {
					Toast.makeText(MainFasnList.this,
							R.string.attation_cancel_oneself, Toast.LENGTH_SHORT).show();
				} else if (iCancel == 7) {
					Toast.makeText(MainFasnList.this, R.string.common_op_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainFasnList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

	/**
	 * Stores the row index before the dialog so the confirm callback and SetAttetionParams act on
	 * that row; the dialog uses the parent activity from getParent() as its context.
	 */
	public void inviteFriendByID(int position) {
		attetionPosition = position;
		new AlertDialog.Builder(getParent()).setTitle(
				getText(R.string.attation_confirm).toString()).setPositiveButton(
				getText(R.string.common_dialog_confirm).toString(),
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("unused")
					public void onClick(DialogInterface dialog,
							int whichButton) {
						AttendationMethod();
					}
				}).setNegativeButton(
				getText(R.string.common_dialog_cancel).toString(),
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("unused")
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
	}

	/**
	 * The progress dialog is indeterminate and cancelable and is dismissed in loginHandler;
	 * SetAttetionParams runs before the thread starts so mapInvite is ready.
	 */
	public void AttendationMethod() {
		proDialog = ProgressDialog.show(this.getParent(), getText(
				R.string.common_dialog_network).toString(), getText(
						R.string.common_dialog_waiting).toString(), true, true);
		SetAttetionParams();
		Thread inviteThread = new Thread(new inviteFriendHandler());
		inviteThread.start();
	}
	
	/**
	 * Same flow as inviteFriendByID, ending in CancelMethod.
	 */
	public void cancelFriendByID(int position){
		attetionPosition = position;
		new AlertDialog.Builder(getParent()).setTitle(
				getText(R.string.attation_cancel_confirm).toString()).setPositiveButton(
				getText(R.string.common_dialog_confirm).toString(),
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("unused")
					public void onClick(DialogInterface dialog,
							int whichButton) {
						CancelMethod();
					}
				}).setNegativeButton(
				getText(R.string.common_dialog_cancel).toString(),
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("unused")
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
	}
	
	public void CancelMethod() {
		proDialog = ProgressDialog.show(this.getParent(), getText(
				R.string.common_dialog_network).toString(), getText(
						R.string.common_dialog_waiting).toString(), true, true);
		SetCancelParams();
		// CancelHandler reads mapCancel, which SetCancelParams has just filled.
		Thread inviteThread = new Thread(new CancelHandler());
		inviteThread.start();
	}

	// 处理取消所关注的好友
		class CancelHandler implements Runnable {
			/**
			 * Posts mapCancel to CancelAttentionOne and sends the result under "iCancel", using
			 * the same code rules as the attention worker.
			 */
			@Override
			public void run() {
				int iReturn;
				try {
					METHOD_NAME = "CancelAttentionOne";
					String urlMathod = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
					urlMathod += "/" + METHOD_NAME;
					httpPostServer(urlMathod, mapCancel);
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							parseInviteFriend(callServerResult);
							iReturn = inVite;
						} else {
							iReturn = 7;
						}
					} else {
						iReturn = httpStatusCode;
					}
				} catch (Exception ex) {
					Log.e(toString(), String.valueOf(ex.getMessage()));
					iReturn = 7;
				}
				Log.d(toString(), "uplaod");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("iCancel", iReturn);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			}
		}
	
	
	/**
	 * Result code of the last attention or cancel reply, written by analyzeInviteFriend on a
	 * worker thread; a reply with no Result element leaves the previous value in place.
	 */
	private int inVite = 0;

	// 格式化返回结果
	public void parseInviteFriend(String msg)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while ((xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				String tag = xmlPullParser.getName();
				if (tag.equals("LstResult")) {
					analyzeInviteFriend(xmlPullParser);
				}
			}
		}
	}

	/**
	 * Reads forward until the closing LstResult tag and returns 0, or -1 if the document ends
	 * first; non-numeric Result text throws NumberFormatException, which the worker turns into 7.
	 */
	private int analyzeInviteFriend(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int iReturn = -1;
		while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("Result")) {
					parser.next();
					inVite = Integer.parseInt(parser.getText());
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				String tag = parser.getName();
				if (tag.equals("LstResult")) {
					iReturn = 0;
					break;
				}
			}
		}
		return iReturn;
	}

	/**
	 * Returns every friend found in every LstFriendsNest section, or an empty list; it also
	 * updates iwebResult, which the callers read afterwards.
	 */
	public ArrayList<AccountInfo> parseFriend(String msg)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		ArrayList<AccountInfo> friendList = new ArrayList<AccountInfo>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while ((xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				String tag = xmlPullParser.getName();
				if (tag.equals("LstFriendsNest")) {
					analyzeFriendList(xmlPullParser, friendList);
				}
			}
		}
		return friendList;
	}

	/**
	 * Result must come before MdlFriend for entries to be read: a reply with Result 0 and then
	 * MdlFriend fills the list, while a non-zero Result skips it. iwebResult is not reset here, so
	 * a reply with no Result keeps the previous value.
	 */
	private int analyzeFriendList(XmlPullParser parser, ArrayList<AccountInfo> listFriend)
			throws XmlPullParserException, IOException {
		int iReturn = -1;
		while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0 && tag.equals("MdlFriend")) {
					parser.next();
					analyzeFriendSubList(parser, listFriend);
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				String tag = parser.getName();
				if (tag.equals("LstFriendsNest")) {
					iReturn = 0;
					break;
				}
			}
		}
		return iReturn;
	}

	/**
	 * Each LstFriends element becomes one AccountInfo, appended in document order, until the
	 * closing MdlFriend tag.
	 */
	private int analyzeFriendSubList(XmlPullParser parser, ArrayList<AccountInfo> listFriend)
			throws XmlPullParserException, IOException {
		int iReturn = -1;
		while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("LstFriends")) {
					parser.next();
					AccountInfo friend = new AccountInfo();
					analyzeFriend(parser, friend);
					listFriend.add(friend);
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				String tag = parser.getName();
				if (tag.equals("MdlFriend")) {
					iReturn = 0;
					break;
				}
			}
		}
		return iReturn;
	}

	/**
	 * Copies each known child element's text into friend after stepping onto its text with next();
	 * unknown tags are ignored, and non-numeric FriendID text throws NumberFormatException, which
	 * the callers report as code 4.
	 */
	private int analyzeFriend(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		int iReturn = -1;
		while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("FriendID")) {
					parser.next();
					friend.setFriendOid(Long.parseLong(parser.getText()));
				} else if (tag.equals("FriendRefenceID")) {
					parser.next();
					friend.setInviteID(parser.getText());
				} else if (tag.equals("CityName")) {
					parser.next();
					friend.setCityName(parser.getText());
				} else if (tag.equals("Sign")) {
					parser.next();
					friend.setSign(parser.getText());
				} else if (tag.equals("UserImgPath")) {
					parser.next();
					friend.setImagPath(parser.getText());
				} else if (tag.equals("NickName")) {
					parser.next();
					friend.setNickName(parser.getText());
				} else if (tag.equals("TripNum")) {
					parser.next();
					friend.setTripCount(parser.getText());
				} else if (tag.equals("TravelNum")) {
					parser.next();
					friend.setTravelCount(parser.getText());
				} else if (tag.equals("IfFriend")) {
					parser.next();
					friend.setIfFriend(parser.getText());
				}else if (tag.equals("IfAttention")) {
					parser.next();
					friend.setIfAttention(parser.getText());
				}
			}
			// Stops at the closing LstFriends tag and returns 0, so the next friend starts fresh
			// in analyzeFriendSubList; returns -1 if the document ends first.
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				String tag = parser.getName();
				if (tag.equals("LstFriends")) {
					iReturn = 0;
					break;
				}
			}
		}
		return iReturn;
	}

}
