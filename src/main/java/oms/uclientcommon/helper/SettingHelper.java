/*
 * Opens the account configuration screen with an implicit intent whose data is the OMSConf content
 * URI; no result is awaited.
 */
package oms.uclientcommon.helper;

import android.app.Activity;
import android.content.Intent;

import oms.uclientcommon.provider.OMSConf;

public class SettingHelper {

    public static final void startOMSSetting(Activity act) {
        Intent intent = new Intent(
                "com.borqs.action.loginclient.AccountConf",
                OMSConf.CONTENT_URI);
        act.startActivity(intent);
    }

}
