/*
 * Lets the user write a travel post with an optional photo and a location, then uploads it on a
 * background thread. onCreate opens the camera at once and starts location updates. A returned
 * photo is downsized into imagFile. The first location fix starts a reverse-geocoding thread whose
 * result goes to loginHandler and fills editAddress. Send checks the form, can offer the text and
 * photo to a share chooser, fills map through SetParams, and runs LoginFailureHandler, which posts
 * its result code to the same loginHandler; the bundle keys "address" and "isNetResult" tell the
 * two messages apart.
 */
package com.valvivo.istrip2;

import android.app.ProgressDialog;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.content.Context;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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

public class TravelWriteByTab extends BaseActivity {

	/**
	 * cameraMethod passes the literal 1 as its request code, so this constant must stay 1 for
	 * onActivityResult to handle the photo.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1;
	private static final String FileTemp="ISTRIPTEMP.jpg";
	
	private static final String fileName="ISTRIP.jpg";
	/**
	 * The camera writes its full-size output to imageFileTemp. The downsized copy in imagFile is
	 * what gets uploaded and shared.
	 */
	private static final String strImgPath=Environment.getExternalStorageDirectory().toString()+"/ISTRIPTEMP/";
	private static final String imageFileTemp=strImgPath+FileTemp;	
	private static final String imagFile=strImgPath+fileName;
	
	private CheckBox chkPublic;
	private CheckBox chkPrivacy;
	private CheckBox chkWeiBo;
	private LinearLayout linImage;
	private EditText editAddress;
	private EditText editContent;
	private ImageView imgviewPhoto;
	private ImageView imgWeibo;
	private Button btnReturn;
	private Button btnTravel;
	private Button btnPhoto;
	private ImageButton imgFace;
	private GridView faceGrid;
	private CompoundButton.OnCheckedChangeListener changListener;

	private LocationManager locationManager;
	private Location loc;//定位参数
	private double latitude;
	private double longitude;
	private String cityName;
	private String subCityName="";
	
	//callServerResult 参数
	private int  iwebResult = 0;
	
	/**
	 * Guards against double submission: 0 means idle and 1 means a send is in flight. It goes back
	 * to 0 when validation fails or when loginHandler receives the upload result.
	 */
	private int uploadFlag = 0;
	/**
	 * Set to true only when a capture returns RESULT_OK, and nothing here clears it.
	 * GetImageBase64 and PublishTravel attach imagFile only when it is true.
	 */
	private boolean hasImage = false;
		
