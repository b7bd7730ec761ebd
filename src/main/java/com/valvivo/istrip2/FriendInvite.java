/*
 * Shows a user search screen where the user can page through results and follow or unfollow
 * people. A search fills the request map and starts a background Runnable that posts to
 * SearchUsers, parses the XML reply into AccountInfo lists and sends an integer code to
 * loginHandler on the main thread. The handler then either swaps in the new results and rebuilds
 * the list, or appends an extra page fetched with the last row's user ID as a cursor. Follow and
 * unfollow go through a confirm dialog, post on their own threads and report back to the same
 * handler under their own bundle keys. The fields flag, data, threadFlag, isLoading and
 * attetionPosition are shared between the worker threads and the handler, and they decide which
 * branch runs.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.istrip2.adapter.FriendInviteAdapter;
import com.valvivo.istrip2.model.AccountInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FriendInvite extends BaseActivity {
	private Button btnReturn, btnSearch;
	private RadioButton radioName;
	private EditText editSearch;
	private ListView listFriend;
	/**
	 * Parameters for SearchUsers. SetParams overwrites the same keys before every search or page
	 * request, so this one map is reused.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Parameters for AttentionOne (follow), filled by SetAttetionParams just before its thread
	 * starts.
	 */
	private HashMap<String, String> mapInvite = new HashMap<String, String>();
	/**
	 * Parameters for CancelAttentionOne, filled by SetCancelParams just before its thread starts.
	 */
	private HashMap<String, String> mapCancel = new HashMap<String, String>();

	/**
	 * The list the adapter shows. A successful search replaces it with searchData, and load more
	 * appends loadData into it in place, so the existing adapter sees the added rows.
	 */
	private List<AccountInfo> data;
	/**
	 * The last extra page parsed by the worker thread. It is only read in the flag == 1 branch of
	 * getDataForListview.
	 */
	private List<AccountInfo> loadData;
	private List<AccountInfo> searchData;// 搜索结果，在主线程中替换data
	/**
	 * Set from the Result tag by analyzeFriendList. It keeps its previous value until a Result tag
	 * overwrites it, and the worker returns it as the search result code.
	 */
	private int iwebResult = 0;// 服务器返回结果，该值为0时才能读取信息
	private int flag = 2;// 访问方式标志位, 2为搜索, 1为加载更多
	private FriendInviteAdapter adapter;
	private LinearLayout layout, loadingLayout;
	private ProgressBar progressBar;
	private TextView textView;
	private Button button;
	/**
	 * Set to the last row's user ID when load more is pressed, and sent to the server as FriendID.
	 */
	private long friendID = 0;// 分页用的列表中最后一个用户ID
	/**
	 * Index into data of the row whose follow or unfollow is being confirmed. The parameter
	 * builders read it, and the handler reads it again to update that same row.
	 */
	private int attetionPosition;// 关注用户在列表中的位置
	private int friendPageSize = 20;

	private String searchValue = "";// 搜索的值
	private int searchFlag = 0;
	/**
	 * True while the load-more footer is attached to the list. It stops the footer being added
	 * twice and tells getDataForListview when to remove it.
	 */
	private boolean isLoading = false;// 是否在加载，false是没有，否则是true
	/**
	 * Set to 1 by bindData and by the worker, and cleared by loginHandler when an isNetResult
	 * message arrives. bindData refuses to start a search while it is 1.
	 */
	private int threadFlag = 0;// 线程标志，0是没有启动，1是启动了

	private AdapterView.OnItemClickListener listerner;

	/**
	 * Result code from the last parsed follow or unfollow reply. The worker threads copy it into
	 * their message.
	 */
	private int inVite = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_invite_layout);
		// URL is reused later by the search and follow threads to build their endpoints.
		URL = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
		METHOD_NAME = "SearchUsers";
		SetView();
		insertCache(this);

	}

	/***
	 * 关注好友
	 * 
	 * @param position
	 */
	public void inviteFriendByID(int position) {
		// The position is stored before the dialog opens, so the confirm callback and the later
		// handler message both refer to the same row.
		attetionPosition = position;
		new AlertDialog.Builder(FriendInvite.this)
				.setTitle(getText(R.string.attation_confirm).toString())
				.setPositiveButton(
						getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The progress dialog is cancelable. loginHandler dismisses it
								// when any result arrives.
								proDialog = ProgressDialog
										.show(FriendInvite.this,
												getText(
														R.string.common_dialog_network)
														.toString(),
												getText(
														R.string.common_dialog_waiting)
														.toString(), true, true);
								// Parameters are built on the main thread before the worker
								// starts, so the worker reads a map that is already filled.
								SetAttetionParams();
								Thread inviteThread = new Thread(
										new inviteFriendHandler());
								inviteThread.start();

							}
						})
				.setNegativeButton(
						getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							// An empty listener; the dialog simply closes and no request is sent.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();

	}

	/**
	 * Copies the current fields into map at call time, so flag, searchValue and friendID must be
	 * set first. Example: name radio checked and flag 2 gives Flag "2", SearchFlag "0" and
	 * Pagesize "20".
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("SearchValue", searchValue);
		map.put("Flag", String.valueOf(flag));
		map.put("Pagesize", String.valueOf(friendPageSize));
		map.put("FriendID", String.valueOf(friendID));
		// 选中按名称查询时为0，否则为1
		if (radioName.isChecked()) {
			searchFlag = 0;

		} else {
			searchFlag = 1;

		}
		map.put("SearchFlag", String.valueOf(searchFlag));

	}

	/***
	 * 关注好友的参数
	 */
	private void SetAttetionParams() {
		// The user ID comes from the data row at attetionPosition, so data must still hold that
		// row.
		mapInvite.put("LoginID", loginInfo.getLoginId());
		mapInvite.put("PWD", loginInfo.getPassword());
		mapInvite.put("OneUserID",
				String.valueOf(data.get(attetionPosition).getFriendOid()));

	}

	/**
	 * 取消好友的参数
	 */
	private void SetCancelParams() {
		// Same pattern as the follow parameters, but the ID is sent under the key FriendsOID.
		mapCancel.put("LoginID", loginInfo.getLoginId());
		mapCancel.put("PWD", loginInfo.getPassword());
		mapCancel.put("FriendsOID",
				String.valueOf(data.get(attetionPosition).getFriendOid()));
	}

	/**
	 * Looks up the views and wires the buttons. The item click listener is only created here;
	 * getDataForListview attaches it after each adapter is set.
	 */
	public void SetView() {
		radioName = (RadioButton) findViewById(R.id.friendinvite_rdo_name);

		editSearch = (EditText) findViewById(R.id.friendinvite_edit_name);

		listFriend = (ListView) findViewById(R.id.friendinvite_listfriend);

		btnSearch = (Button) findViewById(R.id.friendinvite_btn_search);
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 搜索时刷新数据
				searchValue = editSearch.getText().toString().trim();
				// searchValue has to be stored before bindData, because SetParams reads the field
				// rather than the edit box.
				bindData();

			}
		});

		btnReturn = (Button) findViewById(R.id.friendinvite_btn_return);
		btnReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		/***
		 * ListView的单击事件
		 */
		listerner = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(FriendInvite.this,
						PersonalInformation.class);
				// arg2 is the clicked position, used directly as an index into data.
				AccountInfo info = data.get(arg2);
				Bundle bundle = new Bundle();
				bundle.putString("userID",
						String.valueOf(info.getFriendOid()));
				bundle.putString("userImgUrl",
						info.getImagPath());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		};

	}

	/**
	 * Runs on the main thread after the worker reports code 0. With flag 2 it binds a new adapter
	 * over data and decides whether the footer is needed. With flag 1 it appends loadData.
	 * Example: pageSize 20 and a 20-row reply with no footer adds the footer; a later 5-row search
	 * with the footer present removes it.
	 */
	public void getDataForListview() {
		if (flag == 2) {
			if (data.size() > 0) {
				// The footer is added only when a full page came back, which means more rows may
				// exist, and only if it is not already attached.
				if (data.size() >= pageSize && !isLoading) {
					isLoading = true;
					layout = new LinearLayout(FriendInvite.this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);

					layout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bgground_refresh));

					progressBar = new ProgressBar(FriendInvite.this);
					// A fixed 250-pixel left padding positions the spinner inside the footer.
					progressBar.setPadding(250, 0, 0, 0);
					layout.addView(progressBar, WClayoutParams);

					textView = new TextView(this);
					textView.setText(getText(R.string.common_listview_loading));
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					layout.addView(textView, FFlayoutParams);

					// 初始不显示
					progressBar.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);

					button = new Button(FriendInvite.this);
					button.setBackgroundColor(0);
					button.setTextColor(Color.BLACK);
					button.setTextSize(16);
					button.setLayoutParams(FFlayoutParams);
					button.setText(getText(R.string.common_listview_more));
					button.setGravity(Gravity.CENTER);
					layout.addView(button, FFlayoutParams);

					layout.setGravity(Gravity.CENTER);

					loadingLayout = new LinearLayout(FriendInvite.this);
					loadingLayout.addView(layout, FFlayoutParams);
					loadingLayout.setGravity(Gravity.CENTER);
					// The footer is added as not selectable, so taps on it do not reach the item
					// click listener.
					listFriend.addFooterView(loadingLayout, null, false);

					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 进度显示，文字隐藏
							button.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
							// flag 1 tells the worker and the handler that this is a page append.
							// friendID becomes the cursor taken from the last row.
							flag = 1;
							friendID = data.get(data.size() - 1)
									.getFriendOid();

							// SetParams runs after flag and friendID change so that the map
							// carries them. No progress dialog is shown for a page load.
							SetParams();
							Thread loginThread = new Thread(
									new LoginFailureHandler());
							loginThread.start();
						}
					});

				}
				// Fewer rows than a page means there is nothing more to load, so any footer left
				// from an earlier search is dropped.
				if (data.size() < pageSize && isLoading) {
					listFriend.removeFooterView(loadingLayout);
					isLoading = false;

				}
				// A new adapter is created for every search because data now points at a different
				// list.
				adapter = new FriendInviteAdapter(this, data, listFriend);
				listFriend.setAdapter(adapter);
				listFriend.setOnItemClickListener(listerner);
				listFriend.setCacheColorHint(0);
			} else {
				// Empty result: the footer is removed, the empty list is bound so old rows
				// disappear, and a toast reports no matches.
				if (isLoading) {
					listFriend.removeFooterView(loadingLayout);
					isLoading = false;
				}
				adapter = new FriendInviteAdapter(this, data, listFriend);
				listFriend.setAdapter(adapter);
				listFriend.setOnItemClickListener(listerner);
				listFriend.setCacheColorHint(0);
				Toast.makeText(FriendInvite.this,
						getText(R.string.friendinvit_search_isempty),
						Toast.LENGTH_LONG).show();
			}
		}
		// 加载更多
		if (flag == 1) {
			// New rows are appended into the same list, so notifyDataSetChanged is enough. The
			// button comes back for the next page.
			if (loadData != null && loadData.size() > 0) {
				for (AccountInfo info : loadData) {
					data.add(info);
				}
				adapter.notifyDataSetChanged();
				// 隐藏进度，显示文字
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);

			} else {
				// An empty page marks the end of the results. The footer is removed and isLoading
				// is reset, so a later full search can add it again.
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				listFriend.removeFooterView(loadingLayout);
				Toast.makeText(FriendInvite.this,
						getText(R.string.common_is_last_data), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/***
	 * 绑定数据
	 */
	public void bindData() {
		// A second search is refused while the previous search thread has not reported back.
		if (threadFlag == 1) {
			dialog(getText(R.string.common_data_isloading).toString());
			return;
		}
		proDialog = ProgressDialog.show(FriendInvite.this,
				getText(R.string.common_dialog_network).toString(), getText(
						R.string.common_dialog_waiting).toString(),
				true, true);
		// Setting flag 2 before SetParams sends Flag "2", and it makes the handler swap searchData
		// into data.
		flag = 2;
		SetParams();
		// threadFlag is set here as well as in the worker, so a second tap before the thread
		// starts is already blocked.
		threadFlag = 1;
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}

	/***
	 * 取消好友
	 * 
	 * @param position
	 */
	public void cancelFriendByID(int position) {
		// Same flow as inviteFriendByID, but using the cancel parameters and CancelHandler.
		attetionPosition = position;
		new AlertDialog.Builder(FriendInvite.this)
				.setTitle(getText(R.string.attation_cancel_confirm).toString())
				.setPositiveButton(
						getText(R.string.common_dialog_confirm).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								proDialog = ProgressDialog
										.show(FriendInvite.this,
												getText(
														R.string.common_dialog_network)
														.toString(),
												getText(
														R.string.common_dialog_waiting)
														.toString(), true, true);
								SetCancelParams();
								Thread inviteThread = new Thread(
										new CancelHandler());
								inviteThread.start();

							}
						})
				.setNegativeButton(
						getText(R.string.common_dialog_cancel).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();

	}

	/***
	 * 解析关注或取消关注的结果
	 * 
	 * @param xmlString
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parseInviteFriend(String xmlString)
			throws XmlPullParserException, IOException {
		// Scans the reply for LstResult and hands over to analyzeInviteFriend. The code is stored
		// in inVite instead of being returned; for example Result 4 inside LstResult leaves inVite
		// at 4.
		XmlPullParser xmlPullParser = null;
		InputStream is = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstResult")) {
				analyzeInviteFriend(xmlPullParser);
			}
		}
	}

	/**
	 * Reads Result text until the closing LstResult tag. It returns 0 on that tag and -1 if the
	 * document ends first; the caller ignores the return value.
	 */
	private int analyzeInviteFriend(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("Result")) {
				// next() moves onto the text event. A non-numeric value throws
				// NumberFormatException, which the worker's catch turns into code 7.
				xmlPullParser.next();
				inVite = Integer.parseInt(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstResult")) {
				return 0;
			}
		}
		return -1;
	}

	/***
	 * 解析好友信息
	 * 
	 * @param xmlString
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<AccountInfo> parseFriend(String xmlString)
			throws XmlPullParserException, IOException {
		// Returns a new list on each call. If there is no LstUserNest element, the list is empty.
		XmlPullParser xmlPullParser = null;
		InputStream is = new ByteArrayInputStream(xmlString.getBytes());
		ArrayList<AccountInfo> listFriend = new ArrayList<AccountInfo>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstUserNest")) {
				analyzeFriendList(xmlPullParser, listFriend);
			}
		}
		return listFriend;
	}

	private int analyzeFriendList(XmlPullParser xmlPullParser,
			ArrayList<AccountInfo> listFriend) throws XmlPullParserException,
			IOException {
		// Result is expected before LlstUser, because users are only parsed while iwebResult is 0
		// at the moment LlstUser is reached.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("Result")) {
				xmlPullParser.next();
				// 0为没异常,1,2,3
				iwebResult = Integer.parseInt(xmlPullParser.getText());
			} else if (iwebResult == 0
					&& xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LlstUser")) {
				xmlPullParser.next();
				analyzeFriendSubList(xmlPullParser, listFriend);
			}
			// This check sits outside the else-if chain, so the closing LstUserNest tag ends the
			// loop whichever branch ran.
			if (xmlPullParser.getEventType() == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstUserNest")) {
				return 0;
			}
		}
		return -1;
	}

	private int analyzeFriendSubList(XmlPullParser xmlPullParser,
			ArrayList<AccountInfo> listFriend) throws XmlPullParserException,
			IOException {
		// Each LstWebUser element becomes a new AccountInfo, filled by analyzeFriend and then
		// appended to the list.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstWebUser")) {
				xmlPullParser.next();
				AccountInfo friend = new AccountInfo();
				analyzeFriend(xmlPullParser, friend);
				listFriend.add(friend);
			} else if (xmlPullParser.getEventType() == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LlstUser")) {
				return 0;
			}
		}
		return -1;
	}

	private int analyzeFriend(XmlPullParser xmlPullParser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		// Copies the text of known child tags into friend and skips unknown ones, stopping at the
		// closing LstWebUser. An empty element leaves the parser on its end tag, so getText gives
		// null; for UserID, parseLong then throws.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("UserID")) {
				xmlPullParser.next();
				friend.setFriendOid(Long.parseLong(xmlPullParser.getText()));
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("CityName")) {
				xmlPullParser.next();
				friend.setCityName(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("Sign")) {
				xmlPullParser.next();
				friend.setSign(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("TravelCounts")) {
				xmlPullParser.next();
				friend.setTravelCount(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("TripCounts")) {
				xmlPullParser.next();
				friend.setTripCount(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("UserImgPath")) {
				xmlPullParser.next();
				friend.setImagPath(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("NickName")) {
				xmlPullParser.next();
				friend.setNickName(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("IfFriend")) {
				xmlPullParser.next();
				friend.setIfFriend(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("IfAttention")) {
				xmlPullParser.next();
				friend.setIfAttention(xmlPullParser.getText());
			} else if (xmlPullParser.getEventType() == XmlPullParser.END_TAG
					&& xmlPullParser.getName().equals("LstWebUser")) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Created with the activity, so it runs on the main thread. It tells the three result kinds
	 * apart by bundle key and dismisses any progress dialog first.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}

			if (msg.getData().containsKey("isNetResult") == true) {
				// Only a search or page result clears threadFlag, which allows a new search.
				threadFlag = 0;
				iResult = msg.getData().getInt("isNetResult");
				if (iResult == 0) {
					if (flag == 2) {
						// The worker filled searchData rather than data, so the swap happens here
						// on the main thread, before the list is rebuilt.
						data = searchData;
					}
					getDataForListview();
				} else if (iResult > 0 && iResult < 4) {
					String title = getResultToInfo(iResult);
					Toast.makeText(FriendInvite.this, title, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (iResult == 4) {
					// Code 4 comes from an empty reply or an exception in the worker. For a page
					// load the spinner is switched back to the button.
					if (flag == 1 && isLoading) {
						progressBar.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						button.setVisibility(View.VISIBLE);
					}
					Toast.makeText(FriendInvite.this,
							R.string.common_loading_failed, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(FriendInvite.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
			// 邀请好友

			if (msg.getData().containsKey("isInviteResult") == true) {
				int iInviteResult = msg.getData().getInt("isInviteResult");
				if (iInviteResult == 0) {
					Toast.makeText(FriendInvite.this,
							R.string.common_op_successful, Toast.LENGTH_SHORT)
							.show();
					// Success marks the row's IfAttention as "0", and the adapter refresh redraws
					// it. Unfollow success below sets "1".
					data.get(attetionPosition).setIfAttention("0");
					adapter.notifyDataSetChanged();
				} else if (iInviteResult > 0 && iInviteResult < 4) {
					String title = getResultToInfo(iInviteResult);
					Toast.makeText(FriendInvite.this, title, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (iInviteResult == 4) {
					Toast.makeText(FriendInvite.this, R.string.attation_refrain,
							Toast.LENGTH_SHORT).show();
				} else if (iInviteResult == 5) {
					Toast.makeText(FriendInvite.this, R.string.attation_oneself,
							Toast.LENGTH_SHORT).show();
				} else if (iInviteResult == 7) {
					Toast.makeText(FriendInvite.this, R.string.common_op_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FriendInvite.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}

			}

			// 取消好友

			if (msg.getData().containsKey("iCancel") == true) {
				int iCancel = msg.getData().getInt("iCancel");
				if (iCancel == 0) {
					Toast.makeText(FriendInvite.this,
							R.string.common_op_successful, Toast.LENGTH_SHORT)
							.show();
					data.get(attetionPosition).setIfAttention("1");
					adapter.notifyDataSetChanged();
				} else if (iCancel > 0 && iCancel < 4) {
					String title = getResultToInfo(iCancel);
					Toast.makeText(FriendInvite.this, title, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (iCancel == 4) {
					Toast.makeText(FriendInvite.this, R.string.attation_refrain,
							Toast.LENGTH_SHORT).show();
				} else if (iCancel == 5) {
					Toast.makeText(FriendInvite.this,
							R.string.attation_cancel_oneself,
							Toast.LENGTH_SHORT).show();
				} else if (iCancel == 7) {
					Toast.makeText(FriendInvite.this, R.string.common_op_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FriendInvite.this,
							R.string.common_net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	};

	/**
	 * Posts mapCancel to CancelAttentionOne. Its URL is built from WEBSERVERURL rather than the
	 * URL field.
	 */
	class CancelHandler implements Runnable {

		public void run() {
			int iReturn = 7;
			try {
				// METHOD_NAME is a shared field, so this overwrites it. The search worker sets it
				// back to SearchUsers when it starts.
				METHOD_NAME = "CancelAttentionOne";
				String strUrl = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
				strUrl += ("/" + METHOD_NAME);
				httpPostServer(strUrl, mapCancel);
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						parseInviteFriend(callServerResult);
						iReturn = inVite;
					} else {
						iReturn = 7;
					}
				} else {
					// A status code other than 200 is passed on as the result. For example 500
					// matches none of the handler's codes and shows the network error toast.
					iReturn = httpStatusCode;
				}
			} catch (Exception ex) {
				iReturn = 7;
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
			}
			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("iCancel", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);

		}
	}

	/**
	 * The worker for both searching and paging. It reads flag when it runs, and flag picks whether
	 * the parsed list goes to searchData or loadData.
	 */
	class LoginFailureHandler implements Runnable {

		public void run() {
			// Stays 0 only if flag is neither 1 nor 2, since both branches assign it.
			int iReturn = 0;
			try {
				// 线程启动
				threadFlag = 1;
				METHOD_NAME = "SearchUsers";

				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// 查询信息
				if (flag == 2) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {

							// Results go into searchData, not data, so the shown list is not
							// changed off the main thread.
							searchData = parseFriend(callServerResult);

							iReturn = iwebResult;

						} else {
							iReturn = 4;
						}
					} else {
						iReturn = httpStatusCode;
					}
				}
				// 装载更多
				if (flag == 1) {
					if (httpStatusCode == 200) {
						if (callServerResult.length() > 0) {

							loadData = parseFriend(callServerResult);
							iReturn = iwebResult;

						} else {
							iReturn = 4;
						}
					} else {
						iReturn = httpStatusCode;
					}

				}

			} catch (Exception ex) {
				// An exception is reported as 4, the same code as an empty reply.
				iReturn = 4;
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
			}
			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);

		}
	}

	/***
	 * 关注好友Handler
	 */
	class inviteFriendHandler implements Runnable {

		/**
		 * Posts mapInvite to AttentionOne and reports under isInviteResult. Empty replies and
		 * exceptions give 7, and other HTTP statuses are passed through.
		 */
		public void run() {
			int iReturn = 7;
			try {
				METHOD_NAME = "AttentionOne";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, mapInvite);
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
				iReturn = 7;
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
			}
			Log.d(this.toString(), "uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isInviteResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);

		}
	}

	/**
	 * Field initializers run before onCreate, so both layout parameter objects exist by the time
	 * getDataForListview builds the footer.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

}
