/*
 * Callback for a finished lookup; obj carries getLocation's result map.
 */
package com.teldetix.interfaces;

public interface OnLocationCompleteListener 
{
	public void onLocationComplete(LocationAsync location,Object obj);
}
