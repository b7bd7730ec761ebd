/*
 * Lets a logged-in user write a comment on a travel record received through the launching intent,
 * insert face images from a grid, and post it to a web service. Both the save button and the
 * comment button check for non-empty text and then call PublishComments. PublishComments shows a
 * progress dialog, fills the shared map through SetParams and starts WebHandler on a background
 * thread. WebHandler posts the map, parses the XML reply into a result code and sends that code to
 * loginHandler. loginHandler dismisses the dialog and shows a toast. onCreate must set URL and
 * METHOD_NAME before any publish, because the worker builds the endpoint from them.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teldetix.interfaces.TextUtil;
import com.teldetix.interfaces.TripSite;
import com.valvivo.istrip2.adapter.FaceAdapter;
import com.valvivo.istrip2.model.Travel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommentsWrite extends BaseActivity {
	// UI
	private EditText editContent;
	private Button btnWrite;
	private Button btnComments;
	private Button btnBackup;
	private GridView faceGrid;
	private LinearLayout linImage;
	private ImageButton imgFace;
	
	// Params
	private Travel travel;
	/**
	 * Request parameters are reused on every publish; SetParams overwrites the same five keys each
	 * time, so a retry replaces the values instead of adding new ones.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	// Server
	private int iwebResult;// 函数返回结果
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comments_write_layout);		
		// WebHandler later joins these as URL + "/" + METHOD_NAME to form the POST endpoint.
		URL = PreferencesUtil.WEBSERVERURL + "TravelServ.asmx";
		METHOD_NAME = "AddCommentByTravelID";
		SetView();	
		setData();
	}
	
	// 设置界面
	public void SetView() {
		editContent = (EditText) findViewById(R.id.commentswrite_txt_Content);
		editContent.requestFocus();
		btnWrite = (Button) findViewById(R.id.common_save);
		btnWrite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strContent = editContent.getText().toString().trim();
				// 输入内容校验
				if (strContent.length() == 0) {
					// 内容不能为空
					dialog(getText(R.string.comments_write_content_noempty)
							.toString());
					editContent.requestFocus();
				} else {
					try {
						// Text is trimmed before the length check, so whitespace-only input counts
						// as empty. Exceptions are logged and swallowed, so a failed publish does
						// not end the click handler abnormally.
						PublishComments();
					} catch (Exception e) {
						Log.e("PublishTravelComments", String.valueOf(e.getMessage()));
					}
				}
			}
		});
		btnBackup = (Button) findViewById(R.id.btnBackup);
		btnBackup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnComments = (Button) findViewById(R.id.commentswrite_btn_travel);
		btnComments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strContent = editContent.getText().toString().trim();
				// 输入内容校验
				if (strContent.length() == 0) {
					// 内容不能为空
					dialog(getText(R.string.comments_write_content_noempty)
							.toString());
					editContent.requestFocus();
				} else {
					try {
						PublishComments();
					} catch (Exception e) {
						Log.e("PublishTravelComments", String.valueOf(e.getMessage()));
					}
				}
			}
		});

		faceGrid = (GridView) findViewById(R.id.commentwrite_faceGrid);
		linImage = (LinearLayout) findViewById(R.id.commentwrite_linImage);
		imgFace = (ImageButton) findViewById(R.id.commentwrite_img_face);
		imgFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFace();
			}
		});
		faceGrid.setOnItemClickListener(itemClickListener);
	}

	private void showFace() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard, then swaps the image row for the face grid so the two panels take
		// turns on screen.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		faceGrid.setVisibility(View.VISIBLE);
		linImage.setVisibility(View.GONE);
		// The adapter is created only the first time the grid is opened and reused after that.
		if (faceGrid.getAdapter() == null) {
			faceGrid.setAdapter(new FaceAdapter(CommentsWrite.this));
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions beyond faceNames insert nothing, so extra grid cells are harmless. The
			// formatted face is appended at the end of the text, not at the cursor.
			if (position < TripSite.faceNames.length) {
				editContent.append(TextUtil.formatImage(
						TripSite.faceNames[position], CommentsWrite.this));
			}
		}
	};

	public void setData() {
		Intent intent = getIntent();
		// The launching intent must carry a Serializable Travel under the key "travel"; SetParams
		// reads its ID.
		travel = (Travel) intent.getExtras().getSerializable("travel");
	}

	// 设置参数
	public void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		// Trimmed in the same way as the check in the click handlers, so the text sent matches the
		// text that was validated.
		String tt = editContent.getText().toString().trim();
		map.put("TravelID", String.valueOf(travel.getTravelID()));
		map.put("Content", tt);
		map.put("Sendtype", sendType);
	}

	public void PublishComments() {
		try {
			// 显示进度条
			// 参数1:标题，参数2:内容，参数3:不确定进度，参数4:可取消
			proDialog = ProgressDialog.show(this, getText(
					R.string.common_dialog_network).toString(), getText(
					R.string.common_dialog_waiting).toString(), true, true);
			// 设置参数
			SetParams();
			// 发送数据
			Thread loginThread = new Thread(new WebHandler());
			// The network call runs off the UI thread, and its result comes back only through
			// loginHandler.
			loginThread.start();
		} catch (Exception e) {
			Log.e("comment", String.valueOf(e.getMessage()));
		}
	}

	// 处理网络返回结果
	Handler loginHandler = new Handler() {
		// 重载方法
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// 网络返回结果收取
			iResult = b.getInt("isNetResult");
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// Result codes: 0 means success; 1 to 3 show the text from getResultToInfo; 4 and 5
			// show a generic failure, and 4 is also what WebHandler sends for an empty body or any
			// exception. Any other value, for example an HTTP status of 500 passed straight
			// through, shows a network error and leaves the activity open so the user can retry.
			if (iResult == 0) {
				Toast.makeText(CommentsWrite.this,
						R.string.comments_write_successful, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else if ((iResult > 0) && (iResult < 4)) {
				String errText = getResultToInfo(iResult);
				Toast.makeText(CommentsWrite.this, errText, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else if ((iResult == 4) || (iResult == 5)) {
				Toast.makeText(CommentsWrite.this,
						R.string.comments_write_fail, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Toast.makeText(CommentsWrite.this,
						R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 分析服务返回值
	public void parseResult(String strIn) throws XmlPullParserException,
			IOException {
		// 将String转换成IO
		InputStream is = new ByteArrayInputStream(strIn.getBytes());
		// 实例化XmlPullParserFactory
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// 获取XmlPullParser对象
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		// Scans the whole reply. Each LstResult start tag is handed to analyzeResult, which reads
		// up to that element's end tag.
		int event = xmlPullParser.next();
		while (event != XmlPullParser.END_DOCUMENT) {
			if ((xmlPullParser.getEventType() == XmlPullParser.START_TAG)
					&& (xmlPullParser.getName().equals("LstResult"))) {
				// 解析方法类型
				analyzeResult(xmlPullParser);
			}
			// 产生新的事件
			event = xmlPullParser.next();
		}
	}

	// 返回信息-LstResult
	private int analyzeResult(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		do {
			int event = xmlPullParser.next();
			if (event == XmlPullParser.END_DOCUMENT)
				break;
			switch (xmlPullParser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("Result")) {
					// Moves to the text inside Result. Non-numeric text makes parseInt throw, and
					// WebHandler's catch turns that into code 4.
					xmlPullParser.next();
					// 收取传过来的值
					iwebResult = Integer.parseInt(xmlPullParser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("LstResult")) {
					// 返回标签结束
					return 0;
				}
				break;
			}
		} while (true);
		// Reached only if the document ends before LstResult closes; parseResult does not look at
		// the returned value.
		return -1;
	}

	class WebHandler implements Runnable {
		// 重载方法
		public void run() {
			int iReturn;
			try {
				// 调用数据提交函数，连接网络服务器
				// AddCommentByTravelID
				String strUrl = URL + "/" + METHOD_NAME;
				// Post方式调用
				httpPostServer(strUrl, map);
				// The body is parsed only on HTTP 200. Any other status becomes the result code
				// itself, so a 404 falls into the handler's network-error branch.
				if (httpStatusCode == 200) {
					if (callServerResult.length() > 0) {
						// 分析服务返回值
						parseResult(callServerResult);
						iReturn = iwebResult;
					} else {
						iReturn = 4;
					}
				} else {
					iReturn = httpStatusCode;
				}
			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
			Log.d(this.toString(), "uplaod");
			// 将返回结果传递到handle更新
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("isNetResult", iReturn);
			msg.setData(b);
			// The key "isNetResult" must match the one loginHandler reads.
			loginHandler.sendMessage(msg);
		}
	}

}
