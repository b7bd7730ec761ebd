/*
 * Lets the user write a comment on a trip and post it to a web service. onCreate sets the endpoint
 * and method name, reads the trip id from the launching Intent and wires the views. Either send
 * button checks for non-empty text, shows a progress dialog, fills the shared parameter map and
 * starts a worker thread. The worker posts the map, reads a numeric Result from the XML reply and
 * sends a code to loginHandler, which dismisses the dialog and shows a toast, closing the screen
 * on success. A face grid appends formatted face images to the text.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teldetix.interfaces.TextUtil;
import com.teldetix.interfaces.TripSite;
import com.valvivo.istrip2.adapter.FaceAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripCommentWrite extends BaseActivity {

	private Button btnReturn, btnWrite, btnComments;
	private EditText editContent;
	/**
	 * Request parameters, filled by SetParams just before each send; the same keys are overwritten
	 * on a repeat send.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private String tripOid;
	/**
	 * Set by analyzeTrip from the reply; if no Result element appears, it keeps its earlier value,
	 * 0 before the first reply.
	 */
	private int iwebResult = 0;
	private ImageButton imgFace;
	private GridView faceGrid;
	private LinearLayout linImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comments_write_layout);

		// URL and METHOD_NAME are joined as URL + "/" + METHOD_NAME by the worker thread.
		URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
		METHOD_NAME = "AddCommentByTripID";
		iniData();

		SetView();
	}

	public void iniData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Only the "tripOid" key is read; without it tripOid stays null and is still put in the
		// map.
		if (bundle.containsKey("tripOid")) {
			this.tripOid = bundle.getString("tripOid");
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions at or beyond faceNames.length append nothing.
			if (position < TripSite.faceNames.length) {
				editContent.append(TextUtil.formatImage(
						TripSite.faceNames[position], TripCommentWrite.this));
			}
		}
	};

	private void PublishComments() {

		proDialog = ProgressDialog.show(
				TripCommentWrite.this,
				getText(R.string.common_dialog_network).toString(),
				getText(R.string.common_dialog_waiting).toString(), true, true);

		SetParams();
		// The network call runs off the main thread; its result returns through loginHandler.
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}

	public void SetView() {
		editContent = (EditText) findViewById(R.id.commentswrite_txt_Content);
		editContent.requestFocus();

		btnReturn = (Button) findViewById(R.id.btnBackup);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TripCommentWrite.this.finish();
			}
		});

		btnWrite = (Button) findViewById(R.id.common_save);
		btnWrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so whitespace-only text counts as empty and nothing is sent.
				String strContent = editContent.getText().toString().trim();
				if (strContent.length() == 0) {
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

		btnComments = (Button) findViewById(R.id.commentswrite_btn_travel);
		btnComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strContent = editContent.getText().toString().trim();
				if (strContent.length() == 0) {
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
		imgFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFace();
			}
		});

		faceGrid.setOnItemClickListener(itemClickListener);
	}

	private void showFace() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the face grid replaces the image row.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		faceGrid.setVisibility(View.VISIBLE);
		linImage.setVisibility(View.GONE);
		// The adapter is created on the first open only and reused afterwards.
		if (faceGrid.getAdapter() == null) {
			faceGrid.setAdapter(new FaceAdapter(this));
		}
	}

	private void SetParams() {

		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("TripOid", tripOid);

		String tt = editContent.getText().toString().trim();

		map.put("Content", tt);
		// sendType is inherited and sent unchanged.
		map.put("Sendtype", this.sendType);

	}

	public void parseTrip(String resource) throws XmlPullParserException,
			IOException {
		InputStream inputStream = new ByteArrayInputStream(
				resource.getBytes()); // 要被解析的来自于服务器响应字符串的InputStream

		// 实例化一个xmlpullparser工厂
		XmlPullParserFactory pullFactory;
		pullFactory = XmlPullParserFactory.newInstance();
		pullFactory.setNamespaceAware(true);

		// 在xmlpullparserfactory的基础上得到一个xmlpullparser对象
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8");// 设置输入流并指明编码方式

		// Scans every event; each LstResult start tag hands the parser to analyzeTrip, which
		// consumes events up to the matching end tag.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstResult")) {
				analyzeTrip(xmlPullParser);
			}
		}
	}

	private int analyzeTrip(XmlPullParser pullParser)
			throws XmlPullParserException, IOException {
		while (pullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (pullParser.getEventType() == XmlPullParser.START_TAG
					&& pullParser.getName().equals("Result")) {
				// Steps from the Result start tag to its text, so the element must hold a number
				// directly; a non-numeric text throws NumberFormatException.
				pullParser.next();

				iwebResult = Integer.parseInt(pullParser.getText());
			} else if (pullParser.getEventType() == XmlPullParser.END_TAG
					&& pullParser.getName().equals("LstResult")) {
				// The return value is ignored by parseTrip; the scan just resumes after LstResult.
				return 0;
			}
		}

		return -1;
	}

	class LoginFailureHandler implements Runnable {
		@Override
		public void run() {

			int iReturn = 0;

			try {
				String strUrl = URL + "/" + METHOD_NAME;

				httpPostServer(strUrl, map);

				// Codes sent on: the parsed Result when the status is 200 and the body is
				// non-empty, 4 for an empty body, the HTTP status itself otherwise (for example
				// 500), and -1 on any exception.
				if (httpStatusCode == 200) {

					if (callServerResult.length() > 0) {
						parseTrip(callServerResult);

						iReturn = iwebResult;
					} else {
						iReturn = 4;
					}

				} else {
					iReturn = httpStatusCode;
				}

			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()), ex);
				iReturn = -1;
			}
			Log.d(toString(), "uplaod");
			// The Message carries the code in a Bundle under "isNetResult", the key handleMessage
			// reads.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and show toasts.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message byMsg) {

			iResult = byMsg.getData().getInt("isNetResult");

			if (proDialog != null)
				proDialog.dismiss();

			// For example a reply of <LstResult><Result>0</Result></LstResult> gives 0 here: a
			// success toast and the screen closes.
			if (iResult == 0) {
				Toast.makeText(TripCommentWrite.this,
						R.string.tripcomments_successful, Toast.LENGTH_SHORT)
						.show();
				TripCommentWrite.this.finish();
			} else if (iResult > 0 && iResult < 4) {
				String title = getResultToInfo(iResult);

				Toast.makeText(TripCommentWrite.this, title, Toast.LENGTH_SHORT)
						.show();
			} else if (iResult == 4) {
				Toast.makeText(TripCommentWrite.this,
						R.string.common_trip_deleted, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Reached for -1 and for HTTP statuses other than 200, such as 404 or 500.
				Toast.makeText(TripCommentWrite.this,
						R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
