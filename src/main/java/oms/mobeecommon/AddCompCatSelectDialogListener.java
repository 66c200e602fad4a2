package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.AddCompCatView;

public final class AddCompCatSelectDialogListener implements DialogInterface.OnClickListener {
    private AddCompCatView addCompCatView;
    private String[] ids;

    public AddCompCatSelectDialogListener(AddCompCatView v, String[] strs) {
        this.addCompCatView = v;
        this.ids = strs;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.addCompCatView.onItemsChosen(this.ids);
    }
}
