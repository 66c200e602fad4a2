/*
 * Submits the owner's search when the keyboard reports its search action. Returning true consumes
 * that event, while other actions return false so default handling continues.
 */
package oms.mobeecommon;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 搜索框提交事件监听器
 */
public final class SubmitEditorListener implements TextView.OnEditorActionListener {
	private SearchBoxHelper owner;
	
	public SubmitEditorListener(SearchBoxHelper owner){
		this.owner = owner;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		
		if (actionId == EditorInfo.IME_ACTION_SEARCH){
			
			// 提交搜索
			this.owner.favorite.submitSearch();
			
			return true;
		}
		
		return false;
	}
}
