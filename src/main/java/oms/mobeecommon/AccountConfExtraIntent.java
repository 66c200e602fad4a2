/*
 * Intent subclass used with account configuration; toString returns only the description string
 * stored by the constructor.
 */
package oms.mobeecommon;

import android.content.Intent;

import oms.loginserver.view.account.AccountConfActivity;

public final class AccountConfExtraIntent extends Intent {
	
	private String description;
	
	public AccountConfExtraIntent(AccountConfActivity conf, String des){
		this.description = des;
	}
	
	@Override
	public String toString(){
		return description;
	}
}
