/*
 * Resolves server endpoints from the OMSConf function-entry group, falling back to built-in
 * defaults. Each KEY_ constant is the name a path is stored under, and the DEF_ constant with the
 * same suffix is the fallback a caller passes with it. For example, getFunctionEntry(cr,
 * KEY_LOGON, DEF_LOGON) yields the stored path or "/mservices/phone/secure/logon.action". The
 * server host is looked up the same way under its own key, and neither method joins host and path;
 * that is left to the caller.
 */
package oms.uclientcommon.helper;

import android.content.ContentResolver;

import oms.uclientcommon.provider.OMSConf;

public final class FunctionEntryHelper {
    /**
     * Defaults are server-relative paths, each beginning with a slash and carrying no host.
     */
    public static final String DEF_PUSHFINISH = "/mservices/offline/pushFinish.action";
    public static final String DEF_ONLINEBROWSE = "/mservices/online/query.action";
    public static final String DEF_CLIENTVERSION = "/mservices/phone/clientVersion.action";
    public static final String DEF_ACTIVATE = "/mservices/phone/secure/activate.action";
    public static final String DEF_REGACT = "/mservices/phone/regact.action";
    public static final String DEF_BINDREQSMS = "/mservices/phone/secure/bindreqsms.action";
    public static final String DEF_BINDACT = "/mservices/phone/secure/bindact.action";
    public static final String DEF_REGREQSMS = "/mservices/phone/regreqsms.action";
    public static final String DEF_REGMSP = "/mservices/phone/regmsp.action";
    public static final String DEF_UCLIENT_BANNER_WEATHER = "/mservices/weather/weather.action";
    public static final String DEF_INVITE_URL = "/mservices/m/home.action";
    public static final String DEF_ADD_POINT = "/mservices/phone/s/pointsadd.action";
    public static final String DEF_FLOWUPLOAD = "/mservices/flowcontrol/stats.action";
    public static final String DEF_FLOW = "/mservices/phone/secure/flowstat.action";
    public static final String DEF_LOGON = "/mservices/phone/secure/logon.action";
    public static final String DEF_NOTICE = "/mservices/phone/s/notice.action";
    public static final String DEF_UCLIENT_HOMEPAGE = "/uclient/index.html";
    public static final String DEF_UCLIENT_PLUGIN = "/uclient/uclient_plugins.xml";
    public static final String DEF_COMPONENT = "/mservices/mobilemspaces/MobileCompAdmin.action";
    public static final String DEF_AR_GETWAPSP = "/mservices/phone/numsp.action";
    public static final String DEF_AR_MODIFYUSER = "/mservices/phone/s/moduser.action";
    public static final String DEF_AR_REGISTER = "/mservices/phone/reginnsp.action";
    public static final String DEF_BIND = "/mservices/phone/secure/bind.action";
    
    /**
     * Stored names do not always match the last segment of their default path: KEY_INVITE_URL is
     * "invite" while DEF_INVITE_URL ends in home.action.
     */
    public static final String KEY_PUSHFINISH = "pushfinish";
    public static final String KEY_ONLINEBROWSE = "onlinebrowse";
    public static final String KEY_CLIENTVERSION = "clientversion";
    public static final String KEY_ACTIVATE = "activate";
    public static final String KEY_REGACT = "regact";
    public static final String KEY_BINDREQSMS = "bindreqsms";
    public static final String KEY_BINDACT = "bindact";
    public static final String KEY_REGREQSMS = "regreqsms";
    public static final String KEY_REGMSP = "regmsp";
    public static final String KEY_UCLIENT_BANNER_WEATHER = "uclient_banner_weather";
    public static final String KEY_INVITE_URL = "invite";
    public static final String KEY_ADD_POINT = "pointsadd";
    public static final String KEY_FLOWUPLOAD = "flowupload";
    public static final String KEY_FLOW = "flow";
    public static final String KEY_LOGON = "logon";
    public static final String KEY_NOTICE = "notice";
    public static final String KEY_UCLIENT_HOMEPAGE = "uclient_homepage";
    public static final String KEY_UCLIENT_PLUGIN = "uclient_plugin";
    public static final String KEY_COMPONENT = "component";
    public static final String KEY_AR_GETWAPSP = "numsp";
    public static final String KEY_AR_MODIFYUSER = "moduser";
    public static final String KEY_AR_REGISTER = "reginnsp";
    public static final String KEY_BIND = "bind";
    
    public static final String getServerHost(ContentResolver cr, String def) {
        String host = OMSConf.getString(cr,
                OMSConf.FunctionEntry.GROUP_NAME,
                OMSConf.FunctionEntry.SERVER_HOST);
        
        // A null or empty stored host counts as unset and returns def, which may itself be null.
        return ((null != host) && host.length() >= 1) ? host : def;
    }
    
    /**
     * cmd is used directly as the entry name, so any name in the group can be read, not only the
     * KEY_ constants.
     */
    public static final String getFunctionEntry(ContentResolver cr, String cmd, String def) {
        String url = OMSConf.getString(cr,
                OMSConf.FunctionEntry.GROUP_NAME,
                cmd);
        
        // Same fallback rule as the host: an empty string is treated like a missing entry.
        return ((null != url) && (url.length() >= 1)) ? url : def;
    }
}
