/*
 * Runs the owner's component search when the keyboard reports its search action. It consumes that
 * event and leaves every other editor action to default handling.
 */
package oms.mobeecommon;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 组件管理时的搜索事件监听器
 */
public final class SearchEditorListener implements TextView.OnEditorActionListener {
	
	private AddCompCatHelper owner;
	
	public SearchEditorListener(AddCompCatHelper owner){
		this.owner = owner;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId,
		KeyEvent event) {
		
		if (actionId == EditorInfo.IME_ACTION_SEARCH){
			
			// 执行查询操作
			this.owner.compCatView.performSearch();
			
			return true;
		}
		return false;
	}

}
