/*
 * Dialog listener that hands its fixed id array to BasicActivity.onItemsChosen on any click;
 * unlike the multi-delete listener, it registers nothing with syncHelper.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.BasicActivity;

public final class AddCompCatSelectDialogListener implements DialogInterface.OnClickListener {
    private BasicActivity activity;
    private String[] ids;

    public AddCompCatSelectDialogListener(BasicActivity v, String[] ids) {
        this.activity = v;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.onItemsChosen(this.ids);
    }
}
