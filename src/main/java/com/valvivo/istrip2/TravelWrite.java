/*
 * Lets a user write a trip post, attach a photo, pick a trip and a share type, and send it all to
 * a web service. onCreate wires the views, starts location updates and opens the image menu. The
 * first location fix is reverse-geocoded on a worker thread that fills the address field through
 * loginHandler. The camera or album result is scaled down and written to imagFile. On send,
 * PublishTravel fills sendmap with the text, coordinates, city, share type and the photo as
 * Base64, then a second worker posts it. Its XML reply is parsed into iwebResult, and loginHandler
 * shows the outcome and closes the screen.
 */
package com.valvivo.istrip2;

import android.app.AlertDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teldetix.interfaces.TextUtil;
import com.teldetix.interfaces.TripSite;
import com.valvivo.istrip2.adapter.FaceAdapter;
import com.valvivo.istrip2.model.AccountInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TravelWrite extends BaseActivity {
	private Button btnTrip, btnReturn, btnTravel, btnPhoto;
	private CheckBox chkPublic, chkPrivacy, chkWeiBo;
	private AccountInfo browseUser;

	private EditText editContent, editTrip, editAddress;
	private ImageView imgWeibo;
	private ImageView imgviewPhoto;
	private LinearLayout linImage;
	private GridView faceGrid;
	private ImageButton imgFace;

	/**
	 * Set from the latest location fix and sent as mapx and mapy; both stay 0.0 if no fix arrives
	 * before sending.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Filled as a side effect of examineJSONString or getAddressByLocation, so it may still be
	 * null when SetParams copies it into sendmap.
	 */
	private String cityName;
	private String subCityName = "";
	private String tripID;
	private String tripName;
	private LocationManager locationManager;
	private Location loc;
	/**
	 * Guard against sending twice: PublishTravel sets it to 1 and only loginHandler sets it back
	 * to 0 when a result arrives.
	 */
	private int uploadFlag = 0;
	/**
	 * Result code taken from the server's XML by analyzeResult; LoginFailureHandler uses it when
	 * it is non-zero.
	 */
	private int iwebResult = 0;
	/**
	 * True once a camera or album result came back OK, which tells GetImageBase64 and the share
	 * intent that imagFile should be used.
	 */
	private boolean hasImage = false;
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Request fields for the upload, filled on the UI thread by SetParams before the worker thread
	 * reads them.
	 */
	private HashMap<String, String> sendmap = new HashMap<String, String>();
	private static final int RESULT_CAPTURE_IMAGE = 1;
	private static final int REQUEST_ALBUM_IMAGE = 2;
	private static final int RESULT_CHOOSE_TRIP = 3;
	/**
	 * Replaced in onCreate by hasImageCaptureBug(); true makes the camera write its full-size
	 * output to imageFileTemp, false makes onActivityResult use the thumbnail in the result
	 * extras.
	 */
	private boolean hasPhotoImg = true;
	private static final String fileName = "ISTRIP.jpg";
	private static final String FileTemp = "ISTRIPTEMP.jpg";
	/**
	 * Working folder on external storage for photos: imageFileTemp receives the raw camera output
	 * and imagFile holds the scaled JPEG that is shown and uploaded.
	 */
	private static final String strImgPath = Environment.getExternalStorageDirectory().toString() + "/ISTRIPTEMP/";
	private static final String imageFileTemp = strImgPath + FileTemp;
	private static final String imagFile = strImgPath + fileName;
    @Override
    public void onCreate(Bundle savedInstanceState) {	    	
    	super.onCreate(savedInstanceState);
    	// The order matters: the views must exist before initAddress, because a fix can write into
    	// editAddress. hasPhotoImg must also be set before displayMenu, since the camera choice
    	// reads it.
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.travel_write_layout);
        SetView();
        initAddress();         
        this.hasPhotoImg = hasImageCaptureBug(); 
        displayMenu();
    }
    
    
    @Override
	public void onDestroy() {
		// Stops both provider registrations so no fix is delivered after the activity is gone.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}
    
    
    /**
     * Registers the shared locationListener with both the GPS and the network provider when either
     * one is enabled. bestProvider is computed from the criteria but only logged; the two requests
     * fix their own intervals of 5000 ms and 6000 ms with a minimum distance of 0.
     */
    public void initAddress(){
    	locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            //调用Criteria类设置Provider的选择条件
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(true);
            criteria.setBearingRequired(true);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            //通过locationManager获取最佳Provider，返回值是字符串类型
            String bestProvider = locationManager.getBestProvider(criteria, true);
            Log.d("iPTT","BestProvider="+bestProvider);
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 5000, 0.0f, locationListener);
            locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 6000, 0.0f, locationListener);
        }
    }
    
    /**
     * Null from onProviderDisabled is ignored by updateWithNewLocation, so only real fixes have an
     * effect.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateWithNewLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            updateWithNewLocation(null);
        }

        @Override
        public void onProviderEnabled(String provider) { 
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {           
        }
    };
    
    /**
     * Takes the first non-null fix, stores its coordinates and starts the geocoding thread. It
     * then unregisters the listener, so later fixes from either provider do not trigger more
     * lookups.
     */
    private void updateWithNewLocation(Location location) {
		if(location != null){
			loc = location;
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			Thread loginThread = new Thread( new getAddressHandler());
			loginThread.start();
			locationManager.removeUpdates(locationListener);
		}
    }
    
    
	/**
	 * Runs on the thread that built the activity, so the workers never touch views. Two kinds of
	 * message arrive here: an upload result under "isNetResult" and a geocoded address under
	 * "address".
	 */
	Handler loginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.getData().containsKey("isNetResult")){
				// Reset before anything else so a failed send can be retried. Code 0 means success
				// and closes the screen. Codes 1 to 3 show travelwrite_error and close it. Any
				// other code, such as an HTTP status like 500 or the 4 used for exceptions, shows
				// a network error and keeps the screen open.
				uploadFlag = 0;
				int iNResult = msg.getData().getInt("isNetResult");
				if(proDialog != null)
					proDialog.dismiss();
				if(iNResult == 0){
					Toast.makeText(TravelWrite.this, R.string.travelwrite_sucessful, Toast.LENGTH_SHORT).show();
					finish();
				}else if(iNResult == 1 || iNResult == 2 || iNResult == 3 ){
					Toast.makeText(TravelWrite.this, R.string.travelwrite_error, Toast.LENGTH_SHORT).show();
					finish();
				}
				else
					Toast.makeText(TravelWrite.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
			}
		
			if(msg.getData().containsKey("address")){
				String strAddress = msg.getData().getString("address");
				// An empty string means the lookup failed, so the text the user may have typed is
				// kept.
				if(strAddress != null && strAddress.length()>0)
					editAddress.setText(strAddress);
			}
		}
	};
	 
	/**
	 * Worker that geocodes the stored coordinates over HTTP. It posts a message even on failure,
	 * and then the address is empty.
	 */
	class getAddressHandler implements Runnable{
		public void run() {
			String strAddress = "";
			try{				
				// Latitude is shifted down by 0.001849 and longitude up by 0.004646 before the
				// lookup; getAddressByLocation applies the same shift.
				strAddress = httpClientConn(String.valueOf(latitude - 0.001849),String.valueOf(longitude + 0.004646));
			}catch(Exception ex){
				Log.e(this.toString(),String.valueOf(ex.getMessage()));
			}
			
			Message message   = new Message();
			Bundle bundle = new   Bundle();
			bundle.putString("address",strAddress);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
	
	/**
	 * Worker that performs the upload and reduces the outcome to one result code for loginHandler.
	 */
	class LoginFailureHandler implements Runnable{
		public void run() {
			int iReturn = 0;
			try{
				// URL and METHOD_NAME are inherited fields and are overwritten here.
				// httpPostServer is expected to leave httpStatusCode and callServerResult set for
				// the checks below.
				URL = PreferencesUtil.WEBSERVERURL + "TravelServ.asmx";
				METHOD_NAME = "TravelInsert";
				String strUrl = URL + "/" + METHOD_NAME;
				httpPostServer(strUrl,sendmap);

				// An interrupted thread returns without posting any result, so loginHandler is not
				// called for that attempt.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				
				// A non-200 status is passed on as the code itself, for example 404. A 200 with an
				// empty body becomes 4, and a 200 with a body uses the non-zero iwebResult parsed
				// from it.
				if(httpStatusCode != 200)
					iReturn = httpStatusCode;
				else{
					if(callServerResult.length() > 0)
						parseResult(callServerResult);
					else
						iReturn = 4;
					
					if(iwebResult != 0 )
						iReturn = iwebResult;
				}
			}catch(Exception ex){
				Log.e(toString(),String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
			
			Log.d(toString(), "uplaod");
			Message message   = new Message();
			Bundle bundle = new   Bundle();
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}
	
	/**
	 * Builds the geocoder URL from PreferencesUtil.GEOCODERURL as base +
	 * "x,y&sensor=true&language=zh-CN". It uses a 20 s connect timeout and a 30 s read timeout,
	 * and any failure leaves the result as the empty string. The connection manager is shut down
	 * in finally, so each call's client is released even after an error.
	 */
	protected String httpClientConn(String x, String y) {
		String SERVER_URL = PreferencesUtil.GEOCODERURL;
		String strAddress = "";
		SERVER_URL = SERVER_URL + x + "," + y;
		SERVER_URL = SERVER_URL + "&sensor=true";
		SERVER_URL = SERVER_URL + "&language=zh-CN";
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(SERVER_URL);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			String content = httpclient.execute(httpget, responseHandler);
			strAddress = examineJSONString(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return strAddress;
	}
	
	/**
	 * Expects a JSON object whose "status" is "OK". It returns formatted_address of the first
	 * entry in "results", and any other status or parse error gives "".
	 */
	public String examineJSONString(String jsontext) {
		String strAddress = "";
		try {
			JSONObject post = new JSONObject(jsontext);
			String returnStatus = post.getString("status");
			if (returnStatus.equals("OK")) {
				JSONArray jsonAray = post.getJSONArray("results");
				JSONObject jsonResult = jsonAray.getJSONObject(0);
				strAddress = jsonResult.getString("formatted_address");
				JSONArray jsonAddress = jsonResult.getJSONArray("address_components");
				// cityName comes from the component three places from the end. With 6 components
				// that is index 3; with fewer than 3 the index is negative and cityName keeps its
				// old value.
				int article = jsonAddress.length()-3;
				if (article >= 0) {
					JSONObject addressDetial = jsonAddress.getJSONObject(article);
					cityName = addressDetial.getString("short_name");
				}
			}
		}catch (Exception e) {
			Log.e("locatin error", String.valueOf(e.getMessage()));
			strAddress = "";
		}		
		return strAddress;
	}
  	
    
    /**
     * Shown once at start-up and again from btnPhoto; the third entry has no branch in
     * imageChooseItem, so picking it only closes the dialog.
     */
    public void displayMenu(){
		CharSequence[] items={
			getText(R.string.travelwrite_dialog_photo).toString(),
			getText(R.string.travelwrite_dialog_album).toString(),
			getText(R.string.travelwrite_dialog_cancel).toString()
		};
		
		imageChooseItem(items);
	}
    
    /**
     * Item 0 starts the camera and item 1 opens the content picker. Both report back through
     * onActivityResult with RESULT_CAPTURE_IMAGE or REQUEST_ALBUM_IMAGE.
     */
    public void imageChooseItem(CharSequence[] items){
    	String title = getText(R.string.travelwrite_dialog_title_image).toString();
		AlertDialog imageDialog = new AlertDialog.Builder(TravelWrite.this)
		.setTitle(title)
		.setItems(items,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int item){
				if(item == 0)
				{
					try{
						cameraMethod();//启动摄像
					}catch(Exception e){
						dialog(e.getMessage());
					}  	  		
				}else if(item == 1)
				{
					try{
					   	  Intent intent = new Intent();
					   	  intent.setType("image/*");//选择图片
					   	  intent.setAction(Intent.ACTION_GET_CONTENT);
					   	  startActivityForResult(intent, REQUEST_ALBUM_IMAGE);
			          }catch(Exception e){
						e.printStackTrace();
						Toast.makeText(TravelWrite.this,"请选择正确的文件格式", Toast.LENGTH_SHORT).show();
			          }  
				}
			}
		}).create();
		imageDialog.show();
    }
    
    /**
     * Uses the platform Geocoder instead of the HTTP lookup and asks for up to 5 results at the
     * shifted coordinates. It also overwrites latitude and longitude with the given fix.
     */
    public String getAddressByLocation(Location location) {
		String placename = "";
		if(location!= null){
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			latitude = lat;
			longitude = lng;
			Geocoder gc = new Geocoder(TravelWrite.this,java.util.Locale.getDefault());
			List<Address> places = null;
			try{
				//偏移量
				places  = gc.getFromLocation(location.getLatitude()-0.001849 ,location.getLongitude()+0.004646,5);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(places!=null && places.size()>0){
				placename=places.get(0).getAddressLine(0)+", " +System.getProperty("line.separator")+places.get(0).getAddressLine(1)
				+", " +places.get(0).getAddressLine(2);

				cityName = places.get(0).getAdminArea();
				// subCityName is only set when there are at least three results, and it is taken
				// from the third one.
				Address subAddress = places.size() > 2 ? places.get(2) : null;
				if(subAddress != null)
					subCityName = subAddress.getFeatureName();
			}
		}
		return placename;
	}
    
	
    /**
     * Binds views and listeners. The starting trip name and tripID come from the inherited
     * loginInfo, and onActivityResult and onRestart refresh them later.
     */
    public void SetView(){
   		chkPublic = (CheckBox)this.findViewById(R.id.travelwrite_opt_public);
		chkPrivacy = (CheckBox)this.findViewById(R.id.travelwrite_opt_privacy);
		
		chkWeiBo = (CheckBox)this.findViewById(R.id.travelwrite_opt_public_weibo);
    	editAddress = (EditText)this.findViewById(R.id.travelwrite_edit_location);
    	editContent = (EditText)this.findViewById(R.id.travelwrite_edit_Content);
    	imgviewPhoto = (ImageView)this.findViewById(R.id.travelwrite_imgPhotoView);
    	imgWeibo = (ImageView)this.findViewById(R.id.travelwrite_img_logo_weibo);
    	imgWeibo.setImageDrawable(getResources().getDrawable(R.drawable.weibo_logo));
    	imgFace = (ImageButton)this.findViewById(R.id.travelwrite_img_face);
    	faceGrid = (GridView)this.findViewById(R.id.travelwrite_faceGrid);
    	linImage = (LinearLayout)this.findViewById(R.id.travelwrite_linImage);
    	editContent.requestFocus();
    	
    	editTrip = (EditText)this.findViewById(R.id.travelwrite_edit_trip);
 		editTrip.setText(loginInfo.getTripName());
		tripID = loginInfo.getTripOid();
    	
    	btnTrip = (Button)this.findViewById(R.id.travelwrite_btn_trip);
    	btnTrip.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TravelWrite.this, ChooseTrip.class);
		    	startActivityForResult(intent, RESULT_CHOOSE_TRIP);
			}
		});
    	btnReturn = (Button)this.findViewById(R.id.travelwrite_btn_return);
       	btnReturn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
       	
	   	btnPhoto = (Button)this.findViewById(R.id.travelwrite_btn_Photo);
       	btnPhoto.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {	
				displayMenu();
			}
		});
       	
	   	btnTravel = (Button)this.findViewById(R.id.travelwrite_btn_send);
	   	btnTravel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Sending needs non-blank text and one checked share box. Either failure shows a
				// dialog instead of starting the upload.
				String travelContent = editContent.getText().toString().trim();
				if(travelContent.length() == 0)
				{
					dialog(getText(R.string.travelwrite_content_noempty).toString());
					editContent.requestFocus();
				}else if(  !(chkPublic.isChecked() || chkPrivacy.isChecked())  )
				{	
					dialog(getText(R.string.travelwrite_content_nosharetype).toString());
				}
				else
				{
					PublishTravel();
				}
			}
		});

	   	// Keeps the two share boxes exclusive: checking one unchecks the other. Both can still be
	   	// unchecked, which the send button rejects.
	   	changListener = new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.travelwrite_opt_public:
					if(chkPublic.isChecked())
						chkPrivacy.setChecked(false);
					break;
				case R.id.travelwrite_opt_privacy:
					if(chkPrivacy.isChecked())
						chkPublic.setChecked(false);
					break;
				default:
					break;
				}
			}};

	   	chkPrivacy.setOnCheckedChangeListener(changListener);
		chkPublic.setOnCheckedChangeListener(changListener);
		
		imgFace.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showFace();
			}
		});
		
		faceGrid.setOnItemClickListener(itemClickListener);
    }
    
	/**
	 * Appends the face picked from the grid to the text, using whatever TextUtil.formatImage
	 * returns for that name. Positions past the end of TripSite.faceNames are ignored.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(position < TripSite.faceNames.length)
			{
				editContent.append(TextUtil.formatImage(TripSite.faceNames[position], TravelWrite.this));
			}
		}
	};
    
	private CompoundButton.OnCheckedChangeListener changListener;
	
    /**
     * Hides the soft keyboard, then swaps the photo panel for the face grid. The adapter is
     * created only on first use and reused after that.
     */
    private void showFace(){    	
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		
    	faceGrid.setVisibility(View.VISIBLE);
    	linImage.setVisibility(View.GONE);
    	
    	if(faceGrid.getAdapter() == null)
			faceGrid.setAdapter(new FaceAdapter(this));
    }
    
    
    @SuppressWarnings("static-access")
	private String GetShareType(){
    	//AllShare, NoShare Default: AllShare
    	String shareType = "AllShare";
    	if(chkPrivacy.isChecked())
    		shareType = "NoShare";

    	return shareType;
    }
    
    /**
     * Fills sendmap, which the upload worker reads. Because put replaces earlier values, a retry
     * sends the current text, image and location.
     */
    private void SetParams() { 
    	sendmap.put("LoginID", loginInfo.getLoginId());
    	sendmap.put("PWD", loginInfo.getPassword());
    	sendmap.put("content", editContent.getText().toString());
    	sendmap.put("mapx", String.valueOf(latitude));
    	sendmap.put("mapy", String.valueOf(longitude));
    	sendmap.put("city", cityName);
    	sendmap.put("sendtype", sendType);
    	sendmap.put("sharetype", GetShareType());
    	String address = editAddress.getText().toString();
    	if(address.length()>0) {
    		// Removes every comma, so "Main St, Town" is sent as "Main St Town".
    		address = address.replace(",", "");
    	}
    	sendmap.put("address", address);
    	sendmap.put("tripID", tripID);
    	sendmap.put("imgbase64", GetImageBase64());
   	}
    
    /**
     * Reads all of imagFile into memory and Base64-encodes it. The result is "" when no image was
     * chosen or the read failed, so the post still goes out without a photo.
     */
    private String GetImageBase64() {
    	String base64string = "";
    	if(hasImage) {
    		try {
    			FileInputStream fis = new FileInputStream(imagFile);
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			
    		    byte [] buffer = new byte[8192];
    		    int count;
    		    while ((count = fis.read(buffer)) >= 0) {  
    		    	baos.write(buffer, 0, count);  
    		    }  
    		    base64string= new String(Base64.encodeBase64(baos.toByteArray()));
    			fis.close();
    		} catch(Exception e) {
    			Log.e("photoread", String.valueOf(e.getMessage()));
    		}
    	}
    	return base64string;
    }
      
    /**
     * Only one upload runs at a time: a second tap while uploadFlag is 1 just shows a dialog. The
     * progress dialog is indeterminate and can be cancelled.
     */
    private void PublishTravel() {
 		if(uploadFlag == 0){
			uploadFlag = 1;
			proDialog = ProgressDialog.show(TravelWrite.this, getText(R.string.common_dialog_network).toString(), getText(R.string.common_dialog_waiting).toString(), true, true);
			Thread loginThread = new Thread( new LoginFailureHandler());
			// When chkWeiBo is checked, a share chooser is opened with the text and, if present,
			// the saved photo. The server upload still starts afterwards.
			if(chkWeiBo.isChecked()){
				
				Intent intent = new Intent("android.intent.action.SEND");
				if(hasImage)
					intent.setType("image/jpeg");
				else
					intent.setType("text/plain");				
				String title = getText(R.string.common_share_web_title).toString();
				String dialogTitle = getText(R.string.common_share_web_title).toString(); 
				intent.putExtra("android.intent.extra.SUBJECT", dialogTitle);
				intent.putExtra("android.intent.extra.TEXT", editContent.getText().toString() + " " +  title );
				if(hasImage)
					intent.putExtra("android.intent.extra.STREAM", Uri.parse("file:///sdcard/ISTRIPTEMP/ISTRIP.jpg"));
				intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity( Intent.createChooser(intent, "title"));
			}
			
			// SetParams must run before start() so the worker sees a filled sendmap.
			SetParams(); 
			loginThread.start();
		}else{
			String title = getText(R.string.travelwrite_is_refain).toString();
			dialog(title);
		}
    }
    
	/**
	 * Returns true unless Build.MANUFACTURER matches one fixed name or the check throws. Its
	 * result decides how the camera hands back the photo.
	 */
	public boolean hasImageCaptureBug() {
		boolean result = true;
		try {
			if(Build.MANUFACTURER.toString().contains("Sony Ericsson")) {
				result = false;
			}
		} catch (Exception e) {
			dialog( e.getMessage());
			result = false;
		}
		return result;
	}
  	
    /**
     * Creates the photo folder before the camera writes into it. When hasPhotoImg is false,
     * EXTRA_OUTPUT is not set and the camera returns only a small bitmap in the result. Exceptions
     * go back to imageChooseItem, which shows them in a dialog.
     */
    private void cameraMethod() throws Exception {
    	try{
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	 
			
			File out = new File(strImgPath);
            if(!out.exists()){
                out.mkdirs();
            }

            if(this.hasPhotoImg)
            {
				File file = new File(strImgPath, FileTemp);
            	Uri uri = Uri.fromFile(file);
            	imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri );
            	imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); 
            }
             
            startActivityForResult(imageCaptureIntent, RESULT_CAPTURE_IMAGE);   	
		}catch(Exception e){
			throw e;
		}
    }
  
	private void SetPhotoImage()
	{
		if(hasImage){
			Bitmap bm = BitmapFactory.decodeFile(imagFile);
			imgviewPhoto.setImageBitmap(bm); 
		}
	}
	
	/**
	 * The parameter hides the static fileName field, so the file written is the path passed in.
	 * The bitmap is stored as JPEG at quality 85.
	 */
	private void SaveBitmap(Bitmap bit, String fileName){
		File out = new File(strImgPath);
        if(!out.exists()){
            out.mkdirs();
        }
	
		Bitmap b = bit;
		
		try 
		{ 

			FileOutputStream fos = new FileOutputStream(fileName); 
			if (fos != null) 
			{ 
			b.compress(Bitmap.CompressFormat.JPEG, 85, fos); 
			fos.close(); 
			} 
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code set in imageChooseItem, cameraMethod and btnTrip is handled here.
		switch(requestCode){
		// resultCode is not checked: initData runs, and the trip is then read again from loginInfo
		// even if the picker was cancelled.
		case RESULT_CHOOSE_TRIP:
				initData();
				tripID = loginInfo.getTripOid();
				editTrip.setText(loginInfo.getTripName());
			break;	
		case RESULT_CAPTURE_IMAGE:	
			// The photo panel replaces the face grid even when the capture was cancelled.
			faceGrid.setVisibility(View.GONE);
			linImage.setVisibility(View.VISIBLE);
			if(resultCode == RESULT_OK){
				try{
					hasImage = true;
					if(!this.hasPhotoImg) {
						 // Thumbnail path: the bitmap from the "data" extra is written to imagFile
						 // as a JPEG at quality 100, replacing any older file.
						 Bundle extras = data.getExtras();
			             Bitmap photoCaptured = (Bitmap) extras.get("data");
			             imgviewPhoto.setImageBitmap(photoCaptured);
			             ByteArrayOutputStream baos = new ByteArrayOutputStream();
			             photoCaptured.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			             byte[] photoBytes = baos.toByteArray();
			             File aFile = new File(imagFile);
			             if(aFile.exists()){
			            	 aFile.delete();
			             }
			             aFile.createNewFile();
			             
			             FileOutputStream fos = new FileOutputStream(aFile);
			             fos.write(photoBytes);
			             fos.close();
					} else{
						// Full-size path: the raw capture is decoded once to read its size. The
						// largest bound it exceeds sets inSampleSize. For example, 2500x1800
						// passes 900 and 2000 but not 3000, giving 4, so the second decode is
						// about 625x450. The result is saved to imagFile.
						Bitmap bitmap = BitmapFactory.decodeFile(TravelWrite.imageFileTemp);
						
		            		
						BitmapFactory.Options opts = new BitmapFactory.Options();                                                    
						opts.inSampleSize = 1;                          

						if(bitmap.getWidth() > 900 || bitmap.getHeight() > 900){
							opts.inSampleSize = 2;
				     	}
						if(bitmap.getWidth() > 2000 || bitmap.getHeight() > 2000){
							opts.inSampleSize = 4;
				     	}	
						if(bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000){
							opts.inSampleSize = 6;
				     	}
						if(bitmap.getWidth() > 4000 || bitmap.getHeight() > 4000){
							opts.inSampleSize = 8;
				     	}					
						Bitmap bm = null;  
						bm = BitmapFactory.decodeFile(TravelWrite.imageFileTemp,opts); 
			            imgviewPhoto.setImageBitmap(bm); 
			            SaveBitmap(bm, TravelWrite.imagFile);
			            bitmap.recycle();
					}
				}catch(Exception e){
					dialog(e.getMessage());
				}
			}
			break;
		case REQUEST_ALBUM_IMAGE:		
			faceGrid.setVisibility(View.GONE);
			linImage.setVisibility(View.VISIBLE);
	          if(resultCode == RESULT_OK){
	        	  hasImage = true;
	        	  // The picked image is opened twice: first to read its size, then to decode it
	        	  // with the same size steps used for the camera.
	        	  Uri uri = data.getData();
		          ContentResolver cr = this.getContentResolver();
		          try {		        	  

			          	InputStream in = cr.openInputStream(uri);
			          	Bitmap bitmap;
			          	try {
			          		bitmap = BitmapFactory.decodeStream(in);
			          	} finally {
			          		in.close();
			          	}
			          	BitmapFactory.Options opts = new BitmapFactory.Options();
				        opts.inSampleSize = 1;
				           
						if(bitmap.getWidth() > 900 || bitmap.getHeight() > 900){
				        	   opts.inSampleSize = 2;
				        }
						if(bitmap.getWidth() > 2000 || bitmap.getHeight() > 2000){
				        	   opts.inSampleSize = 4;
				        }	
						if(bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000){
				        	   opts.inSampleSize = 6;
				        }
						if(bitmap.getWidth() > 4000 || bitmap.getHeight() > 4000){
				        	   opts.inSampleSize = 8;
				        }	          
				           
						InputStream in2 = cr.openInputStream(uri);
						Bitmap bit;
						try {
							bit = BitmapFactory.decodeStream(in2, null, opts);
						} finally {
							in2.close();
						}
						SaveBitmap(bit, TravelWrite.imagFile);
						bitmap.recycle();
						
						// Reloads the saved JPEG so the preview shows the quality-85 file that
						// will be uploaded.
						Bitmap bitCompress = BitmapFactory.decodeFile(TravelWrite.imagFile);
						imgviewPhoto.setImageBitmap(bitCompress); 
			      } catch (FileNotFoundException e) {
			    	  // A missing file clears hasImage so no photo is sent. Other errors leave
			    	  // hasImage set and show a format warning.
			    	  hasImage = false;
			          e.printStackTrace();
			      }catch(Exception e){
			    	  e.printStackTrace();
			    	  Toast.makeText(this,"请选择正确的文件格式", Toast.LENGTH_SHORT).show();
			      }
	        }
	        break;
		default: break;
		}
		
	}
	
	
	/**
	 * Walks the reply and hands each LstResult element to analyzeResult. For example, a reply with
	 * a LstResult holding Result 2 sets iwebResult to 2.
	 */
	public void parseResult( String msg) throws XmlPullParserException, IOException{
   	  	InputStream is = new ByteArrayInputStream(msg.getBytes());
   	  	
   	  	String tagName = "";

   	  	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
   	  	factory.setNamespaceAware(true);
   	  	XmlPullParser xmlPullParser = factory.newPullParser();
   	  	
   	  	xmlPullParser.setInput(is,"UTF-8");
   	  	
   	  	//开始解析   	  	
	  	while(xmlPullParser.next() != XmlPullParser.END_DOCUMENT ){
	  		switch(xmlPullParser.getEventType()){
	  		case XmlPullParser.START_TAG:
	  			tagName=xmlPullParser.getName();
	  			if(tagName.equals("LstResult")){
	  				if(this.analyzeResult(xmlPullParser) == -1)
	  					break;
	  			}
	  			break;
	   		}			
		}
	  }
	  
	  /**
	   * Reads from inside a LstResult element up to its end tag and returns 0 there. Any Result
	   * element's text is parsed as an integer into iwebResult, and non-numeric text throws, which
	   * the upload worker turns into code 4. Reaching the end of the document first returns -1.
	   */
	  private int analyzeResult(XmlPullParser parser )throws XmlPullParserException, IOException{
		     String tagName="";   
			 int ret = -1;
			 while(  parser.next() != XmlPullParser.END_DOCUMENT){
				 switch(parser.getEventType()){
					 case XmlPullParser.START_TAG:
					 {
						tagName=parser.getName();
						if(tagName.equals("Result"))
						{	
							parser.next();
							iwebResult = Integer.parseInt(parser.getText());
						}
						break;
	   				 }
					 case XmlPullParser.END_TAG:
					 {
						 tagName=parser.getName();
						 if(tagName.equals("LstResult"))
					    		return 0;  
					    break;
					 }
	   				 
				 }
			 }//END while
			 
			 return ret;
	  }
	  
	  @Override
	  protected void onRestart(){
		  // Shows the trip name again from loginInfo when the user comes back to this screen.
		  editTrip.setText(loginInfo.getTripName());
		  super.onRestart();
	  }
}
