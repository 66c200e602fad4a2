/*
 * Progress dialog button listener for the login screen that hands the click, with a null view, to
 * the activity's option listener.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.loginserver.view.account.LoginActivity;

final class LoginRetryDialogListener implements android.content.DialogInterface.OnClickListener {

  private LoginStartListener owner;

  LoginRetryDialogListener(LoginStartListener listener) {
    super();
    this.owner = listener;
  }

  public void onClick(DialogInterface dialog, int which) {
    LoginActivity.getOptionListener(this.owner.activity).onClick(null);
  }

}
