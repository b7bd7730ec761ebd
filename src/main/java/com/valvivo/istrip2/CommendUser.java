/*
 * Shows a grid of recommended users passed in through the launching intent, lets the user tick
 * some or all of them, and follows the ticked ones through a background HTTP post. The next button
 * joins the checked user IDs into a comma-separated string, stores it with the login credentials
 * in mapInvite, and starts inviteFriendHandler on a new thread. That thread posts to the
 * AttentionRecommend service, parses the XML Result value into inVite and sends a code to
 * loginHandler, which closes the progress dialog and moves on to MainActivity. bindData must run
 * before either button is used, since both read adapter and data.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.valvivo.istrip2.adapter.CommendUserAdapter;
import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.model.UserSerializable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 推荐用户列表，关注选中的用户
 */
public class CommendUser extends BaseActivity{
	private CommendUserAdapter adapter;
	private ArrayList<AccountInfo> data;
	
	private GridView grid;
	private Button btnAll;
	private Button btnNext;
	
	/**
	 * Last Result value parsed from the server reply; loginHandler treats 0 as success. It keeps
	 * its value from one request to the next.
	 */
	private int inVite = 0;
	private String attendOID = "";	
	private HashMap<String, String> mapInvite = new HashMap<String, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commend_user_layout);
        setView();
        bindData();
        
    }
	 /**
	  * Returns false for every key and never calls the superclass, so the base class's onKeyDown
	  * handling is skipped.
	  */
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 { 
		 return false;
	 }
	public void setView(){
		grid = (GridView)findViewById(R.id.commenduser_gride);
		btnAll = (Button)findViewById(R.id.commenduser_btn_all);
		btnNext = (Button)findViewById(R.id.commenduser_btn_next);
		
		btnAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks each position as checked; the status list is indexed by the same positions
				// as data.
				List<Boolean> map = adapter.getCheckBoxesStatus();
				for (int i = 0; i < data.size(); i++) {
					map.set(i, true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<Boolean> map = adapter.getCheckBoxesStatus();
				attendOID="";
				// Example: checked users with IDs 12 and 40 give "12,40"; the length check keeps a
				// leading comma off the first ID.
				for (int i = 0; i < data.size(); i++) {
					AccountInfo user = data.get(i);
					boolean flag = map.get(i);
					if(flag){
						if(attendOID.length()==0){
							attendOID += String.valueOf(user.getUserId()) ;	
						}else{
							attendOID += "," + String.valueOf(user.getUserId()) ;	
						}
					}
				}
				
				// With nothing checked, no request is made and the screen goes straight to
				// MainActivity.
				if(attendOID.length()>0 ){
					proDialog = ProgressDialog.show(CommendUser.this,
							getText(R.string.common_dialog_network).toString(),
							getText(R.string.common_dialog_waiting).toString(), true,
							true);
					SetAttetionParams();
				    inviteFriendHandler inviteHandler = new inviteFriendHandler();  
				    Thread inviteThread = new Thread(inviteHandler);   
				    inviteThread.start();						
				}else{
					Intent intent = new Intent(CommendUser.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
	}
	/**
	 * Flips commendFlag: 1 becomes 0, and any other value becomes 1.
	 */
	public void setFlag(int position){
		int flag = data.get(position).getCommendFlag();
		if(flag==1){
			data.get(position).setCommendFlag(0);
		}else{
			data.get(position).setCommendFlag(1);
		}
		
	}
	public void bindData(){
		Intent intent = getIntent();
		Bundle bundle=intent.getExtras();
		
		// data and adapter stay null unless the intent carries the userlist extra.
		if(bundle.containsKey("userlist")){
			 UserSerializable listData = (UserSerializable)bundle.getSerializable("userlist");
			 data = listData.getListUser();
			adapter = new CommendUserAdapter(CommendUser.this, data, grid);

			grid.setAdapter(adapter);
		}		

	}

	
	private void SetAttetionParams() {
		mapInvite.put("LoginID", loginInfo.getLoginId());
		mapInvite.put("PWD", loginInfo.getPassword());
		mapInvite.put("UserIDs", attendOID);
	}	

	// background request that follows the selected users
    class inviteFriendHandler implements Runnable {    
        public void run() {                
            // 1 is the failure default: it stays when the reply body is empty or an exception is
            // thrown, including one from a non-numeric Result.
            int iReturn = 1;
            try {  
            	METHOD_NAME = "AttentionRecommend";
            	
        		String strUrl = PreferencesUtil.WEBSERVERURL + "CommonServ.asmx";
        		strUrl+= "/" + METHOD_NAME;
        		
        		httpPostServer(strUrl, mapInvite);
        		if(httpStatusCode==HttpURLConnection.HTTP_OK){
        			if (callServerResult.length() > 0) {
        				parseInviteFriend(callServerResult);
        				iReturn = inVite;
        			}
        		}else{
        			// A non-OK status, such as 500, is passed on as the result code, which
        			// loginHandler treats as failure.
        			iReturn = httpStatusCode;
        		}
            } catch (Exception e) { 
            	Log.e(this.toString(), String.valueOf(e.getMessage())); 
            } 
            
            Log.d(this.toString(), "uplaod");         

            // The result goes back through loginHandler so that closing the dialog and starting
            // MainActivity run on the thread that owns the handler, not on the worker thread.
            Message message = new Message(); 
            Bundle data = new Bundle();
            data.putInt("isInviteResult", iReturn);
            message.setData(data);
            loginHandler.sendMessage(message); 
        } 
    } 
	
    Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
        	if (proDialog != null) {
    			proDialog.dismiss();
    		}
            if (msg.getData().containsKey("isInviteResult")) {
                int iResult = msg.getData().getInt("isInviteResult"); 
                // Any nonzero code shows a failure toast, but navigation to MainActivity happens
                // either way.
                if(iResult!=0){
                    String title = getText(
            				R.string.common_op_failed).toString();
            		Toast.makeText(CommendUser.this, title, Toast.LENGTH_SHORT).show();                	
                }
                Intent intent = new Intent(CommendUser.this, MainActivity.class);
				startActivity(intent);
				finish();
            }
        
		}

    };		
	public void parseInviteFriend(String strXml) throws XmlPullParserException,
			IOException {
		InputStream xml = new ByteArrayInputStream(strXml.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(xml, "UTF-8");

		// Each LstResult start tag hands parsing to analyzeInviteFriend, which consumes events up
		// to its closing tag.
		while (xpp.next() != XmlPullParser.END_DOCUMENT) {
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				if (xpp.getName().equals("LstResult")) {
					analyzeInviteFriend(xpp);
				}
			}
		}

	}
	// returns 0 when the closing LstResult tag is reached, -1 at end of document
	private int analyzeInviteFriend(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		while (xpp.next() != XmlPullParser.END_DOCUMENT) {
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				if (xpp.getName().equals("Result")) {
					// Steps onto the text event inside Result; if LstResult holds several Result
					// tags, the last one wins.
					xpp.next();
					inVite = Integer.parseInt(xpp.getText());

				}
			} else if (xpp.getEventType() == XmlPullParser.END_TAG) {
				if (xpp.getName().equals("LstResult")) {
					return 0;
				}
			}
		}
		return -1;
	}	    
}
