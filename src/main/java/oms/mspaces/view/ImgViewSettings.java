/*
 * Preference screen for image viewing settings, built entirely from the img_view_settings resource
 * when the activity is created.
 */
package oms.mspaces.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import oms.mspaces.R;

public class ImgViewSettings extends PreferenceActivity{
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.img_view_settings);
	}	
}
