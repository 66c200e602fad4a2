/*
 * Builds the account menu and rebuilds it on every onResume, so it follows the current account
 * state. That state comes from ApkDownloader.getAccountState and the "is_temp" flag in the account
 * config group. The first row shows the current account, and the set-password and logout rows
 * appear only for a non-temporary account in state 3. Each row is a map bound to text1 and text2
 * through SimpleAdapter, and a tap starts the row's "_intent" when it has one. onCreate only sets
 * up the custom title bar.
 */
package oms.loginserver.view.account;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oms.loginserver.R;
import oms.mobeecommon.AccountConfCloseListener;
import oms.mobeecommon.AccountConfExtraIntent;
import oms.mobeecommon.AccountConfIntent;
import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.ConfigStore;

public class AccountConfActivity extends ListActivity {
	/**
	 * "_name" is shown in text1 and "_desc" in text2.
	 */
	private String[] keys = new String[] {
        "_name", "_desc"
    };
    private int[] viewIds = new int[] {
        android.R.id.text1, android.R.id.text2
    };
    private SimpleAdapter adapter = null;
    private ArrayList items;

    public AccountConfActivity() {
        items = new ArrayList();
    }
    
    /**
     * Builds one row map: the label goes under "_name" as an AccountConfIntent, a non-empty value
     * goes under "_desc" as an AccountConfExtraIntent, and the intent, possibly null, goes under
     * "_intent". A null or empty value leaves "_desc" absent, so SimpleAdapter shows text2 as
     * empty.
     */
    private Map createItem(String item, String value, Intent intent) {
        HashMap pair = new HashMap();
        pair.put("_name", new AccountConfIntent(this, item));
        if(null != value && 0 < value.length()) {
            pair.put("_desc", new AccountConfExtraIntent(this, value));            
        }
        pair.put("_intent", intent);
        return pair;
    }

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.oms_setting_main);

	    ImageView imageleft = (ImageView) findViewById(R.id.windowtitle_icon);
	    imageleft.setImageResource(R.drawable.window_setting);
	    
	    TextView texttitle = (TextView) findViewById(R.id.windowtitle_text);
	    texttitle.setText(R.string.window_title_accountoperationsdetail);
	    
	    ImageView imagecenter = (ImageView) findViewById(R.id.windowtitle_manage_icon);
	    imagecenter.setVisibility(View.GONE);
	    
	    ImageView imagecentertab = (ImageView) findViewById(R.id.windowtitle_manage_settingtab);
	    imagecentertab.setVisibility(View.GONE);
	    imagecentertab.setFocusable(false);
	    
	    ImageView imageright = (ImageView) findViewById(R.id.windowtitle_close_icon);
	    imageright.setImageResource(R.drawable.window_close_icon);
	    // The close icon is the screen's own exit control, since the standard title bar is
	    // removed.
	    imageright.setOnClickListener(new AccountConfCloseListener(this));

    }
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows created with a null intent, such as the current-account row, ignore taps.
		Object obj = adapter.getItem(position);
		if(obj != null && (obj instanceof Map)) {
			Intent toNext = (Intent)((Map)obj).get("_intent");
			if(toNext != null) {
				startActivity(toNext);
			}
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Clearing first stops rows from piling up across repeated resumes.
        items.clear();

		boolean isTemp = false;
		String temp = ConfigStore.queryValue(getContentResolver(), "account", "is_temp");
		// The temporary flag counts only when the stored value is exactly "1".
		if(null != temp && "1".equals(temp)) {
			isTemp = true;
		}
		int acstate = ApkDownloader.getAccountState(getContentResolver());
		String stateText = "";
		// States 3, 1 and 2 map to the state_full, state_temp and state_login strings. Any other
		// value leaves the label empty.
		if(3 == acstate) {
			stateText = this.getResources().getString(R.string.state_full);
		} else if(1 == acstate) {
			stateText = this.getResources().getString(R.string.state_temp);
		} else if(2 == acstate) {
			stateText = this.getResources().getString(R.string.state_login);
		}

        // For a nonzero state, the row shows the logon name, or the default_name string for a
        // temporary account, followed by the state label in parentheses. For example, "user1" in
        // state 2 gives "user1(" plus the state_login text plus ")". State 0 shows menu_nologinyet
        // instead.
        if(0 != acstate) {
			String t;
			t = "";
			String s = ApkDownloader.getLogonName(getContentResolver());
			if(isTemp)
				s = this.getResources().getString(R.string.default_name);
			
	        if(null != s)
	        	t += s;
	        
	        if(null != stateText && 0 < stateText.length()) {
	        	t = t + "(" + stateText + ")";
	        }
	        items.add(createItem(this.getResources().getString(R.string.menu_currentaccount), t, null));
        }
        else {
        	items.add(createItem(this.getResources().getString(R.string.menu_currentaccount), 
        			this.getResources().getString(R.string.menu_nologinyet), null));  
        }
        
        // The password row uses the same condition as the logout row below: state 3 and not
        // temporary.
        if(!isTemp && 3 == acstate) {
	        items.add(createItem(this.getResources().getString(R.string.setpassword_title),
	        		null, new Intent(getApplicationContext(), SetPasswordActivity.class)));
        }
        
		items.add(createItem(this.getResources().getString(R.string.login_title),
				null, new Intent(getApplicationContext(), LoginActivity.class)));

		items.add(createItem(this.getResources().getString(R.string.menu_reg),
        		this.getString(R.string.menu_reg_message),
        		new Intent(getApplicationContext(), RegisterActivity.class)));
        
        items.add(createItem(this.getResources().getString(R.string.menu_activate),
        		this.getString(R.string.menu_activate_message1) + "\n" + this.getString(R.string.menu_activate_message2) + "\n" + this.getString(R.string.menu_activate_message3),
        		new Intent(getApplicationContext(), RegActivateActivity.class)));
        
        if(!isTemp && 3 == acstate) {
	        items.add(createItem(this.getResources().getString(R.string.logout_title), null,
	        		new Intent(getApplicationContext(), LogoutActivity.class)));
        }
        
        // A new adapter is built because items was just rebuilt.
        adapter = new SimpleAdapter(this, items, R.layout.oms_setting_main_item, keys, viewIds);
        setListAdapter(adapter);
    }
}
