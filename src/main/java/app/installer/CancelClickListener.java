package app.installer;

import android.content.DialogInterface;

/**
 * No-op; the dialog closes itself when a button is pressed.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener{ // Cancel Button Click Listener Class

	@Override
	public final void onClick(DialogInterface dialog, int which) {}

}
