/*
 * Handles a tap on a keyword suggestion list. The chosen string is copied into the search box, the
 * soft keyboard is hidden, focus moves to another view, and the list is emptied and hidden.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

public final class SearchKeywordClickListener implements
		AdapterView.OnItemClickListener {

	private EditText searchBox = null;
	private View focusTarget = null;
	private Context context = null;

	public SearchKeywordClickListener(Context context, EditText searchBox,
			View focusTarget) {
		this.searchBox = searchBox;
		this.context = context;
		this.focusTarget = focusTarget;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (searchBox == null) {
			Log.e("SearchKeywordsOperator", "edit text is null");
			return;
		} else {
			searchBox.clearFocus();
			// The keyboard is hidden only when DeviceRuntime reports an sdkVersion of 3 or more;
			// below that the search box only loses focus.
			if (DeviceRuntime.getInstance().sdkVersion >= 3) {
				InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Adapter items must be Strings. The item is read before setAdapter(null) removes the
			// adapter, so this order must stay.
			String key = (String) parent.getAdapter().getItem(position);
			searchBox.setText(key);
			searchBox.clearFocus();
			this.focusTarget.requestFocus();
			parent.setAdapter(null);
			parent.setVisibility(View.INVISIBLE);
		}
	}
}
