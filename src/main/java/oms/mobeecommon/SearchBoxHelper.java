package oms.mobeecommon;

import android.content.Context;
import android.widget.EditText;

import oms.mspaces.view.Favorite;

public class SearchBoxHelper {
	public Favorite favorite;

	public SearchBoxHelper() {
		this.favorite = null;
	}

	public SearchBoxHelper(Favorite favorite) {
		this.favorite = null;

		this.favorite = favorite;
	}

	public void applyImeOptions(Context context, EditText keywordBox) {
		String region = ReaderConfig.getInstance(context).regionControl;
		if ("samsung".equals(region)) {
			keywordBox.setImeOptions(6);
		} else {
			keywordBox.setImeOptions(3);
			keywordBox
					.setOnEditorActionListener(new SubmitEditorListener(this));
		}
	}
}
