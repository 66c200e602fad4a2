package oms.mspaces.view;

import android.content.DialogInterface;

/** Accepted offer of a launcher shortcut to the app. */
public final class CreateShortcutDialogListener implements DialogInterface.OnClickListener {
	private Favorite favorite;

	public CreateShortcutDialogListener(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Favorite.createAppShortcut(favorite);
	}
}
