package oms.mobeecommon;

import android.content.DialogInterface;
import android.widget.Spinner;

import oms.mspaces.view.ItemView;

/** OK of the reader's page chooser: loads the page picked on the next screen and moves there. */
final class ItemViewPageSelectListener implements DialogInterface.OnClickListener {
    private ItemViewQuantityClickListener owner;
    private Spinner spinner;
    private int selectedPage;

    ItemViewPageSelectListener(ItemViewQuantityClickListener owner, Spinner spinner, int selectedPage) {
        this.owner = owner;
        this.spinner = spinner;
        this.selectedPage = selectedPage;
    }

    public final void onClick(DialogInterface dialog, int which) {
        int selectedItemPosition = spinner.getSelectedItemPosition();
        ItemView v = owner.myitemView;
        if (selectedItemPosition != selectedPage && ItemView.showPageAtExternal(v, v.curIndex, selectedItemPosition)) {
            v.curIndex = (v.curIndex + 1) % 3;
            ItemView.setSwiped(v, true);
            v.workspace.scrollToScreen(v.curIndex == 0 ? 3 : v.curIndex);
            v.currentPage = v.pages[v.curIndex];
            ItemView.updateNavButtons(v);
            ItemView.updateWorkspace(v);
        }
    }
}
