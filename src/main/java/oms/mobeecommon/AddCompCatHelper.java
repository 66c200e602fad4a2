/*
 * Gives an AddCompCatView holder two helpers: one launches the configuration editor for a result,
 * and one chooses the keyword field's keyboard action from the region setting.
 */
package oms.mobeecommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import oms.mspaces.view.AddCompCatView;

public class AddCompCatHelper {
	
	public AddCompCatView compCatView;
	
	public AddCompCatHelper() {
		compCatView = null;
	}
	
	public AddCompCatHelper(AddCompCatView compCatView) {  
		this.compCatView = compCatView;
	}
    
    public final static void startConfigEdit(Activity activity, int requestCode){
    	Intent intent = new Intent(Intent.ACTION_EDIT, ConfigStore.confUri);
		intent.putExtra("confgroup", "");
		activity.startActivityForResult(intent, requestCode);
    }
    
    public void configureImeOptions(Context context, EditText keywordEditText) {
		// The literal is on the left, so a null regionControl falls to the else branch. Only that
		// branch attaches a SearchEditorListener, so no editor-action callback is set here when
		// the Done action is used.
		if ("samsung".equals(ReaderConfig
				.getInstance(context).regionControl)) {
			keywordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	
		} else {
			keywordEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			keywordEditText.setOnEditorActionListener(new SearchEditorListener(this));
		}
	}
}
