/*
 * Dialog button listener that ends the login activity passed to its constructor, whatever button
 * was pressed.
 */
package app.installer;

import android.content.DialogInterface;

import com.dradenix.appinstaller.DradeNixAppLoginActivity;

/**
 * Finishes the login activity when the dialog button is clicked.
 */
public final class FinishDialogListener implements DialogInterface.OnClickListener {

    public final DradeNixAppLoginActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Neither the dialog nor the index is read, so every button closes the screen.
        activity.finish();
    }

    public FinishDialogListener(DradeNixAppLoginActivity activity) {
        this.activity = activity;
    }

}
