package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.ItemView;

/** The item shown was removed from the store: close the reader. */
public final class RemovedDialogListener implements DialogInterface.OnClickListener {
    public RemovedDialogListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(DialogInterface dialog, int which) {
        myitemView.finish();
    }

    private ItemView myitemView;

}
