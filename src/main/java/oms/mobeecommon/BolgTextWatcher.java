/*
 * Refreshes the compose activity's word count after each edit to the watched text. The
 * before-change and on-change callbacks do nothing.
 */
package oms.mobeecommon;

import android.text.Editable;
import android.text.TextWatcher;

import oms.mspaces.view.sns.NewBolg;

public final class BolgTextWatcher implements TextWatcher {
	private NewBolg bolg;
	
	public BolgTextWatcher(NewBolg bolg) {
		this.bolg = bolg;
	}
	
	@Override
	public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// do nothing
	}
	
	@Override
	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		// do nothing
	}
	
	@Override
	public final void afterTextChanged(Editable arg0) {
		// Called after the edit is applied, so the count sees the new text.
		NewBolg.updateWordCount(bolg);
	}
}
