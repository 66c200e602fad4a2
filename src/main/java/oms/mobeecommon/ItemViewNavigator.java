package oms.mobeecommon;

import oms.mspaces.R;
import oms.mspaces.view.ItemView;

public class ItemViewNavigator
{
	final ItemView view;
	public ItemViewNavigator(ItemView view)
	{
		this.view = view;
	}
	public void warnAtLastPage()
	{
	      if ((this.view.pages[this.view.curIndex].nextFileItem == null) && (this.view.pages[this.view.curIndex].pageIndex >= this.view.pages[this.view.curIndex].fileItem.pageNum - 1) && (!this.view.dialogHelper.isShowing()))
	        this.view.dialogHelper.showText(R.string.msg_reach_the_end, 0);
	}
	
	public void warnAtFirstPage()
	{
	      if ((this.view.pages[this.view.curIndex].prevFileItem == null) && (this.view.pages[this.view.curIndex].pageIndex <= 0) && (!this.view.dialogHelper.isShowing()))
	        this.view.dialogHelper.showText(R.string.msg_reach_the_start, 0);
	}
	public void showPrevPage()
	{
	      if (ItemView.isSwiped(this.view))
	      {
	    	ItemView.setSwiped(this.view, false);
	        return;
	      }
	      ItemView.releaseTasks(this.view);
	      this.view.textViewCount += 1;
	      this.view.pages[this.view.curIndex].scrollView.scrollTo(0, 0);
	      this.view.curIndex = ((this.view.curIndex + 2) % 3);
	      if (!ItemView.goPrevPage(this.view, (this.view.curIndex + 1) % 3))
	      {
	        this.view.dialogHelper.showText(R.string.msg_reach_the_start, 0);
	        this.view.curIndex = ((this.view.curIndex + 1) % 3);
	      }
	      this.view.currentPage = this.view.pages[this.view.curIndex];
	      DataHelper.markTxtRead(this.view.getContentResolver(), this.view.pages[this.view.curIndex].componentId, this.view.pages[this.view.curIndex].itemId, true);
	      ItemView.updateNavButtons(this.view);
	      ItemView.updateWorkspace(this.view);
	}
	public void showNextPage()
	{
	      if (ItemView.isSwiped(this.view))
	      {
	    	ItemView.setSwiped(this.view, false);
	        return;
	      }
	      ItemView.releaseTasks(this.view);
	      this.view.textViewCount += 1;
	      this.view.pages[this.view.curIndex].scrollView.scrollTo(0, 0);
	      this.view.curIndex = ((this.view.curIndex + 1) % 3);
	      if (!ItemView.goNextPage(this.view, (this.view.curIndex + 2) % 3))
	      {
	        this.view.dialogHelper.showText(R.string.msg_reach_the_end, 0);
	        this.view.curIndex = ((this.view.curIndex + 2) % 3);
	      }
	      this.view.currentPage = this.view.pages[this.view.curIndex];
	      DataHelper.markTxtRead(this.view.getContentResolver(), this.view.pages[this.view.curIndex].componentId, this.view.pages[this.view.curIndex].itemId, true);
	      ItemView.updateNavButtons(this.view);
	      ItemView.updateWorkspace(this.view);
	}
}
