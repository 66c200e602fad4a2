package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.BasicActivity;

public final class AddCompCatMultiDeleteDialogListener implements DialogInterface.OnClickListener {
    private BasicActivity addCompCatView;
    private String[] ids;

    public AddCompCatMultiDeleteDialogListener(BasicActivity v, String[] strs) {
        this.addCompCatView = v;
        this.ids = strs;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < this.ids.length; i++) {
            if (this.ids[i] != null && this.ids[i].length() > 0) {
                this.addCompCatView.syncHelper.addCompAt(this.ids[i], 1, -1);
            }
        }
        this.addCompCatView.syncHelper.refreshSync();
        this.addCompCatView.onItemsChosen(this.ids);
    }
}
