/*
 * Lets a user fill in a trip form and publish it to a web service. The form holds a subject, begin
 * and end dates, departure, destination, a participant limit, a remark and a public or private
 * choice. Date pickers, two city-picker activities and a limit-count choice dialog fill the
 * fields. Save validates the input and copies the fields into member strings, then PublishTrip
 * builds the request map and starts a worker thread. The worker posts the map, parses the XML
 * reply for Result and TripID, and sends a numeric code to loginHandler, which runs on the main
 * thread and shows success or a field-specific error.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.valvivo.istrip2.model.Trip;
import com.valvivo.istrip2.util.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * 发布旅程
 */
public class TripWrite extends BaseActivity {
	
	private Button btnAddCity,btnBeginTime,btnEndTime,btnSave,btnReturn,btnLimit,btnSingleCity;
	private EditText editBeginTime,editEndTime;
	private EditText editSubject,editDeparture,editDestination,editLimitCount,editRemark;
	private CheckBox chkPublic,chkPrivacy;

	/**
	 * Seeded with today in SetView and overwritten by each date pick; mMonth is zero-based, as
	 * Calendar and DatePicker give it.
	 */
	private int mYear,mMonth,mDay;
	private String subject,strStart,strEnd,departure,destination,limitCount,remark;
	/**
	 * Request parameters filled by SetParams on the UI thread just before the worker starts; the
	 * worker only reads them, and a repeated save overwrites the same keys.
	 */
	private HashMap<String, String> map=new HashMap<String, String>();
	/**
	 * Outcome code parsed from the reply's Result element by analyzeTrip; the worker returns it to
	 * the handler when the HTTP status is 200.
	 */
	private int iwebResult=0;
	/**
	 * These values serve both as showDialog ids switched on in onCreateDialog and as
	 * startActivityForResult request codes switched on in onActivityResult.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int ADDPLAN_DIALOG_ID=1;
	static final int CITY_FLAG=2;
	static final int SINGLE_CITY_FLAG=3;
	static final int LIMIT_COUNT_FLAG=3;
	private int index =0;
	
	private String tripID="";
	/**
	 * Set by the begin or end button right before showDialog, so the one shared date dialog's
	 * listener knows which field to write.
	 */
	private int timeFlag=0;//0为出发时间，1为结束时间
	private Trip trip=new Trip();
	
