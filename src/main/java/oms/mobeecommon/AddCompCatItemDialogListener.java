/*
 * Dialog listener bound to one key/value pair: any click on its dialog passes that pair to
 * BasicActivity.onItemChosen, whatever button index arrives.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.BasicActivity;

public final class AddCompCatItemDialogListener implements DialogInterface.OnClickListener {
    private BasicActivity activity;
    private String itemKey;
    private String itemValue;

    public AddCompCatItemDialogListener(BasicActivity v, String key, String value) {
        this.activity = v;
        this.itemKey = key;
        this.itemValue = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.onItemChosen(this.itemKey, this.itemValue);
    }
}
