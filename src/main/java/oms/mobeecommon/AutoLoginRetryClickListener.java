/*
 * Button listener for the auto-login error dialog; a click closes the screen that owns the
 * handler, reached through its package-visible activity field.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.loginserver.view.account.AutoLoginActivity;

final class AutoLoginRetryClickListener implements android.content.DialogInterface.OnClickListener {

    private AutoLoginHandler owner;

    AutoLoginRetryClickListener(AutoLoginHandler autologinhandler) {
        super();
        this.owner = autologinhandler;
    }

    public void onClick(DialogInterface dialog, int which) {
    	AutoLoginActivity.closeActivity(this.owner.activity);
    }

}
