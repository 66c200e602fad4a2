package oms.mspaces.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.FileItem;
import oms.mspaces.R;

/**
 * Base of the article reader and the picture viewer: the item shown, its
 * neighbours in the channel, and the share action. Once the sync service is
 * connected and the screen is created, the item named by the intent is loaded.
 */
public class BaseItemView extends BasicActivity {

	public DialogToastHelper dialogHelper = null;
	public FileItem currentItem = null;
	public FileItem nextItem = null;
	public FileItem prevItem = null;
	public ArrayList titleList = null;
	public String componentId = null;
	public String itemId = null;
	public String picPath = "";
	public int itemCount = 0;
	public boolean restored = false;
	public boolean created = false;
	public View actionBar = null;
	public CommonUtils currentPage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogHelper = new DialogToastHelper(this);
	}

	@Override
	public void onReady() {
		if (created) {
			loadFromIntent();
		}
	}

	/** Loads the item named by the intent (compid, itemid); subclasses call super last. */
	protected void loadFromIntent() {
	}

	/** Puts the picture shown (cur_pic_id) into the share intent. */
	protected void putCurrentPicExtra(Intent intent) {
	}

	public void showLoading(boolean loading) {
		setProgress(loading, loading ? getString(R.string.str_loading_msg) : null);
	}

	/** Shares the item shown through the SNS list (oms.mspaces.sns.SHARE). */
	public void share() {
		Intent intent = new Intent("oms.mspaces.sns.SHARE");
		intent.putExtra("compid", currentPage != null ? currentPage.componentId : componentId);
		intent.putExtra("itemid", currentPage != null ? currentPage.itemId : itemId);
		FileItem shown = currentPage != null ? currentPage.fileItem : currentItem;
		if (shown != null) { // SnsListView builds the text from EXTRA_TEXT, the e-mail subject from EXTRA_SUBJECT
			intent.putExtra(Intent.EXTRA_TEXT, shown.title);
			intent.putExtra(Intent.EXTRA_SUBJECT, shown.title);
		}
		putCurrentPicExtra(intent);
		startActivity(intent);
	}
}