	private CompoundButton.OnCheckedChangeListener changListener;
    /**
     * Writes year-month-day with month + 1 and no zero padding, so month index 2 and day 7 end in
     * "-3-7"; this text is what compareStringDate and the server receive.
     */
    private DatePickerDialog.OnDateSetListener dsl = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker dp, int year, int month, int day) {
        	mYear = year;
        	mMonth = month;
        	mDay = day;
       	
        	if(timeFlag==0){
        		editBeginTime.setText(
            			 new StringBuilder().append(mYear).append("-")
                         .append((mMonth + 1)).append("-").append(mDay));
        	}else{
        		editEndTime.setText(
           			 new StringBuilder().append(mYear).append("-")
                        .append((mMonth + 1)).append("-").append(mDay));
        	}
        }
    };

    /**
     * Android calls this only the first time an id is shown and reuses that dialog afterwards, so
     * the date picker starts from mYear/mMonth/mDay as they were at its first opening.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dateDialog=null;
        switch (id) {
        case DATE_DIALOG_ID:
        	dateDialog= new DatePickerDialog(this, dsl,mYear, mMonth, mDay);
            break;
        case ADDPLAN_DIALOG_ID:
        	dateDialog= ConfirmPlanDialog(this);
        	break;
        case LIMIT_COUNT_FLAG:
        	dateDialog=LimitCountDialog(this);
        	break;
        }
        return dateDialog;
    }
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_write_layout);
        // The worker posts to URL + "/" + METHOD_NAME, so both must be set before any save.
        URL = PreferencesUtil.WEBSERVERURL + "TripServ.asmx";
        METHOD_NAME="AddTrip";
        SetView();
    }
   
    
    public void SetView() {
    	
    	btnLimit = (Button) findViewById(R.id.tripwrite_btn_selectcount);
        chkPublic=(CheckBox) findViewById(R.id.tripwrite_opt_public);
        chkPrivacy=(CheckBox) findViewById(R.id.tripwrite_opt_privacy);
        
    	editSubject = (EditText)findViewById(R.id.tripwrite_edit_subject);
    	editDeparture=(EditText)findViewById(R.id.tripwrite_edit_departure);
    	editDestination =(EditText) findViewById(R.id.tripwrite_edit_destinations);
    	editBeginTime=(EditText) findViewById(R.id.tripwrite_edit_begintime);
    	editEndTime=(EditText) findViewById(R.id.tripwrite_edit_endtime);
    	editLimitCount=(EditText)findViewById(R.id.tripwrite_edit_limitcount);
    	editRemark=(EditText) findViewById(R.id.tripplan_edit_remark);
    	
    	btnBeginTime  = (Button)findViewById(R.id.tripwrite_btn_setbegintime);
    	btnEndTime  = (Button)findViewById(R.id.tripwrite_btn_setendtime);
    	btnSave = (Button)findViewById(R.id.tripwrite_btn_save);
    	btnAddCity=(Button) findViewById(R.id.tripwrite_btn_addcity);
    	btnSingleCity=(Button) findViewById(R.id.tripwrite_btn_addcity_departure);
    	// The picked "cityname" comes back through onActivityResult and fills the departure field.
    	btnSingleCity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
            {
				Intent blog_intent = new Intent(TripWrite.this,SingleCityAdd.class);
				startActivityForResult(blog_intent, SINGLE_CITY_FLAG);
            }
		});
    	
    	btnLimit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				showDialog(LIMIT_COUNT_FLAG);
			}
		});
    	
    	btnAddCity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
            {
				Intent blog_intent = new Intent(TripWrite.this,PlanCity.class);
				Bundle bundle = new Bundle();
				// Sends the current destination text as "address"; the returned "cityname"
				// replaces the whole destination field.
				bundle.putString("address", editDestination.getText().toString().trim());
				blog_intent.putExtras(bundle);
				startActivityForResult(blog_intent, CITY_FLAG);
            }
		});
    	btnSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
            {
				subject=editSubject.getText().toString().trim();
				strStart=editBeginTime.getText().toString();
		    	strEnd=editEndTime.getText().toString();
		    	
		    	// The subject is trimmed before this check, so a subject of only spaces is
		    	// rejected; the date strings are taken untrimmed.
		    	if(subject.length()==0){
		    		dialog(getText(R.string.tripwrite_txt_subject_empty).toString());
		    		editSubject.requestFocus();
		    		return;
		    	}
		    	
		    	// When compareStringDate returns false the save stops here, so no request is sent
		    	// and focus moves to the begin date.
		    	if(!EncryptUtil.compareStringDate(strStart,strEnd)){
		    		dialog(getText(R.string.tripwrite_txt_time_error).toString());
		    		editBeginTime.requestFocus();
		    		return;
		    	}
		    	departure=editDeparture.getText().toString().trim();
		    	destination=editDestination.getText().toString().trim();
		    	limitCount=editLimitCount.getText().toString().trim();
		    	remark=editRemark.getText().toString().trim();
		    	
		    	// PublishTrip relies on the member strings assigned just above.
		    	PublishTrip();
            }
		});
 
        // Fills both date fields with today in the same format dsl uses, so they hold an equal
        // pair before any pick.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        editBeginTime.setText(
    			new StringBuilder().append(mYear).append("-")
                 .append((mMonth + 1)).append("-").append(mDay));
        editEndTime.setText(
    			new StringBuilder().append(mYear).append("-")
                 .append((mMonth + 1)).append("-").append(mDay));
 
    	
    	btnBeginTime.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				timeFlag=0;
				showDialog(DATE_DIALOG_ID);
			}
		});
 
    	btnEndTime.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				timeFlag=1;
				showDialog(DATE_DIALOG_ID);
			}
		});
        
    	btnReturn = (Button)findViewById(R.id.tripwrite_btn_return);
    	btnReturn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
            {
    			finish();
            }
		});
    	 // Checking one box unchecks the other, making them exclusive. Unchecking a box changes
    	 // nothing else, so both can end up unchecked. Privacy disables the limit field and sets
    	 // it to "0". Public re-enables it but keeps whatever text it holds. The setChecked(false)
    	 // call re-enters this listener for the other box, where the isChecked guard makes it a
    	 // no-op.
    	 changListener=new CompoundButton.OnCheckedChangeListener() {
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                 switch (buttonView.getId()) {
                 case R.id.tripwrite_opt_public :

                     if (chkPublic.isChecked()) {
                         chkPrivacy.setChecked(false);
                         editLimitCount.setEnabled(true);
                     }
                     break;

                 case R.id.tripwrite_opt_privacy :

                     if (chkPrivacy.isChecked()) {
                         chkPublic.setChecked(false);
                         editLimitCount.setEnabled(false);
                         editLimitCount.setText("0");
                     }
                     break;
                 }
             }
         };

         chkPrivacy.setOnCheckedChangeListener(changListener);
         chkPublic.setOnCheckedChangeListener(changListener);
    }
    
    /**
     * Combines the login ID and password from loginInfo with the form strings saved by the save
     * button; Sharetype is derived from the privacy box at call time.
     */
    private void SetParams() {

    	String strID=loginInfo.getLoginId();
    	String strPassword=loginInfo.getPassword();
    	
        map.put("LoginID",strID);
        map.put("PWD", strPassword);
        
        map.put("Title", subject);
        map.put("Starttime", strStart);
        map.put("Endtime", strEnd);
        map.put("Departure", departure);
        map.put("Destination", destination);
        map.put("Sharetype", GetShareType());
        map.put("Sendtype", sendType);
        map.put("limitCount", limitCount);
        map.put("remark", remark);
    }
    
    /**
     * Extras are read only for RESULT_OK, so a cancelled picker leaves the field unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case CITY_FLAG:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String strResult = bundle.getString("cityname");
				editDestination.setText(strResult);
			}
			break;
		case SINGLE_CITY_FLAG:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String strResult = bundle.getString("cityname");
				editDeparture.setText(strResult);
			}
			break; 
		default:
			break;
		}
    }
    private void PublishTrip(){

		// The progress dialog is indeterminate and cancelable; the handler dismisses it when the
		// worker reports back.
		proDialog = ProgressDialog.show(this,	 
				getText(R.string.common_dialog_network).toString(), 
				getText(R.string.common_dialog_waiting).toString(), 
				true, 
				true); 
		SetParams();
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start(); 
    }
    
    /**
     * index starts at 0, matching the preselected item, and each tap on an item updates it.
     * Confirm copies limit_dialog_item[index] into the limit field. The dialog is reused, so index
     * carries over between openings.
     */
    private Dialog LimitCountDialog(Context context){
    	return new AlertDialog.Builder(context)
		.setTitle(R.string.tripwrite_btn_limitcount)
		.setSingleChoiceItems(R.array.limit_dialog_item, 0, 
		new  DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog,  int whichButton) {
				index = whichButton;
		}})
		.setPositiveButton(R.string.common_dialog_confirm,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String[] limitCount = getResources().getStringArray(R.array.limit_dialog_item);
				String result = limitCount[index ];
				editLimitCount.setText(result);
				return;
		}})
		 .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
		 }})
		 .create(); 

    }
    /**
     * Yes only closes the dialog and keeps this screen; No finishes the activity.
     */
    private Dialog ConfirmPlanDialog(Context context){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(R.string.common_dialog_title);
    	builder.setMessage(getText(R.string.tripwrite_add_sucessful));
    	builder.setPositiveButton(R.string.common_dialog_yes, new DialogInterface.OnClickListener(){
    		 
    		public void onClick(DialogInterface dialog, int which){
    		}
    	});
    	builder.setNegativeButton(R.string.common_dialog_no, new DialogInterface.OnClickListener(){
    		 
    		public void onClick(DialogInterface dialog, int which){
    			finish();
    		}
    	});
    	return builder.create();
    }
    
    private String GetShareType(){
    	// "NoShare" only when privacy is checked; with neither box checked the trip is sent as
    	// "AllShare".
    	return chkPrivacy.isChecked()?"NoShare":"AllShare";
    }
    private String GetShareTypeForLocation(){
    	// Gives the localized label for the same choice GetShareType encodes.
    	return chkPrivacy.isChecked()?
    			getText(R.string.travelwrite_privacy).toString():getText(R.string.travelwrite_public).toString();
    }
    class LoginFailureHandler implements Runnable 
	{ 
		/**
		 * Derives one outcome code. A non-200 status is passed through as is, a non-empty body
		 * yields the parsed Result, and an empty body or any exception yields -1. For example,
		 * status 500 matches no handler case and shows the network error toast.
		 */
		public void run(){
			 int iReturn;
			 try {						
				String strUrl=URL+"/"+METHOD_NAME;
				httpPostServer(strUrl,map);
				
				if(httpStatusCode!=200){
					iReturn=httpStatusCode;
				}else if(callServerResult.length()>0){
					parseTrip(callServerResult);
					iReturn=iwebResult;
				}else {
					iReturn=-1;
				}
			} catch (Exception ex) {
				Log.e(toString(), String.valueOf(ex.getMessage()), ex);
                iReturn=-1;
			}
			Log.d(toString(), "uplaod");
			// The code goes through a Message to loginHandler so that toasts, focus changes and
			// finish run on the main thread.
			Message message = new Message(); 
			Bundle bundle = new Bundle(); 
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle); 
			loginHandler.sendMessage(message); 
		} 
	} 
	
	public void parseTrip(String msg) throws XmlPullParserException, IOException{
		// The reply is decoded with the platform default charset by getBytes and then read as
		// UTF-8 by the parser.
		InputStream is = new ByteArrayInputStream(msg.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		// Every LstAddTrip start tag is handed to analyzeTrip; its return value is ignored, and
		// the outer loop keeps scanning after the element ends.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstAddTrip")) {
				analyzeTrip(xmlPullParser);
			}
		}
	}
	
	/**
	 * Returns 0 at the LstAddTrip end tag and -1 if the document ends first. For Result and TripID
	 * it steps once to read the text that follows. An empty or non-numeric Result makes parseInt
	 * throw, which run turns into -1.
	 */
	private int analyzeTrip(XmlPullParser parser) throws XmlPullParserException,
	IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					
					iwebResult=Integer.parseInt(parser.getText());
					
				}else if (parser.getName().equals("TripID")) {
					parser.next();
					tripID=parser.getText();
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstAddTrip")) {
				return 0;
			}
		}
		return -1;
	}
	
	//android客户端是通过Handler来异步处理网络代码的： 
	Handler loginHandler = new Handler()
	{ 
	 // Code 0 shows success and finishes. Codes 1 to 3 use getResultToInfo's text. Code 4 points
	 // to the begin date, 6 and 11 to the limit count, and 7 to the subject. Anything else,
	 // including -1, 5 and HTTP statuses, shows the network error.
	 public void handleMessage (Message msg) 
	 {   
		 iResult  = msg.getData().getInt("isNetResult");
		 if(proDialog!=null){
			 proDialog.dismiss();
		 }
		 
		 if(iResult==0){
			 Toast.makeText(TripWrite.this, R.string.tripwrite_add_sucessful, Toast.LENGTH_LONG).show();
			 finish();
		 }else if(iResult >0 && iResult<4){
			 String title=getResultToInfo(iResult);
			 Toast.makeText(TripWrite.this, title, Toast.LENGTH_SHORT).show();
		 }else if(iResult==4){
			 Toast.makeText(TripWrite.this, R.string.tripwrite_add_date_error, Toast.LENGTH_SHORT).show();
			 editBeginTime.requestFocus(); 
		 }else if(iResult==6){
			 Toast.makeText(TripWrite.this, R.string.tripwrite_add_limitcount_error, Toast.LENGTH_SHORT).show();
			 editLimitCount.requestFocus(); 
		 }else if(iResult==7){
			 Toast.makeText(TripWrite.this, R.string.tripwrite_add_name_error, Toast.LENGTH_SHORT).show();
			 editSubject.requestFocus(); 
		 }else if(iResult==11){
			 Toast.makeText(TripWrite.this, R.string.tripwrite_add_limitcount_error, Toast.LENGTH_SHORT).show();
			 editLimitCount.requestFocus(); 
		 }else{
			 Toast.makeText(TripWrite.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
		 } 
	 } 
	};
}
