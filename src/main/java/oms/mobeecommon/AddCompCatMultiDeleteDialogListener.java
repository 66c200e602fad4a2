/*
 * Dialog listener that, on a click, calls the activity's syncHelper.addCompAt(id, 1, -1) for each
 * non-empty id, then calls refreshSync once and finally onItemsChosen.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.BasicActivity;

public final class AddCompCatMultiDeleteDialogListener implements DialogInterface.OnClickListener {
    private BasicActivity activity;
    private String[] ids;

    public AddCompCatMultiDeleteDialogListener(BasicActivity v, String[] ids) {
        this.activity = v;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < this.ids.length; i++) {
            if (this.ids[i] != null && this.ids[i].length() > 0) {
                this.activity.syncHelper.addCompAt(this.ids[i], 1, -1);
            }
        }
        this.activity.syncHelper.refreshSync();
        // Gets the whole array, including any null or empty ids skipped above.
        this.activity.onItemsChosen(this.ids);
    }
}
