/*
 * Shows the user's friend list and lets the user stop following a friend. The list is filled from
 * a local cache through MyDbAdapter when the cache has rows; otherwise the GetFriendsUserInfo web
 * method is called on a worker thread. Workers report a result code to loginHandler on the UI
 * thread, which calls getDataForListview to replace and re-cache the list (flag 2) or to append a
 * page (flag 1). Pull-to-refresh takes a separate path through GetDataTask. The threads share
 * mutable fields with the UI thread: map, flag, threadFlag, data, loadData and iwebResult, plus
 * the inherited callServerResult and httpStatusCode that httpPostServer fills.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.interfaces.TripListView;
import com.valvivo.istrip2.adapter.FriendListAdapter;
import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.MyDbAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FriendList extends BaseActivity {

	/**
	 * Item clicks treat row 0 as a non-data row, so list position p shows data.get(p - 1).
	 */
	private TripListView listFriend;
	/**
	 * Rows bound to the adapter. A refresh replaces the whole list, which can happen on a worker
	 * thread in LoginFailureHandler. Load-more appends to it.
	 */
	private List<AccountInfo> data;
	/**
	 * Holds the next page fetched by load-more; getDataForListview(1) appends it to data, and null
	 * or empty means no more rows.
	 */
	private List<AccountInfo> loadData;
	/**
	 * Request parameters for GetFriendsUserInfo, overwritten key by key in SetParams before each
	 * fetch; mapCancel plays the same role for CancelAttentionOne.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> mapCancel = new HashMap<String, String>();

	private FriendListAdapter adapter;
	private LinearLayout linDisplay;
	private LinearLayout relProcess;
	private AdapterView.OnItemClickListener listerner;
	private Button btnInvite;
	private Button btnRefresh;
	/**
	 * Result code read from the friend-list XML. It is a field, so a response that has no Result
	 * element keeps the value from the previous parse, and friend rows are only read while it is
	 * 0.
	 */
	private int iwebResult = 0;
	private Button btnRefreshTwo;
	/**
	 * Also sent as the Flag parameter, and it decides whether LoginFailureHandler writes the
	 * parsed rows into data or into loadData.
	 */
	private int flag = 2;// 1 loadFriendlist 2 refresh friendlist
	/**
	 * Paging cursor sent as ReferenceID; the load-more button sets it to the invite ID of the last
	 * row shown.
	 */
	private String friendID = "0";
	/**
	 * Result code parsed from the cancel response and returned by CancelHandler as its iCancel
	 * value.
	 */
	private int inVite = 0;

	/**
	 * bindData and the pull-refresh listener check this flag before starting another fetch;
	 * loginHandler and GetDataTask.onPostExecute reset it to 0.
	 */
	private int threadFlag = 0;// 1 loading data
	/**
	 * True while the load-more footer is attached, so a second refresh does not add another
	 * footer; cleared when the footer is removed.
	 */
	private boolean isLoading = false;

	private LinearLayout layout;
	/**
	 * Wrap-content sizing is used only for the spinner; the fill-parent params below size the
	 * text, the button and both footer layouts.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Footer views are created lazily by bindDataForCache or getDataForListview; the footer
	 * button's click handler and getDataForListview(1) toggle between them.
	 */
	private ProgressBar progressBar;
	private TextView textView;
	private Button button;
	private LinearLayout loadingLayout;

	/**
	 * Sets the endpoint before any fetch and calls SetView before bindDataForCache, because
	 * binding the cache needs listFriend and the click listener to exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_list_layout);
		URL = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
		METHOD_NAME = "GetFriendsUserInfo";

		SetView();
		bindDataForCache();
	}

	// 禁止后退按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press skips the superclass handling and is reported as not consumed.
		return false;
	}

	/**
	 * Looks up the views and wires their listeners. It also builds the item listener, which
	 * bindDataForCache and getDataForListview later attach to the list.
	 */
	public void SetView() {
		linDisplay = (LinearLayout) this
				.findViewById(R.id.friendlist_display_button_layout);
		relProcess = (LinearLayout) this
				.findViewById(R.id.friendlist_loadingLayout);
		listFriend = (TripListView) findViewById(R.id.friendlist_listfriend);
		listFriend.setonRefreshListener(new TripListView.OnRefreshListener() {
			public void onRefresh() {
				// A refresh already running ends the pull at once, so the list header does not
				// stay in its refreshing state.
				if (threadFlag == 1) {
					listFriend.onRefreshComplete();
					return;
				}
				threadFlag = 1;
				// Flag 2 must be set before SetParams, which copies it into the request.
				flag = 2;
				SetParams();
				new GetDataTask().execute();
			}
		});

		btnInvite = (Button) findViewById(R.id.friendlist_btn_invite);
		btnInvite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FriendList.this, FriendInvite.class);
				startActivity(intent);
			}
		});
		btnRefresh = (Button) findViewById(R.id.friendlist_btn_Refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bindData();
			}
		});

		btnRefreshTwo = (Button) findViewById(R.id.friendlist_listview_refresh);
		btnRefreshTwo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bindData();
			}
		});

		listerner = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped; for example, tapping position 3 opens the profile of
				// data.get(2).
				if (position > 0) {
					Intent intent = new Intent(FriendList.this,
							PersonalInformation.class);
					AccountInfo oBarb = data.get(position - 1);
					Bundle bundle = new Bundle();
					bundle.putString("userID", String.valueOf(oBarb
							.getFriendOid()));
					bundle.putString("userImgUrl", oBarb.getImagPath());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
	}

	/**
	 * Builds the cancel request. attetionPosition is used as a direct index into data, with no
	 * offset for row 0. When data is empty the request carries FriendsOID "0".
	 */
	private void SetCancelParams() {
		mapCancel.put("LoginID", loginInfo.getLoginId());
		mapCancel.put("PWD", loginInfo.getPassword());
		String userID = "0";
		if (data.size() > 0) {
			AccountInfo oBarb = data.get(attetionPosition);
			if (oBarb != null)
				userID = String.valueOf(oBarb.getFriendOid());
		}
		mapCancel.put("FriendsOID", userID);
	}

	/**
	 * 参数赋值
	 */
	private void SetParams() {
		// Example: after a load-more click with friendID "57", the map holds Flag=1 and
		// ReferenceID=57; InfoType is always 2.
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(pageSize));
		String referenceID = String.valueOf(friendID);
		map.put("ReferenceID", referenceID);
		map.put("InfoType", String.valueOf(2));
		map.put("UserID", String.valueOf(loginInfo.getUserId()));
	}

	/**
	 * 绑定cache页面数据
	 */
	public void bindDataForCache() {
		// With cached rows the list is bound and the method returns, and the finally block still
		// closes the database. When the cache is empty or reading it throws, execution falls
		// through to the server load below.
		myadapter = new MyDbAdapter(this);
		try {
			myadapter.open();
			List<AccountInfo> friends = myadapter.getFriendList();
			if (friends.size() > 0) // 判断有数据，则显示
			{
				data = friends;
				// The footer appears only when the cache holds at least a full page. For example,
				// with pageSize 10, ten cached rows add it and nine do not.
				if (data.size() >= pageSize&&!isLoading) {
					isLoading = true;
					layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.setBackgroundDrawable(FriendList.this.getResources()
							.getDrawable(R.drawable.bgground_refresh));
					progressBar = new ProgressBar(this);// 動畫旋轉圖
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
					button.setBackgroundColor(Color.TRANSPARENT);// 把button背景設置透明色
					button.setTextColor(Color.BLACK);
					button.setTextSize(16f);
					button.setLayoutParams(FFlayoutParams);
					button.setText(getText(R.string.common_listview_more));
					button.setGravity(Gravity.CENTER);
					layout.addView(button, FFlayoutParams);
					layout.setGravity(Gravity.CENTER);
					loadingLayout = new LinearLayout(this);
					loadingLayout.addView(layout, FFlayoutParams);
					loadingLayout.setGravity(Gravity.CENTER);
					// The footer is added before setAdapter, which older ListView versions
					// require.
					listFriend.addFooterView(loadingLayout, null, false);
					// Load-more: it swaps the button for the spinner and asks for the page after
					// the last row's invite ID. The result comes back through loginHandler as flag
					// 1.
					button.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View V) {
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
							flag = 1;
							friendID = String
									.valueOf(data.get(data.size() - 1)
											.getInviteID());
							adapter.notifyDataSetChanged();
							SetParams();
							Thread loginThread = new Thread(
									new LoginFailureHandler());
							loginThread.start();
						}
					});
				}
				adapter = new FriendListAdapter(this, data, listFriend);
				listFriend.setAdapter(adapter);
				listFriend.setOnItemClickListener(listerner);
				listFriend.setCacheColorHint(0);
				listFriend.setDividerHeight(1);
				return;
			}
		} catch (Exception e) {
			Log.e("trip bind cache", String.valueOf(e.getMessage()));
		} finally {
			myadapter.close();
		}
		// 无缓存或读取缓存失败时从服务器加载
		proDialog = ProgressDialog.show(this.getParent(), this
				.getText(R.string.common_dialog_network).toString(),
				this.getText(R.string.common_dialog_waiting)
						.toString(), true, true);
		// The progress dialog is shown on getParent(), so this activity runs hosted inside
		// another; loginHandler dismisses it.
		SetParams();
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}

	/**
	 * 绑定数据
	 */
	public void getDataForListview(int flag) {
		// The flag parameter hides the field of the same name. That is why the footer listener
		// below writes FriendList.this.flag explicitly.
		if (flag == 2) {
			// An empty result only shows a toast; the empty list is still bound and written to the
			// cache below.
			if (data.size() > 0) {
				if (data.size() >= pageSize&&!isLoading) {
					isLoading = true;
					layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.setBackgroundDrawable(FriendList.this.getResources()
							.getDrawable(R.drawable.bgground_refresh));
					progressBar = new ProgressBar(this);// 動畫旋轉圖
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
					button.setBackgroundColor(Color.TRANSPARENT);// 把button背景設置透明色
					button.setTextColor(Color.BLACK);
					button.setTextSize(16f);
					button.setLayoutParams(FFlayoutParams);
					button.setText(getText(R.string.common_listview_more));
					button.setGravity(Gravity.CENTER);
					layout.addView(button, FFlayoutParams);
					layout.setGravity(Gravity.CENTER);
					loadingLayout = new LinearLayout(this);
					loadingLayout.addView(layout, FFlayoutParams);
					loadingLayout.setGravity(Gravity.CENTER);
					listFriend.addFooterView(loadingLayout, null, false);
					button.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View V) {
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
							FriendList.this.flag = 1;
							friendID = String
									.valueOf(data.get(data.size() - 1)
											.getInviteID());
							adapter.notifyDataSetChanged();
							SetParams();
							Thread loginThread = new Thread(
									new LoginFailureHandler());
							loginThread.start();
						}
					});

				}
			} else {
				Toast.makeText(this,
						getText(R.string.friendlist_friends_isempty),
						Toast.LENGTH_LONG).show();
			}
			// Binding happens first, then the whole list is written to the cache. A database
			// failure is only logged and does not undo the binding.
			myadapter = new MyDbAdapter(this);
			try {
				adapter = new FriendListAdapter(this, data, listFriend);
				listFriend.setAdapter(adapter);
				listFriend.setOnItemClickListener(listerner);
				listFriend.setCacheColorHint(0);
				listFriend.setDividerHeight(1);
				myadapter.open();
				myadapter.InsertFriendCache(data);
			} catch (Exception e) {
				Log.e("trip bind", String.valueOf(e.getMessage()));
			} finally {
				myadapter.close();
			}
		}
		// Appends the page and restores the More button. An empty or missing page means the end
		// was reached, so the footer is removed and isLoading is cleared, which lets a later
		// refresh add it again.
		if (flag == 1) {
			if (loadData != null && loadData.size() > 0) {
				for (AccountInfo info : loadData) {
					data.add(info);
				}
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
			} else {
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				listFriend.removeFooterView(loadingLayout);
				Toast.makeText(this, getText(R.string.common_is_last_data),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 异步获取好友列表
	 */
	public void bindData() {
		// While a fetch is running, only a message is shown. Otherwise the buttons are hidden
		// behind the progress layout until loginHandler restores them.
		if (threadFlag == 1) {
			dialog(this.getText(R.string.common_data_isloading).toString());
		} else {
			linDisplay.setVisibility(View.GONE);
			relProcess.setVisibility(View.VISIBLE);
			flag = 2;
			SetParams();
			Thread loginThread = new Thread(new LoginFailureHandler());
			loginThread.start();
		}
	}

	/**
	 * 取消关注后删除缓存和列表中的好友
	 */
	public void deleteView() {
		// Runs after the server accepts the cancel. It deletes the cached row by the friend's ID
		// first, then the list entry at attetionPosition. Failures are only logged.
		try {
			myadapter.open();
			String ID = String.valueOf(data.get(attetionPosition)
					.getFriendOid());
			myadapter.deleteFriendCacheByID(ID);
			// This size is checked before the removal below, so it counts the row being deleted.
			if (data.size() <= 8 && isLoading) {
				listFriend.removeFooterView(loadingLayout);
				isLoading = false;
			}
			if (data.size() > 0)
				data.remove(attetionPosition);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("freind cancel", String.valueOf(e.getMessage()));
		} finally {
			myadapter.close();
		}
	}

	/**
	 * Pull-to-refresh fetch. It parses into its own newData and assigns data only on the UI thread
	 * in onPostExecute. Any non-zero result, such as HTTP 404 or 4 for a parse error, ends the
	 * refresh silently.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<AccountInfo> newData;

		@Override
		protected Integer doInBackground(Void... params) {
			int iReturn = 4;
			try {
				String strUrl = URL + "/" + "GetFriendsUserInfo";
				httpPostServer(strUrl, map);
				// A 200 reply with an empty body returns 200, which onPostExecute ignores; an
				// interrupt leaves the initial 4.
				if (callServerResult.length() > 0 && httpStatusCode == 200) {
					newData = parseFriend(callServerResult);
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
			listFriend.onRefreshComplete();
			threadFlag = 0;
			if (result == 0) {
				data = newData;
				getDataForListview(2);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 取消关注，后台提交请求
	 */
	public void CancelFunction() {
		proDialog = ProgressDialog.show(this.getParent(), this
				.getText(R.string.common_dialog_network).toString(), this
				.getText(R.string.common_dialog_waiting).toString(), true, true);
		SetCancelParams();
		Thread inviteThread = new Thread(new CancelHandler());
		inviteThread.start();
	}

	// 取消关注
	class CancelHandler implements Runnable {
		/**
		 * Sets the inherited METHOD_NAME, which LoginFailureHandler sets back before its own call.
		 * The result code comes from the Result element, 7 for an empty body or any exception, or
		 * the HTTP status otherwise.
		 */
		public void run() {
			int iReturn;
			try {
				METHOD_NAME = "CancelAttentionOne";
				String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
				strUrl = strUrl + "/" + METHOD_NAME;
				httpPostServer(strUrl, mapCancel);

				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseInviteFriend(callServerResult);
						iReturn = inVite;
					} else
						iReturn = 7;
				} else
					iReturn = httpStatusCode;
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 7;
			}
			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iCancel", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	// 获取好友列表（刷新或加载更多）
	class LoginFailureHandler implements Runnable {
		/**
		 * Runs on a worker thread. It marks the fetch as running and posts map, then stores the
		 * parsed rows in data (flag 2) or loadData (flag 1). It sends 0 on success, the server
		 * Result code, 4 for an empty body or any exception, or the HTTP status.
		 */
		public void run() {
			int iReturn = 0;
			threadFlag = 1;
			try {
				METHOD_NAME = "GetFriendsUserInfo";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// flag is read after the request returns, so the branch follows the value the
				// field holds at that moment.
				if (flag == 2) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							data = parseFriend(callServerResult);
							iReturn = iwebResult;
						} else
							iReturn = 4;
					} else
						iReturn = httpStatusCode;
				}
				if (flag == 1) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {
							loadData = parseFriend(callServerResult);
							iReturn = iwebResult;
						} else
							iReturn = 4;
					} else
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
	 * Created when the activity is constructed, so handleMessage runs on the UI thread. The bundle
	 * key tells a friend-list result (isNetResult) from a cancel result (iCancel).
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (proDialog != null)
				proDialog.dismiss();
			if (msg.getData().containsKey("isNetResult")) {
				linDisplay.setVisibility(View.VISIBLE);
				relProcess.setVisibility(View.GONE);
				threadFlag = 0;
				iResult = msg.getData().getInt("isNetResult");
				// On success it binds according to the current flag. Codes 1 to 3 show
				// getResultToInfo text, 4 shows a loading error, and anything else, such as HTTP
				// 500, shows a network error.
				if (iResult == 0) {
					getDataForListview(flag);
				} else if (iResult > 0 && iResult < 4) {
					String strResult = getResultToInfo(iResult);
					Toast.makeText(FriendList.this, strResult,
							Toast.LENGTH_SHORT).show();
				} else if (iResult == 4) {
					Toast.makeText(FriendList.this,
							R.string.friendlist_loading_error,
							Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(FriendList.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
			}
			if (msg.getData().containsKey("iCancel")) {
				int iCancel = msg.getData().getInt("iCancel");
				// 0 removes the row. Codes 1 to 3 show getResultToInfo text and close the
				// activity. 4, 5 and 7 have their own messages, and other values, such as an HTTP
				// status, show a network error.
				if (iCancel == 0) {
					deleteView();
					Toast.makeText(FriendList.this,
							R.string.common_op_successful, Toast.LENGTH_SHORT)
							.show();
				} else if (iCancel > 0 && iCancel < 4) {
					String strResult = getResultToInfo(iCancel);
					Toast.makeText(FriendList.this, strResult,
							Toast.LENGTH_SHORT).show();
					FriendList.this.finish();
				} else if (iCancel == 4) {
					Toast.makeText(FriendList.this, R.string.attation_refrain,
							Toast.LENGTH_SHORT).show();
				} else if (iCancel == 5) {
					Toast.makeText(FriendList.this, R.string.attation_cancel_oneself,
							Toast.LENGTH_SHORT).show();
				} else if (iCancel == 7) {
					Toast.makeText(FriendList.this, R.string.common_op_failed,
							Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(FriendList.this, R.string.common_net_error,
							Toast.LENGTH_SHORT).show();

			}
		}
	};

	// user cancel or attention
	private int attetionPosition;

	/**
	 * Stores the row position before the confirm dialog, because SetCancelParams and deleteView
	 * read it later, after the request finishes. Only the confirm button sends the request.
	 */
	public void cancelFriendByID(int position) {
		attetionPosition = position;
		new AlertDialog.Builder(this.getParent())
				.setTitle(getText(R.string.attation_cancel_confirm).toString())
				.setPositiveButton(
						getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								CancelFunction();
							}
						}).setNegativeButton(
						getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Scans to each LstResult start and lets analyzeInviteFriend consume that element. It stops
	 * when the nested scan reaches the end of the document.
	 */
	public void parseInviteFriend(String sData)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(sData.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		int eventType;
		eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstResult")) {
				int iReturn = analyzeInviteFriend(xmlPullParser);
				if (iReturn == -1) {
					return;
				} else if (iReturn == 0) {
					eventType = xmlPullParser.next();
				}
			} else {
				eventType = xmlPullParser.next();
			}
		}
	}

	/**
	 * Returns 0 at the LstResult end tag and -1 at the end of the document. When several Result
	 * elements appear, the last one wins.
	 */
	private int analyzeInviteFriend(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		int eventType;
		eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("Result")) {
				eventType = xmlPullParser.next();
				// An empty element such as <Result/> leaves the parser on END_TAG, whose getText
				// is null. parseInt then throws, and CancelHandler turns that into result 7.
				inVite = Integer.parseInt(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstResult")) {
				return 0;
			} else
				eventType = xmlPullParser.next();
		}
		return -1;
	}

	/**
	 * 获取好友服务器返回Xml数据
	 * 
	 * @param sData
	 *            服务器返回的Xml
	 * @return 好友列表
	 * @throws XmlPullParserException
	 * @throws IOException
	 */

	public ArrayList<AccountInfo> parseFriend(String sData)
			throws XmlPullParserException, IOException {
		// The local list hides the listFriend field. Rows gathered before a nested scan reaches
		// the end of the document are still returned.
		InputStream is = new ByteArrayInputStream(sData.getBytes());
		ArrayList<AccountInfo> listFriend = new ArrayList<AccountInfo>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		int eventType;
		eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstFriendsNest"))// 获取列表
			{
				int iReturn = analyzeFriendList(xmlPullParser, listFriend);
				if (iReturn == -1) {
					return listFriend;
				} else if (iReturn == 0) {
					eventType = xmlPullParser.next();
				}
			} else {
				eventType = xmlPullParser.next();
			}
		}
		return listFriend;

	}

	/**
	 * Walks one LstFriendsNest element, reading Result and then each MdlFriend group, and returns
	 * 0 at its end tag. Result must come before MdlFriend, because rows are read only while
	 * iwebResult is 0.
	 */
	private int analyzeFriendList(XmlPullParser xmlPullParser,
			ArrayList<AccountInfo> list) throws XmlPullParserException,
			IOException {
		int eventType;
		eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("Result")) {
				eventType = xmlPullParser.next();
				iwebResult = Integer.parseInt(xmlPullParser.getText());
			}

			else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& iwebResult == 0
					&& xmlPullParser.getName().equals("MdlFriend")) {
				eventType = xmlPullParser.next();
				analyzeFriendSubList(xmlPullParser, list);
			}

			else if (xmlPullParser.getEventType() == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstFriendsNest"))// 本层结束
			{
				return 0;
			} else
				eventType = xmlPullParser.next();
		}
		return -1;
	}

	/**
	 * Makes one AccountInfo for each LstFriends element and returns 0 at the MdlFriend end tag. A
	 * row is added even when some of its fields were absent.
	 */
	private int analyzeFriendSubList(XmlPullParser xmlPullParser,
			ArrayList<AccountInfo> list) throws XmlPullParserException,
			IOException {
		int eventType;
		eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstFriends"))// 获取列表
			{
				eventType = xmlPullParser.next();// 进入元素
				AccountInfo sobject = new AccountInfo();
				analyzeFriend(xmlPullParser, sobject);
				list.add(sobject);

			} else if (xmlPullParser.getEventType() == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("MdlFriend"))// 本层结束
			{
				return 0;
			} else
				eventType = xmlPullParser.next();
		}
		return -1;
	}

	/**
	 * 解析数据，创建或修改对象
	 * 
	 * @param xmlPullParser
	 * @param sobject
	 *            返回的对象
	 * @return 0 正确 -1 错误解析
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int analyzeFriend(XmlPullParser xmlPullParser, AccountInfo sobject)
			throws XmlPullParserException, IOException {
		// Fills sobject from child elements until the LstFriends end tag. An empty child such as
		// <Sign/> passes the null text of END_TAG to its setter. A non-numeric FriendID makes
		// Long.parseLong throw, which aborts the whole parse; LoginFailureHandler then reports 4,
		// and data keeps its previous value.
		int eventType;
		eventType = xmlPullParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("FriendID")) {
				eventType = xmlPullParser.next();
				sobject.setFriendOid(Long.parseLong(xmlPullParser.getText()));
			}

			else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("FriendRefenceID")) {
				eventType = xmlPullParser.next();
				sobject.setInviteID(xmlPullParser.getText());
			}

			else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("CityName")) {
				eventType = xmlPullParser.next();
				sobject.setCityName(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("Sign")) {
				eventType = xmlPullParser.next();
				sobject.setSign(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("UserImgPath")) {
				eventType = xmlPullParser.next();
				sobject.setImagPath(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("NickName")) {
				eventType = xmlPullParser.next();
				sobject.setNickName(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("TripNum")) {
				eventType = xmlPullParser.next();
				sobject.setTripCount(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("TravelNum")) {
				eventType = xmlPullParser.next();
				sobject.setTravelCount(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("IfFriend")) {
				eventType = xmlPullParser.next();
				sobject.setIfFriend(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstFriends"))// 本层结束
			{
				return 0;
			} else
				eventType = xmlPullParser.next();
		}
		return -1;
	}
}
