/*
 * Shows the app preferences, choosing the ophone resource when gestures are present and the SDK
 * version is from 3 to 7, and the standard one otherwise.
 */
package oms.mspaces.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import oms.mobeecommon.DeviceRuntime;
import oms.mspaces.R;

public class Preferences extends PreferenceActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(!DeviceRuntime.getInstance().gestureMissing
        		&& DeviceRuntime.getInstance().sdkVersion>2
        		&& DeviceRuntime.getInstance().sdkVersion<8)
			addPreferencesFromResource(R.layout.preferences_ophone);
        else addPreferencesFromResource(R.layout.preferences);
	}	
}
