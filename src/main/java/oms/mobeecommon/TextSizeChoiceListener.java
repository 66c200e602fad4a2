package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.ItemView;

/** Text size chosen from text_size_level: 8 + 4 * level points, kept in the settings. */
public final class TextSizeChoiceListener implements DialogInterface.OnClickListener {
    public TextSizeChoiceListener(ItemView itemView) {
        myitemView = itemView;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ReaderConfig config = ReaderConfig.getInstance(myitemView.getApplicationContext());
        config.fontSize = 8 + 4 * which;
        config.saveSettings();
        ItemView.applyTextSize(myitemView, config.fontSize);
        dialog.dismiss();
    }

    private ItemView myitemView;

}
