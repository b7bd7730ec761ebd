/*
 * Sends user feedback to the service's FeedBack method and reports the outcome. Both buttons check
 * that the trimmed text is not empty, then PublishComments shows a progress dialog, fills the map
 * through SetParams and starts WebHandler on a worker thread. The worker posts the map, turns the
 * reply into a code (the XML Result, 6 for an empty body or any exception, or the HTTP status when
 * it is not 200) and sends it to loginHandler. The handler closes the screen on success or code 6,
 * and keeps it open for any other code.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 功能说明：反馈
 */
public class FeedBack extends BaseActivity {
	private EditText editContent;
	private Button btnComments, btnReturn, btnWrite;
	private TextView txtTitle;
	/**
	 * Parameters for the single request; SetParams fills it again before each send.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Set by parseResult from the reply's Result element.
	 */
	private int iwebResult = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置窗口为无标题模式
		setContentView(R.layout.comments_write_layout);
		URL = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";
		METHOD_NAME = "FeedBack";
		setView();
	}

	/**
	 * 主要功能：初始化组件
	 */
	public void setView() {
		txtTitle = (TextView) findViewById(R.id.txtTravel);
		editContent = (EditText) findViewById(R.id.commentswrite_txt_Content);
		editContent.requestFocus();

		String title = getText(R.string.common_feedback).toString();
		txtTitle.setText(title);

		btnReturn = (Button) findViewById(R.id.btnBackup);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnWrite = (Button) findViewById(R.id.common_save);
		// Same check and send as the comments button below; an empty or whitespace-only text shows
		// a dialog and sends nothing.
		btnWrite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strContent = editContent.getText().toString().trim();
				if (strContent.length() == 0) {
					dialog(getText(R.string.FeedBack_content_isempty)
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
			public void onClick(View v) {
				String strContent = editContent.getText().toString().trim();
				if (strContent.length() == 0) {
					dialog(getText(R.string.FeedBack_content_isempty)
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
	}

	public void SetParams() {
		map.put("LoginID", loginInfo.getLoginId()); // 用户名
		map.put("PWD", loginInfo.getPassword()); // 密码
		String tt = editContent.getText().toString().trim();
		map.put("Content", tt); // 反馈内容
		// The send type comes from the inherited sendType field.
		map.put("Sendtype", sendType); // 发送类型
	}

	public void PublishComments() {
		try {
			proDialog = ProgressDialog.show(FeedBack.this, getText(
					R.string.common_dialog_network).toString(), getText(
					R.string.common_dialog_waiting).toString(), true, true);
			// The map must be filled before the thread starts, because WebHandler reads it.
			SetParams();
			Thread loginThread = new Thread(new WebHandler());
			loginThread.start();
		} catch (Exception e) {
			Log.e("comment", String.valueOf(e.getMessage()));
		}
	}

	
	/**
	 * 功能说明：解析webservice返回的xml结果
	 */
	public void parseResult(String msg) throws XmlPullParserException,
	IOException {
		// Preset to 6 so a reply with no Result element counts as a failed submission.
		iwebResult = 6;
		// 解析XML文件，返回一个InputStream流
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		// 由XmlPullParserFactory创建一个XmlPullParser实例
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		// 设置输入流 并指明编码方式
		xmlPullParser.setInput(is, "UTF-8");

		// 不断地解析接下来的元素，遇到LstResult开始标签则解析结果
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstResult")) {
				// Reads up to the matching LstResult end tag, storing any Result value in
				// iwebResult.
				analyzeResult(xmlPullParser);
			}
		}
	}
	
	
	/**
	 * 功能说明：根据解析到的网络返回数据，进行赋值和存储 
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 */
	private int analyzeResult(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Returns 0 at the closing LstResult tag, or -1 if the document ends first.
		int iResult = -1;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			// 当前为开始标签
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("Result")) {
				parser.next();
				// A non-numeric Result throws; run() catches that and reports 6.
				iwebResult = Integer.parseInt(parser.getText());
				continue;
			}
			
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstResult")) {
				iResult = 0;
				break;
			}
		}
		return iResult;
	}

	class WebHandler implements Runnable {
		public void run() {
			int iReturn;
			try {
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// Any other status is passed on as the code itself; for example 404 reaches the
				// handler as 404 and shows a network error.
				if(httpStatusCode == 200){
					if (callServerResult.length() > 0) {
						// 返回的结果是xml文件，Result为0表示反馈成功
						parseResult(callServerResult);
						iReturn = iwebResult;
					} else {
						iReturn = 6;
					}
				} else {
					iReturn = httpStatusCode;
				}
				

			} catch (Exception ex) {
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 6;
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
	 * Built on the main thread, so the toasts and finish run there.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			iResult = msg.getData().getInt("isNetResult");
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (iResult == 0) {
				Toast.makeText(FeedBack.this, R.string.FeedBack_successful,
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (iResult == 6) {
				Toast.makeText(FeedBack.this, R.string.FeedBack_failed,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Other codes, such as HTTP errors or nonzero Result values, leave the screen open
				// so the user can send again.
				Toast.makeText(FeedBack.this, R.string.common_net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
