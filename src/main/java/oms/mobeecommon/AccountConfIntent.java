/*
 * Intent subclass for account configuration whose toString returns the description passed in, not
 * the usual Intent summary.
 */
package oms.mobeecommon;

import android.content.Intent;

import oms.loginserver.view.account.AccountConfActivity;

public final class AccountConfIntent extends Intent {
	
	private String description;
	
	public AccountConfIntent(AccountConfActivity conf, String des){
		this.description = des;
	}
	
	@Override
	public String toString(){
		return description;
	}
}
