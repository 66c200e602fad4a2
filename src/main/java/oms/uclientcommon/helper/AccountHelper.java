/*
 * Reads the signed-in account's fields from the OMSConf account group and, when no usable passport
 * is stored, starts the login or activation screen. The getters return stored strings unchanged,
 * or null when the key is absent or the lookup fails. getPassport ties the parts together: it
 * reads the account state and returns the local passport only in the active state. Otherwise it
 * hands off to getPassportRemote, whose result reaches the calling activity later through
 * onActivityResult with ACCOUNT_REQUEST_CODE.
 */
package oms.uclientcommon.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;

import oms.uclientcommon.provider.OMSConf;

public final class AccountHelper {
    /**
     * Request code used by both doReLogon and getPassportRemote; the calling activity matches it
     * in onActivityResult.
     */
    public static final int ACCOUNT_REQUEST_CODE = 911;
    
    public static final String getLogonName(ContentResolver cr) {
        return OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.LOGON_NAME);
    }
    
    public static final String getEmail(ContentResolver cr) {
        return OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.EMAIL);
    }
    
    public static final String getPhone(ContentResolver cr) {
        return OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.PHONE);
    }
    
    public static final String getUserId(ContentResolver cr) {
        return OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.USER_ID);
    }
    
    public static final String getUserName(ContentResolver cr) {
        return OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.USER_NAME);
    }
    
    public static final String getUserNickName(ContentResolver cr) {
        return OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.NICK_NAME);
    }
    
    public static final boolean getUserIsTemp(ContentResolver cr) {
        String isTemp = OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.IS_TEMP);
        
        // Only the exact string "1" counts as temporary; null, empty or any other value gives
        // false.
        return (null != isTemp) && "1".equals(isTemp);
    }
    
    public static final String getGlobalUserId(ContentResolver cr) {
        return OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.GLOBAL_USERID);
    }
    
    public static final String getThirdUserId(ContentResolver cr) {
        return OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.THIRD_USERID);        
    }
    
    public static final int getAccountState(ContentResolver cr) {
        String state = OMSConf.getString(cr, OMSConf.Account.GROUP_NAME, OMSConf.Account.USER_STATE);
        // A missing or empty state falls back to ACCOUNT_STATE_NONE (0), while a stored "3" gives
        // ACCOUNT_STATE_ACTIVE.
        int ret = OMSConf.Account.ACCOUNT_STATE_NONE;
        if ((null != state) && (state.length() > 0)) {
            // A non-numeric stored value makes parseInt throw NumberFormatException, which is not
            // caught here and reaches the caller.
            ret = Integer.parseInt(state);
        }
        
        return ret;
    }
    
    public static final String getPassportLocal(ContentResolver cr) {
        return OMSConf.getString(cr,
                OMSConf.Account.GROUP_NAME,
                OMSConf.Account.USER_PASSPORT);
    }
    
    public static final void doReLogon(final Activity act) {
        int state = getAccountState(act.getContentResolver());
        // Re-logon runs only for an already active account; any other state returns without
        // starting anything.
        if (OMSConf.Account.ACCOUNT_STATE_ACTIVE == state) {
            Intent req = new Intent(
                "com.borqs.action.loginclient.Login",
                OMSConf.CONTENT_URI);
            req.putExtra("autologin", true);
            act.startActivityForResult(req, ACCOUNT_REQUEST_CODE);
        }
    }
    
    public static final void getPassportRemote(final Activity act) {
        Intent req = null;
        int state = getAccountState(act.getContentResolver());
        switch (state) {
        // Only NEED_ACTIVATE opens the activation screen; every other state, including NONE,
        // NEED_LOGIN and ACTIVE, opens the login screen.
        case OMSConf.Account.ACCOUNT_STATE_NEED_ACTIVATE:
            req = new Intent(
                "com.borqs.action.loginclient.RegActivate",
                OMSConf.CONTENT_URI);
            break;
        default:
            req = new Intent(
                "com.borqs.action.loginclient.Login",
                OMSConf.CONTENT_URI);
            break;
        }
        
        if (null != req) {
            req.putExtra("autologin", true);
            act.startActivityForResult(req, ACCOUNT_REQUEST_CODE);
        }
    }
    
    public static final String getPassport(final Activity act) {
        String ret = null;
        ContentResolver cr = act.getContentResolver();
        int state = getAccountState(cr);
        // In every state but active this returns null at once, so the caller must wait for the
        // activity result and then ask for the passport again.
        if (OMSConf.Account.ACCOUNT_STATE_ACTIVE == state) {
            ret = getPassportLocal(cr);
        } else {
            getPassportRemote(act);
        }

        return ret;
    }
}
