/*
 * Finds the device's position and a street address off the main thread, and reports progress to
 * optional listeners. getLocation starts a worker thread that posts a connect message and polls
 * LocationManager for a recent last-known fix through getLocations. It then passes the coordinates
 * to httpClientConn, which fetches a geocoder JSON reply and lets examineJSONString pull out the
 * address and, as a side effect, cityName. Results or exceptions travel back as Messages through
 * mHandler, whose handleMessage calls whichever listener is set.
 */
package com.teldetix.interfaces;

import android.content.Context;
import com.valvivo.istrip2.util.PreferencesUtil;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationAsync 
{
	/**
	 * Message codes shared by sendMessage and LocationHandler.handleMessage; when a code's
	 * listener is not set, its message has no effect.
	 */
	private final static int LOCATION_CONNECT  = 0;
	private final static int LOCATION_COMPLETE = 1;
    private final static int LOCATION_ERROR    = -1;	
	private OnLocationConnectListener  mOnLocationConnectListener;
	private OnLocationCompleteListener mOnLocationCompleteListener;
	private OnLocationErrorListener    mOnLocationErrorListener;
	
	/**
	 * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
	 * constructs LocationAsync; every listener callback runs on that thread, which must already
	 * have a Looper.
	 */
	LocationHandler mHandler = new LocationHandler(this);
	
	private String cityName = "";
	
	/**
	 * Non-static inner class: it reads the enclosing instance's listener fields directly, while
	 * mLocation is the object handed to each callback.
	 */
	private class LocationHandler extends Handler
	{
		private LocationAsync mLocation;
		private LocationHandler(LocationAsync l)
		{
			 this.mLocation = l;
		} 
		
		@Override
		public void handleMessage(Message  msg)
		{
			switch(msg.what)
			{
			   // The worker thread only posts this code with an Exception as obj, so the cast
			   // holds.
			   case LOCATION_ERROR:
				   if(mOnLocationErrorListener != null )
					{
						mOnLocationErrorListener.onLocationError(mLocation,(Exception)msg.obj); 
					}
				    break;
			   case LOCATION_CONNECT:
					if(mOnLocationConnectListener != null )
					{
						mOnLocationConnectListener.onLocationConnect(mLocation);
					}
				   break;
			   case LOCATION_COMPLETE:
					if(mOnLocationCompleteListener!= null)
					{
						mOnLocationCompleteListener.onLocationComplete(mLocation,msg.obj);
					}
				   break;
			}
		}
		
	}
	
    /**
     * Returns at once, and the outcome arrives through the listeners; retry is the number of
     * one-second polling passes made in getLocations.
     */
    public void getLocation(final Context context,final int retry){
    	
    	new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// requestLocationUpdates in getLocations needs a Looper on the calling thread,
					// which this worker thread lacks without prepare.
					Looper.prepare();
					LocationAsync.this.sendMessage(LocationAsync.LOCATION_CONNECT);
					// getLocations returns null when no provider is enabled, retry is 0 or no
					// recent fix was found; location.get then throws, and the catch reports it
					// through LOCATION_ERROR.
					HashMap<String, String> location=LocationAsync.this.getLocations(context, retry);
					String strAddress;
					String city;
					// Read only after httpClientConn, because examineJSONString sets cityName as a
					// side effect; it is cleared first, so a failed lookup leaves it empty.
					synchronized (LocationAsync.this) {
						cityName = "";
						strAddress = LocationAsync.this.httpClientConn(location.get("lat").toString(), location.get("lng").toString());
						city = cityName;
					}
					// The finished map holds lat, lng, address and city; address and city are
					// empty strings when geocoding fails.
					location.put("address", strAddress);
					location.put("city", city);
					LocationAsync.this.sendMessage(LocationAsync.LOCATION_COMPLETE, location);
				}
				catch (Exception e)
				{
					LocationAsync.this.sendMessage(LocationAsync.LOCATION_ERROR, e);
				}
			}
		}).start();
    	
    }
    
    /**
     * Builds the URL as GEOCODERURL followed by "lat,lng" and fixed query parameters; a null
     * coordinate skips the request. A fresh client per call is shut down in finally, so no
     * connection outlives the call. Network or parse failures are printed and yield an empty
     * string.
     */
    protected String httpClientConn(String latitude,String longitude){
    	String strAddress = "";
    	if(latitude != null && longitude != null){
        	final String SERVER_URL = PreferencesUtil.GEOCODERURL+latitude+","+
        								longitude+"&sensor=true"+"&language=zh-CN";
    		
    		//实例化一个HttpParams对象  
    		HttpParams httpParameters = new BasicHttpParams();  
    		
    		//设置连接超时和读取超时  
    		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);  
    		// 20 s to connect and 30 s of socket inactivity; going over either lands in the catch
    		// and gives an empty address.
    		HttpConnectionParams.setSoTimeout(httpParameters, 30000);  
    		
    		//用上述参数创建HttpClient对象  
    		DefaultHttpClient httpclient=new DefaultHttpClient(httpParameters);
    		HttpGet httpget = new HttpGet(SERVER_URL);
    		// Create a response handler
    		ResponseHandler<String> responseHandler = new BasicResponseHandler();
    		try {      
    		    String response = httpclient.execute(httpget, responseHandler);
    		    strAddress = this.examineJSONString(response);
    		} catch (Exception e) {
    		  e.printStackTrace();
    		}finally {
    		  httpclient.getConnectionManager().shutdown();
    		}
    	}
    	return strAddress;
    }
    
    /**
     * Only a reply whose status is "OK" is read, and only its first result; any other status,
     * malformed JSON or an empty results array gives an empty string.
     */
    public String examineJSONString(String jsontext){
    	String strAddress = "";
    	try {
			JSONObject datJsonobj = new JSONObject(jsontext);
			if(datJsonobj.getString("status").equals("OK")){
		    	JSONObject json = datJsonobj.getJSONArray("results").getJSONObject(0);
		    	strAddress = json.getString("formatted_address");
		    	JSONArray jsonAddress = json.getJSONArray("address_components");
		    	// the city is taken as the third component from the end
		    	int in = jsonAddress.length()-3;
		    	if (in >= 0) {
		    		cityName = jsonAddress.getJSONObject(in).getString("short_name");
		    	}
			}
		} catch (Exception e) {
			Log.e("locatin error", String.valueOf(e.getMessage()));
			strAddress ="";
		}
    	
    	return strAddress;
    }
    
	/**
	 * obtainMessage takes a Message from the shared pool, and it is handled later on mHandler's
	 * thread, not the caller's.
	 */
	private void sendMessage(int what,Object obj)
	{
		Message msg = mHandler.obtainMessage(what, obj);
		mHandler.sendMessage(msg);
	}
	
	private void sendMessage(int what)
	{
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}
	
	public void setmOnLocationConnectListener(
			OnLocationConnectListener mOnLocationConnectListener) {
		this.mOnLocationConnectListener = mOnLocationConnectListener;
	}

	public void setmOnLocationCompleteListener(
			OnLocationCompleteListener mOnLocationCompleteListener) {
		this.mOnLocationCompleteListener = mOnLocationCompleteListener;
	}

	public void setmOnLocationErrorListener(
			OnLocationErrorListener mOnLocationErrorListener) {
		this.mOnLocationErrorListener = mOnLocationErrorListener;
	}
	
    /**
     * Ignores every update; it only gives requestLocationUpdates a listener to register, and
     * removeUpdates in getLocations unregisters this same static instance.
     */
    public static final LocationListener locationListener=new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
           
        }

        @Override
        public void onProviderDisabled(String provider) {         
            
        }

        @Override
        public void onProviderEnabled(String provider) {
            
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            
        }
    };
    
    
    /**
     * Each pass reads the last known fix from GPS, then from network, registering for updates on
     * each enabled provider, and drops any fix older than five minutes. The loop exits early only
     * at the check after the GPS step; otherwise it sleeps one second and the next pass overwrites
     * loc.
     */
    private HashMap<String, String> getLocations(Context context,int retry){
    	HashMap<String, String> rs=new HashMap<String, String>();
    	Location loc=null;
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable=false,netEnable=false;                            

        gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        netEnable=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(gpsEnable||netEnable){
            Long gpsLocaTime;
            for(int i=0;i<retry;i++){
                if(gpsEnable){
                    loc=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L,0f, locationListener);                    
                    if(loc!=null){                
                        Long a= System.currentTimeMillis();
                        gpsLocaTime=loc.getTime();
                        // Example: at now = 1,000,000 ms the cut-off is 700,000 ms, so a fix
                        // stamped 650,000 is dropped and one stamped 720,000 is kept.
                        if(a-5*60*1000>gpsLocaTime)//5 minutes before
                            loc=null;
                        
                    }
                }
                if(loc!=null)
                    break;
                if(netEnable){
                    loc=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L,0f, locationListener);
                }
                if(loc!=null){                
                    Long a= System.currentTimeMillis();
                    gpsLocaTime=loc.getTime();
                    if(a-5*60*1000>gpsLocaTime)//5 minutes before
                        loc=null;
                }
               
                    // Interruption is ignored, so only the pass count decides when polling ends.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        
                    }
                
            }
     
        }
        else{
            return null; 
        }
        if(loc==null){
            rs=null;
        }
        else{
        	// east:+0.004646  north:-0.001849
        	rs.put("lng", String.valueOf(loc.getLongitude()+0.004646));
        	// Example: latitude 30.000000 becomes 29.998151 and longitude 120.000000 becomes
        	// 120.004646; both are stored as decimal strings.
        	rs.put("lat", String.valueOf(loc.getLatitude()-0.001849));
        }
        // Remove the location listener
        locationManager.removeUpdates(locationListener);
        return rs;
    }
}
