/*
 * Shows a settings screen whose entries are inflated from the setpreference XML resource.
 */
package com.valvivo.istrip2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SetPreference extends PreferenceActivity {
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        addPreferencesFromResource(R.xml.setpreference);  
    }  

}
