package oms.mspaces.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ImgViewSettings extends PreferenceActivity{
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(2130903058);
	}	
}
