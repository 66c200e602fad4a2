/*
 * Intent subclass whose toString returns only the description given to its constructor.
 */
package oms.mobeecommon;

import android.content.Intent;

import oms.loginserver.view.OMSSettingMainActivity;

public final class SettingMainIntent extends Intent {
	
	private String description;
	
	public SettingMainIntent(OMSSettingMainActivity settingmain, String des){
		this.description = des;
	}
	
	@Override
	public String toString(){
		return description;
	}
}
