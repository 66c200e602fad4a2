/*
 * Dialog listener that calls AddCompCatView.createShortcut for its stored view on any press; it
 * never looks at the dialog or the button index.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.AddCompCatView;

public final class AddCompCatConfirmDialogListener implements DialogInterface.OnClickListener {
    private AddCompCatView addCompCatView;

    public AddCompCatConfirmDialogListener(AddCompCatView v) {
        this.addCompCatView = v;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AddCompCatView.createShortcut(this.addCompCatView);
    }
}
