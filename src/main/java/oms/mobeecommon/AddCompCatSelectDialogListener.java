package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.BasicActivity;

public final class AddCompCatSelectDialogListener implements DialogInterface.OnClickListener {
    private BasicActivity addCompCatView;
    private String[] ids;

    public AddCompCatSelectDialogListener(BasicActivity v, String[] strs) {
        this.addCompCatView = v;
        this.ids = strs;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.addCompCatView.onItemsChosen(this.ids);
    }
}
