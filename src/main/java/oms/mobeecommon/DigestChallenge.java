/*
 * Parses an HTTP authentication challenge header into its scheme, realm, nonce and opaque values
 * by plain substring search. It also reads a saved Weibo access token from shared preferences.
 */
package oms.mobeecommon;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class DigestChallenge {
    public String header;
    
    public DigestChallenge(){}
    public DigestChallenge(AutoLoginTask task, String header){
    	this.header = header;
    }
    
    public static Oauth2AccessToken loadToken(Context context){
     	Oauth2AccessToken accessToken = new Oauth2AccessToken();
		// Missing keys fall back to the defaults given here instead of failing.
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",Context.MODE_APPEND);
		accessToken.setToken(pref.getString("token", ""));
		accessToken.setExpiresTime(pref.getLong("expiresTime", 0));
		return accessToken;
    }
    
    // 1: Basic, 2: Digest, 0: none
    public int getAuthType(){
    	
    	// Basic is tested first, so a header naming both schemes reports 1.
    	if(-1 != header.indexOf("Basic")) return 1;
    	else if(-1 != header.indexOf("Digest")) return 2;
    	return 0;
    }

    public String getRealm(){
    	
    	// Skips the seven characters of realm=" and cuts at the next quote, so realm="home",
    	// nonce="n1" yields home.
    	String temp = header.substring(header.indexOf("realm=\"")+7);
    	temp = temp.substring(0, temp.indexOf("\""));
    	 
    	return temp;
    }

    public String getNonce(){
    	
    	// Same scan as getRealm, with nonce=" also seven characters long.
    	String temp = header.substring(header.indexOf("nonce=\"")+7);
    	temp = temp.substring(0, temp.indexOf("\""));
    	 
    	return temp;
    }
    
    public String getOpaque(){
    	
    	// opaque is optional: without one in the challenge, the answer echoes it empty
    	if(-1 == header.indexOf("opaque=\"")) return "";
    	// Offset 8 is the length of opaque=".
    	String temp = header.substring(header.indexOf("opaque=\"")+8);
    	temp = temp.substring(0, temp.indexOf("\""));
    	 
    	return temp;
    }
}
