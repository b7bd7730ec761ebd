/*
 * Callback run on mHandler's thread when a lookup's worker starts.
 */
package com.teldetix.interfaces;

public interface OnLocationConnectListener 
{
	public void onLocationConnect(LocationAsync location);
}
