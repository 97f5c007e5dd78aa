/*
 * Dialog button listener that finishes the login activity given to its constructor, whichever
 * button index arrives.
 */
package app.installer;

import android.content.DialogInterface;

import com.dradenix.appinstaller.DradeNixAppLoginActivity;

/**
 * Finishes the login activity when the dialog button is clicked.
 */
public final class FinishActivityListener implements DialogInterface.OnClickListener {

    public final DradeNixAppLoginActivity activity;

    public FinishActivityListener(DradeNixAppLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and the button index are not read; any click finishes the activity.
        this.activity.finish();
    }

}
