/*
 * Callback receiving the exception that ended a location lookup.
 */
package com.teldetix.interfaces;

public interface OnLocationErrorListener 
{
	public void onLocationError(LocationAsync location,Exception e);
}
