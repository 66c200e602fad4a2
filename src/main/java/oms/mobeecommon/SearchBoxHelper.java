/*
 * Chooses a keyword box's keyboard action from the configured region.
 */
package oms.mobeecommon;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import oms.mspaces.view.Favorite;

public class SearchBoxHelper {
	/**
	 * Null when the helper is built with the no-argument constructor.
	 */
	public Favorite favorite;

	public SearchBoxHelper() {
		this.favorite = null;
	}

	public SearchBoxHelper(Favorite favorite) {
		this.favorite = favorite;
	}

	public void applyImeOptions(Context context, EditText keywordBox) {
		String region = ReaderConfig.getInstance(context).regionControl;
		// For this one region value, the box shows Done and gets no action listener. Every other
		// region shows Search and submits through a SubmitEditorListener that receives this
		// helper.
		if ("samsung".equals(region)) {
			keywordBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			keywordBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			keywordBox
					.setOnEditorActionListener(new SubmitEditorListener(this));
		}
	}
}
