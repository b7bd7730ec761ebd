/*
 * Lets the signed-in user write a text message, optionally with face images picked from a grid,
 * and posts it to a web service for another user. Either button checks the text, then
 * PublishComments fills the shared map and starts WebHandler on a worker thread. WebHandler posts
 * the form, parses the XML reply through parseResult and analyzeResult, and hands one result code
 * to loginHandler. The endpoint, credentials, progress dialog and HTTP helpers are inherited from
 * BaseActivity.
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
import android.widget.TextView;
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

public class SendMessage extends BaseActivity {
	private TextView txtTitle;
	private Button btnReturn;
	private Button btnWrite;
	private Button btnSend;
	private EditText editContent;
	
	private LinearLayout linImage;
	private ImageButton imgFace;
	private GridView faceGrid;  
	
	/**
	 * Taken from the launching intent's "userID" extra; stays null when that extra is absent and
	 * is then sent as ToUserID.
	 */
	private String  userOID;
	/**
	 * Filled by SetParams and reused across sends, so each send overwrites the same four keys.
	 */
	private HashMap<String,String> map = new HashMap<String,String>();
	/**
	 * Set by analyzeResult on the worker thread and read back on that same thread; keeps its
	 * previous value if a reply has no Result element.
	 */
	private int iwebResult;

	private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Grid positions beyond the faceNames array are ignored, so only known faces are
			// appended to the end of the text.
			if (arg2<TripSite.faceNames.length){
				editContent.append(TextUtil.formatImage(TripSite.faceNames[arg2], SendMessage.this));
			}
		}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comments_write_layout);
		// WebHandler joins URL and METHOD_NAME with a slash to form the post address.
		URL = PreferencesUtil.WEBSERVERURL + "PersonServ.asmx";
		METHOD_NAME = "SendMessage";
		
		SetView();
		setData();
	}
	
	public void SetView(){ 
		txtTitle = (TextView)findViewById(R.id.txtTravel);
		editContent = (EditText)findViewById(R.id.commentswrite_txt_Content);
		editContent.requestFocus();
		String title = getText(R.string.message_list_write).toString();
		txtTitle.setText(title);
		
		btnReturn = (Button)findViewById(R.id.btnBackup);
		btnReturn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		btnWrite = (Button)findViewById(R.id.common_save);
		btnWrite.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String strContent = editContent.getText().toString().trim();
				// The check uses trimmed text, so whitespace-only input counts as empty and no
				// request is made.
				if (strContent.length() == 0)
				{ 
					dialog(getText(R.string.message_content_isempty).toString());
					editContent.requestFocus();
				}
				else
				{
					try {
						PublishComments();
					} catch (Exception e) {
						Log.e("PublishTravelComments", String.valueOf(e.getMessage()));
					}
				}
			}
		});
		
		btnSend = (Button)findViewById(R.id.commentswrite_btn_travel);
		btnSend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String strContent = editContent.getText().toString().trim();
				if (strContent.length() == 0){ 
					// 展示未填内容
					dialog(getText(R.string.message_content_isempty).toString());
					editContent.requestFocus();
				}else{
					try {
						PublishComments();
					} catch (Exception e) {
						Log.e("PublishTravelComments", String.valueOf(e.getMessage()));
					}
				}
			}
		});
		
		faceGrid = (GridView)findViewById(R.id.commentwrite_faceGrid);  
		linImage = (LinearLayout)findViewById(R.id.commentwrite_linImage);
		imgFace = (ImageButton)findViewById(R.id.commentwrite_img_face);
		imgFace.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showFace() ;
			}
		});
	
		faceGrid.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Hides the soft keyboard, swaps the image row for the face grid, and creates the adapter only
	 * on the first call.
	 */
	private void showFace() {  
		// 隐藏输入键盘  
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),    
				InputMethodManager.HIDE_NOT_ALWAYS);    
	
		faceGrid.setVisibility(View.VISIBLE);  
		linImage.setVisibility(View.GONE);
		if(faceGrid.getAdapter() == null) {  
			faceGrid.setAdapter(new FaceAdapter(this));  
		}  
	}
	
	/**
	 * The launching intent must carry extras, since getExtras is used without a null check.
	 */
	public void setData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle.containsKey("userID")){
			userOID = bundle.getString("userID");
		}
	}
	
	/**
	 * Sends the same trimmed text the click handlers validated, plus the credentials from
	 * loginInfo.
	 */
	public void SetParams(){
        map.put("LoginID", loginInfo.getLoginId());
        map.put("PWD", loginInfo.getPassword());
        map.put("ToUserID", userOID);
		// 消息内容
		String tt = editContent.getText().toString().trim();
		map.put("Content", tt);
	}
	
	// 上传数据
	public void PublishComments(){
		try {
			// The dialog is indeterminate and cancelable; loginHandler dismisses it when the
			// worker reports back.
			proDialog = ProgressDialog.show(SendMessage.this,   
					this.getText(R.string.common_dialog_network).toString(),
					this.getText(R.string.common_dialog_waiting).toString(),
					true, true);  
			// The map must be filled before the thread starts, because WebHandler posts whatever
			// it holds when it runs.
			SetParams();
			Thread loginThread = new Thread(new WebHandler());  
			loginThread.start(); 
		}catch (Exception e) {
			Log.e("comment", String.valueOf(e.getMessage()));
		}
	}
	
	public void parseResult(String strXML) throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(strXML.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				String strName = xmlPullParser.getName();
				if(strName.equals("LstResult"))
					analyzeResult(xmlPullParser);
			}
		}
	}	
	
	/**
	 * Stores the integer after each Result start tag, so with several Result elements the last
	 * wins; returns 0 at the closing LstResult and -1 if the document ends first, a value
	 * parseResult does not use.
	 */
	private int analyzeResult(XmlPullParser pull) throws XmlPullParserException, IOException {
		while (pull.next() != XmlPullParser.END_DOCUMENT) {
			if (pull.getEventType() == XmlPullParser.START_TAG) {
				String strName = pull.getName();
				if (strName.equals("Result")) {
					// Moves to the text event: <Result>2</Result> yields 2. Non-numeric text
					// throws, and WebHandler turns that into code 4.
					pull.next();
					iwebResult = Integer.parseInt(pull.getText());
				}
			} else if (pull.getEventType() == XmlPullParser.END_TAG) {
				String strName = pull.getName();
				if (strName.equals("LstResult")) 
					return 0;
			}
		}
		return -1;
	}
	
	/**
	 * Created during construction, so it runs on the main thread and may touch views and toasts.
	 */
	Handler loginHandler = new Handler() {  
		public void handleMessage(Message msg){
			iResult = msg.getData().getInt("isNetResult");
			// 更新显示窗口
 			if (proDialog != null)
 				proDialog.dismiss();
 			
			// 0 is success, 1 to 3 get a message from getResultToInfo, 4 is a failed send; any
			// other code, such as a 500 status, shows a network error and leaves the screen open.
			if (iResult==0){
				Toast.makeText(SendMessage.this,R.string.message_send_successful,Toast.LENGTH_SHORT).show();
				finish();
			}else if (iResult > 0 && iResult <4 ){
				String title = getResultToInfo(iResult);
				Toast.makeText(SendMessage.this, title,Toast.LENGTH_SHORT).show();
				finish();
			}else if (iResult ==4 ){
				Toast.makeText(SendMessage.this,R.string.message_send_failed,Toast.LENGTH_SHORT).show();
				finish();
			}else
				Toast.makeText(SendMessage.this,R.string.common_net_error,Toast.LENGTH_SHORT).show();
			
		}
	};

	/**
	 * Runs the blocking post off the main thread and always sends exactly one code, even after an
	 * exception.
	 */
	class WebHandler implements Runnable  
	{  
		public void run() {  
		int iReturn;
			try {
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl, map);
				// A 200 reply yields the parsed code, or 4 for an empty body; any other status,
				// such as 404, is passed through unchanged.
				if (httpStatusCode == 200)
				{
					if (callServerResult.length()>0){
						parseResult(callServerResult);
						iReturn=iwebResult;
					}else
						iReturn=4;
				}else
					iReturn=httpStatusCode;
			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()));
				iReturn=4;
			}
			Log.d(toString(), "uplaod");
			Message message=new Message(); 
			Bundle bundle=new Bundle(); 
			bundle.putInt("isNetResult", iReturn); 
			message.setData(bundle); 
			loginHandler.sendMessage(message);
		}
	}
	

}
