/*
 * Receives a broadcast and starts NotificationService with one boolean extra per category, each
 * taken from the app's current settings, so the service polls only the categories the user has
 * turned on.
 */
package com.valvivo.istrip2.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvivo.istrip2.IsTripApplication;
import com.valvivo.istrip2.data.SetData;

public class NotificationTimerReceiver  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {		
		
		// Casts the application context, so it must be an IsTripApplication, or the cast throws
		// ClassCastException.
		IsTripApplication isTrip = (IsTripApplication)context.getApplicationContext();
		
		SetData settingData = isTrip.getSettingData();
		
		Intent i = new Intent(context, NotificationService.class);
		i.setAction(NotificationService.ACTION_NOTIFICATION);
    	
		Bundle bundle = new Bundle();
    	
		bundle.putBoolean(NotificationService.FANS_FLAG, settingData.isFans());
    	bundle.putBoolean(NotificationService.TRAVEL_COMMENTS_FLAG, settingData.isTravelComments());
    	bundle.putBoolean(NotificationService.TRIP_COMMENTS_FLAG, settingData.isTripComments());
    	bundle.putBoolean(NotificationService.MESSAGE_FLAG, settingData.isMessage());
    	bundle.putBoolean(NotificationService.INVITE_TRIP_FLAG, settingData.isTripInvite());
    	
    	i.putExtras(bundle);		
    	
    	context.startService(i);  
		
	}

}