	/**
	 * Request parameters for the upload. The same map is refilled by SetParams on every send, so
	 * each key is overwritten rather than added again.
	 */
	private HashMap<String, String> map = new HashMap<String,String>();
	//解决由于有某些手机调用由相机启动导致程序自动结束
	private boolean hasPhotoImg=true;
	/**
	 * Sets up the views, the upload endpoint and the camera mode, then opens the camera and starts
	 * location updates. Camera failures are only logged, so the form still opens without a photo.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//TravelWriteByTab组不按照上级的方向设置
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.travel_write_layout);
		SetView();
		// LoginFailureHandler posts to URL + "/" + METHOD_NAME, so both must be set before any
		// send.
		URL = PreferencesUtil.WEBSERVERURL + "TravelServ.asmx";
		METHOD_NAME = "TravelInsert";		
		// Must run before cameraMethod, because that method reads hasPhotoImg to decide whether to
		// ask for a full-size file.
		hasPhotoImg=hasImageCaptureBug();
		try{
			cameraMethod();
		}catch (Exception ex){
			Log.e("photo",String.valueOf(ex.getMessage()));
		}
		
		initAddress();//初始化定位
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Updates are already removed after the first fix. This call covers the case where the
		// screen closes before any fix arrives.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	//检查是否有调用相机bug
	public boolean  hasImageCaptureBug() {

	    // Returns false when the manufacturer string contains the listed name or when reading it
	    // throws, and true otherwise. The result becomes hasPhotoImg.
	    boolean bBugResult=true;
	    try {
	        // list of known devices that have the bug
	    	if (Build.MANUFACTURER.toString().contains("Sony Ericsson")){
	    		bBugResult=false;
	    	}
	    } catch (Exception ex) {
	       dialog(ex.getMessage());
	       bBugResult=false;
	    }
	    return bBugResult;
	}
	/**
	 * Creates the photo folder first, since the camera cannot write EXTRA_OUTPUT into a missing
	 * directory.
	 */
	private void cameraMethod() throws Exception {	
		try {
			
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File(strImgPath);
			if (!out.exists()) {
					out.mkdirs();
			}
			// When hasPhotoImg is false no output file is requested, so the camera returns only a
			// small bitmap in the result's "data" extra.
			if (hasPhotoImg){
				File out2 = new File(strImgPath, FileTemp);
				Uri uri = Uri.fromFile(out2);
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);	 
				imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
			}
			startActivityForResult(imageCaptureIntent, 1);
		} catch (Exception ex) {
			throw ex;
		}

	}
	//拍照Activity返回处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap photoCaptured;
		// Cancelling the camera closes the screen only while the post is still blank. This is why
		// backing out of the first camera launch leaves the screen.
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				try{
					hasImage=true;
					// Thumbnail path: the bitmap from the extras is saved at JPEG quality 100
					// straight into imagFile, and the temp file is not read.
					if (hasPhotoImg==false){//解决由于有某些手机调用由相机启动导致程序自动结束
						photoCaptured = (Bitmap) data.getExtras().get("data");
						imgviewPhoto.setImageBitmap(photoCaptured);

						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						photoCaptured.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
						byte[] photoBytes = baos.toByteArray();  
						File aFile = new File(imagFile);
						if (aFile.exists()){
							aFile.delete();
						}
						aFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(aFile);				
						fos.write(photoBytes);
						fos.close();
						break;
					}
					//判断文件转为Bitmap占用多大内存	
					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without allocating pixels,
					// so the sample size can be chosen before the real decode.
					opts.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(imageFileTemp,opts);
					opts.inJustDecodeBounds=false;
					opts.inSampleSize=1;
					
					
					// The checks run in order and each later one overwrites the earlier ones, so
					// the largest threshold passed wins. For example, 2500x1800 passes 900 and
					// 2000 but not 3000, so inSampleSize is 4 and the decode is about 625x450.
					if (opts.outWidth>900 || opts.outHeight>900){
						opts.inSampleSize=2;
					}
					if (opts.outWidth>2000 || opts.outHeight>2000){
						opts.inSampleSize=4;
					}
					if (opts.outWidth>3000 || opts.outHeight>3000){
						opts.inSampleSize=5;
					}
					if (opts.outWidth>4000 || opts.outHeight>4000){
						opts.inSampleSize=6;
					}
						
					// The downsized bitmap is shown in the preview and re-saved at quality 85 into
					// imagFile, replacing any earlier photo.
					Bitmap bm = BitmapFactory.decodeFile(imageFileTemp,opts);
					imgviewPhoto.setImageBitmap(bm);
				
					SaveBitmap(bm,imagFile);
				}catch(Exception ex){					
					dialog(ex.getMessage());
				}
			} else {			
				// Reached on any non-OK result, which includes the user cancelling the camera.
				if (editContent.getText().toString().trim().length()==0 && !hasImage){
					finish();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stores the raw coordinates in latitude and longitude. It then geocodes a position shifted by
	 * fixed offsets and builds a three-line place name from the first match. cityName comes from
	 * that match's admin area, and subCityName from the third match's feature name when at least
	 * three come back. A null location or a failed lookup returns "".
	 */
	public String getAddressByLocation(Location location) {
		String placename="";
		if (location != null) {						
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			latitude=lat;
			longitude=lng;
			
			Geocoder gc = new Geocoder(this, Locale.getDefault());
			List<Address> lstAddress = null;
			try {
				// The same fixed offsets are applied in getAddressHandler.
				lstAddress = gc.getFromLocation(location.getLatitude()-0.001849, location.getLongitude()+0.004646, 5);//纠正位置
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != lstAddress && lstAddress.size() > 0) {
				placename=lstAddress.get(0).getAddressLine(0)+", "+System.getProperty("line.separator")+ lstAddress.get(0).getAddressLine(1)+", "+ lstAddress.get(0).getAddressLine(2);

				cityName = lstAddress.get(0).getAdminArea();

				Address subAddress=lstAddress.size() > 2 ? lstAddress.get(2) : null;
				if (subAddress!=null){
					subCityName=subAddress.getFeatureName();		
				}
			}
		}
		return placename;
	}
		
	/**
	 * Binds the views and wires the buttons, the share-type checkboxes and the face grid. It must
	 * run before anything that touches these fields.
	 */
	public void SetView(){
		chkPublic=(CheckBox)findViewById(R.id.travelwrite_opt_public);
		chkPrivacy=(CheckBox)findViewById(R.id.travelwrite_opt_privacy);
		chkWeiBo=(CheckBox)findViewById(R.id.travelwrite_opt_public_weibo);
		editAddress=(EditText)findViewById(R.id.travelwrite_edit_location);
		editContent=(EditText)findViewById(R.id.travelwrite_edit_Content);
		imgviewPhoto=(ImageView)findViewById(R.id.travelwrite_imgPhotoView);
		imgWeibo=(ImageView)findViewById(R.id.travelwrite_img_logo_weibo);
		imgWeibo.setImageDrawable(getResources().getDrawable(R.drawable.weibo_logo));
		editContent.requestFocus();
		btnReturn=(Button)findViewById(R.id.travelwrite_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				finish();					
			}
		});
		btnPhoto=(Button)findViewById(R.id.travelwrite_btn_Photo);
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					cameraMethod();
				}catch(Exception ex){
					Log.e("cameraMethod",String.valueOf(ex.getMessage()));
				}			
			}	
		});
		
		btnTravel=(Button)findViewById(R.id.travelwrite_btn_send);
		btnTravel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交出行信息
				
				if (uploadFlag==0){
					// The flag is set before validation and cleared on each rejection, so only a
					// real PublishTravel call leaves it at 1.
					uploadFlag=1;
					//表单数据验证
					String travelContent=editContent.getText().toString().trim();
					if (travelContent.length()==0){
						uploadFlag=0;
						dialog(getText(R.string.travelwrite_content_noempty).toString());
						editContent.requestFocus();
					}else if (chkPublic.isChecked()==false && chkPrivacy.isChecked()==false){
						uploadFlag=0;
						dialog(getText(R.string.travelwrite_content_nosharetype).toString());
					}else{
						PublishTravel();
					}
				}else{
					String title=getText(R.string.travelwrite_is_refain).toString();
		        	dialog(title);
				}
			}		
		});
		// Keeps public and private from both being checked. Unchecking one does not check the
		// other, so both can end up clear, and the send validation rejects that.
		changListener=new  CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {								
				switch(buttonView.getId()){
					case R.id.travelwrite_opt_public:
						if (chkPublic.isChecked()){
							chkPrivacy.setChecked(false);
						}
						break;
					case R.id.travelwrite_opt_privacy:
						if (chkPrivacy.isChecked()){
							chkPublic.setChecked(false);
						}
						break;
					default:
						
				}
			}	
		};
		chkPrivacy.setOnCheckedChangeListener(changListener);
		chkPublic.setOnCheckedChangeListener(changListener);
		
		faceGrid = (GridView) findViewById(R.id.travelwrite_faceGrid);
		linImage=(LinearLayout)findViewById(R.id.travelwrite_linImage);
		
		imgFace=(ImageButton) findViewById(R.id.travelwrite_img_face);
		imgFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFace();		
			}	
		});
		faceGrid.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * 用来监听表情图片的点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Positions at or past the end of faceNames add nothing. A valid tap appends the
			// formatted face to the end of the text, not at the cursor.
			if (position < TripSite.faceNames.length)
			{// 点击表情
				editContent.append(TextUtil.formatImage(TripSite.faceNames[position], TravelWriteByTab.this));
			}
		}
	};
	//隐藏软键盘并显示表情面板
	private void showFace()
	{
		// Hides the keyboard, then shows the face grid in place of the image row.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() ,
										InputMethodManager.HIDE_NOT_ALWAYS);
		faceGrid.setVisibility(View.VISIBLE);
		linImage.setVisibility(View.GONE);
		// 初始化表情
		if (faceGrid.getAdapter() == null)
		{
			// The adapter is built on the first opening only, and later openings reuse it.
			faceGrid.setAdapter(new FaceAdapter(this));
		}
	}
	//设置是否可看
	private String GetShareType(){
		String strType=""; 
		// Private wins when checked, and any other state gives "AllShare". The send validation
		// ensures at least one box is checked.
		if (chkPrivacy.isChecked()){
			strType="NoShare";
		}else{
			strType="AllShare";
		}	
		
		return strType;
	}
	/**
	 * Latitude goes in as mapx and longitude as mapy. If no fix arrived, both are still 0.0.
	 */
	private void SetParams() {
		map.put("LoginID", loginInfo.getLoginId());
		map.put("PWD", loginInfo.getPassword());
		map.put("content", editContent.getText().toString());	
		map.put("mapx",String.valueOf(latitude));
		map.put("mapy",String.valueOf(longitude));
		map.put("city", cityName);
		map.put("sendtype", sendType);	
		map.put("sharetype",GetShareType());
		String address=editAddress.getText().toString();
		// All commas are removed from the address, so "A, B" is sent as "A B".
		if (address.length()>0){
			address=address.replace(",","");
		}
		map.put("address",address);
		map.put("tripID", loginInfo.getTripOid());		
		// Reads the image last, so the whole file is encoded into one string that is held in
		// memory inside map.
		String strBase64=GetImageBase64();
		map.put("imgbase64", strBase64);
	}
	private String GetImageBase64(){
		String base64string="";
		// With no photo, or if reading fails, "imgbase64" is an empty string.
		if (hasImage){
			try{
				FileInputStream fis = new FileInputStream(imagFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count = 0;
				// Copies the file in 8192-byte chunks until read returns -1 at end of file.
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				base64string = new String(Base64.encodeBase64(baos.toByteArray()));				
				fis.close();
			}catch(Exception ex){
				Log.e("photoread",String.valueOf(ex.getMessage()));
			}
					
		}		
		return base64string;
	}
	
	public  void initAddress(){
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Does nothing when neither GPS nor network is enabled, so the coordinates stay 0.0 and
		// the address field stays as typed.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(true);
			criteria.setBearingRequired(true);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// The chosen provider is only logged. Both GPS (every 5000 ms) and network (every 6000
			// ms) are requested anyway, with no minimum distance.
			String provider = locationManager.getBestProvider(criteria,true);
			Log.d("iPTT", "BestProvider="+provider);
			locationManager
					.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);
			locationManager
			.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000, 0, locationListener);
		}
	}
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		public void onProviderDisabled(String provider) {
			// Passes null, which updateWithNewLocation ignores, so disabling a provider keeps the
			// last coordinates.
			updateWithNewLocation(null);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
	};
	
	private void updateWithNewLocation(Location location) {
		// Only the first fix from either provider is used, because the listener is removed right
		// after it.
		if (location != null) {
			loc = location;
			latitude=loc.getLatitude();
			longitude=loc.getLongitude();
			// Reverse geocoding runs off the UI thread because httpClientConn blocks on the
			// network for up to 20 s to connect and 30 s to read.
			Thread loginThread=new Thread(new getAddressHandler());
			loginThread.start();

			locationManager.removeUpdates(locationListener);
		} 
	}

	/**
	 * Runs on a worker thread and always posts an "address" message, with an empty string on any
	 * failure. This keeps network work and view updates on separate threads.
	 */
	class getAddressHandler implements Runnable{

		@Override
		public void run() {
			String strAddress="";
			try{
				if (loc!=null){
					// Uses the same offsets as getAddressByLocation, so both lookups query the
					// same shifted point.
					strAddress=httpClientConn(String.valueOf(loc.getLatitude()-0.001849),String.valueOf(loc.getLongitude()+0.004646));
				}
			}catch(Exception ex){
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				strAddress="";
			}
			Message message = new Message();
			Bundle bundle = new Bundle(); 
			bundle.putString("address", strAddress);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
		
	}
	/**
	 * Builds the query by appending "lat,lng" and fixed sensor and language parameters to
	 * GEOCODERURL. It returns examineJSONString's result, or "" on any HTTP error. The connection
	 * manager is shut down in every case.
	 */
	protected String httpClientConn(String strlat,String strlng) {				
		String strAddress="";
		String SERVER_URL = PreferencesUtil.GEOCODERURL;
		SERVER_URL = SERVER_URL + strlat+","+strlng;
		SERVER_URL = SERVER_URL + "&sensor=true";
		SERVER_URL = SERVER_URL + "&language=zh-CN";
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpget=new HttpGet(SERVER_URL);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			String response = httpclient.execute(httpget, responseHandler);
			strAddress = examineJSONString(response);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("http", String.valueOf(e.getMessage()));	
		}finally{
			httpclient.getConnectionManager().shutdown();
		}		
		return strAddress;
	}
	/**
	 * Needs status "OK". It returns results[0].formatted_address and sets cityName from the
	 * component third from the end. With 5 address_components that is index 2. With fewer than 3,
	 * cityName is left as it was. Any parse error returns "".
	 */
	public String examineJSONString(String jsontext){
		String strAddress="";
		JSONObject jObject;
		try {
			jObject = new JSONObject(jsontext);
			String subStr=jObject.getString("status");
			if (subStr.equals("OK")){
				JSONArray jArray=jObject.getJSONArray("results");
				JSONObject subObject=jArray.getJSONObject(0);
				strAddress=subObject.getString("formatted_address");//中文前提
				//获取省市
				JSONArray adrArray=subObject.getJSONArray("address_components");
				int iCity=adrArray.length()-3;
				if (iCity>=0){
					subObject=adrArray.getJSONObject(iCity);
					cityName=subObject.getString("short_name");
				}
			}
		} catch (Exception e) {
			Log.e("locatin error", String.valueOf(e.getMessage()));
			strAddress="";
		}
		return strAddress;
	}
	/**
	 * Runs on the main thread and handles both worker results. The two key checks are independent,
	 * so one message could trigger both branches.
	 */
	Handler loginHandler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
        	// Codes: 0 means success and closes the screen. 1 to 3 are server rejections that also
        	// close it. Anything else, such as 4 for no data or an exception, shows a network
        	// error and keeps the form open for a retry, since uploadFlag is already reset.
        	if (msg.getData().containsKey("isNetResult")){
	        	uploadFlag = 0;
	        	iResult = msg.getData().getInt("isNetResult");//发布结果(0为成功，1、2、3为发布失败，其它为网络错误)
				if (proDialog != null)
					proDialog.dismiss();
				if (iResult == 0) {
					Toast.makeText(TravelWriteByTab.this, R.string.travelwrite_sucessful, Toast.LENGTH_SHORT).show();
					finish();//关闭窗口
				} else {
					if  (iResult == 1 || iResult ==2 || iResult ==3 ){
						Toast.makeText(TravelWriteByTab.this, R.string.travelwrite_error, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(TravelWriteByTab.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
					}
				}
        	}//end isNetResult
        	// Empty or null results leave whatever the user typed in the address field.
        	if (msg.getData().containsKey("address")){
        		String strAddress = msg.getData().getString("address");
        		if (strAddress!=null){
        			if (strAddress.length()>0){	
        				editAddress.setText(strAddress);
        			}
        		}
        	}
        } 
	}; 
		
	/**
	 * Shows a cancelable progress dialog, which loginHandler dismisses later. It can open a share
	 * chooser, then fills map and starts the upload thread. map is filled here on the UI thread,
	 * before the worker reads it.
	 */
	private void PublishTravel(){
		proDialog=ProgressDialog.show(this, getText(R.string.common_dialog_network).toString(), getText(R.string.common_dialog_waiting).toString(), true,true);	
		// The share intent sends the text with the title appended. When a photo exists, it also
		// attaches imagFile as a JPEG stream.
		if (chkWeiBo.isChecked()){//分享到微博
		
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (hasImage){
				intent.setType("image/jpeg");
			}else{
				intent.setType("text/plain");
			}
			
			String title=getText(R.string.common_share_web_title).toString();
			String dialogTitle=getText(R.string.common_share_web_title).toString();
			intent.putExtra(Intent.EXTRA_SUBJECT, dialogTitle);
			intent.putExtra(Intent.EXTRA_TEXT, editContent.getText().toString()+" "+title);			
			if (hasImage){
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagFile))); 
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
			startActivity(Intent.createChooser(intent,"title"));
		}
		SetParams();
		//启动发送线程
		Thread loginThread=new Thread(new LoginFailureHandler());
		loginThread.start();
	}
	/**
	 * Reloads the saved photo into the preview at full size with no sampling, and only when a
	 * capture has succeeded.
	 */
	private void SetPhotoImage(){
		if (hasImage){
			Bitmap bm = BitmapFactory.decodeFile(imagFile);
			imgviewPhoto.setImageBitmap(bm);
		}
	}
	//保存Bitmap文件
	private void SaveBitmap(Bitmap bit,String fileName){		
		// Recreates the folder in case it was removed after the camera ran. Write errors are only
		// printed, which leaves any older imagFile in place.
		File out = new File(strImgPath);
		if (!out.exists()) {
				out.mkdirs();
		}	
		Bitmap b=bit;
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			if (fos != null) {
				b.compress(Bitmap.CompressFormat.JPEG,85, fos);
				fos.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Pull-parses the server's XML reply, decoded as UTF-8. Each "LstResult" element is handed to
	 * analyzeResult, which stores the latest "Result" value in iwebResult.
	 */
	public void parseResult(String msg) throws XmlPullParserException, IOException{
		InputStream is = new ByteArrayInputStream(msg.getBytes());  
		//利用XmlPullParserFactory生成一个解析器的实例 
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
		//设置解析器工厂是否支持namespaces，默认是false,这里设置为true 
		factory.setNamespaceAware(true); 
		XmlPullParser xmlPullParser = factory.newPullParser(); 
		//setInput 设置解析器的流 
		xmlPullParser.setInput(is, "UTF-8");	
		//事件的类型
		int eventType = xmlPullParser.getEventType(); 
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) { 
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals("LstResult")){
						analyzeResult(xmlPullParser);
					}	
					break;
		
				case XmlPullParser.END_TAG:		
					break;			
				default:
					break;	
			}
			//如果xml没有结束，则导航到下一个节点 
			eventType = xmlPullParser.next(); 
		}
	}
	/**
	 * Consumes events up to the matching "LstResult" end tag and returns 0, or -1 if the document
	 * ends first. A non-numeric Result text throws NumberFormatException to the caller.
	 */
	private int analyzeResult(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT){
			if (parser.getEventType() == XmlPullParser.START_TAG){
				if (parser.getName().equals("Result")) {
					// Moves to the text node inside Result so that getText returns its value.
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} 
			}else if (parser.getEventType() == XmlPullParser.END_TAG){
				if (parser.getName().equals("LstResult")) {
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Posts map to the server on a worker thread and always sends one "isNetResult" message. The
	 * result is 0 on success, the server's nonzero Result code, or 4 when the reply is empty or
	 * anything throws.
	 */
	class LoginFailureHandler implements Runnable{

		@Override
		public void run() {
			int iReturn=0;
			try{
				String strUrl = URL + "/" + METHOD_NAME;
				// Blocks until the reply is stored in callServerResult, which is read on the next
				// line.
				httpPostServer(strUrl,map);
				//判断httpPostServer是否返回有效值
				if(callServerResult.length()>0){
					parseResult(callServerResult);
				}else{
					iReturn = 4;//没有返回数据
				}
				// A nonzero server code overrides the 4 set for an empty reply.
				if(iwebResult!=0){
					iReturn = iwebResult;
				}
			}catch(Exception ex){
				Log.e(this.toString(), String.valueOf(ex.getMessage()));
				iReturn = 4;
			}
			Log.d(this.toString(),"uplaod");
			Message message = new Message();
			Bundle bundle = new Bundle(); 
			bundle.putInt("isNetResult", iReturn);
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
		
	}
    
}
