/*
 * Dialog button listener whose click does nothing, for buttons that need no action.
 */
package app.installer;

import android.content.DialogInterface;

/**
 * A dialog click listener that does nothing.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }

}
