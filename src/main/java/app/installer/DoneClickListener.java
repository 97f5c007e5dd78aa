package app.installer;

import android.content.DialogInterface;

/**
 * No-op; the dialog closes itself when a button is pressed.
 */
public final class DoneClickListener implements DialogInterface.OnClickListener { // Done Button Click Listener Class
	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
