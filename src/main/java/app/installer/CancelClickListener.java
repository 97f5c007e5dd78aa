package app.installer;

import android.content.DialogInterface;
import android.view.View;

import com.dradenix.appinstaller.DradeNixAppLoginActivity;

/**
 * As a dialog button: no-op; the dialog closes itself when a button is pressed.
 * As a view click: closes the login activity.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener, View.OnClickListener{ // Cancel Button Click Listener Class

    public final DradeNixAppLoginActivity activity;

    public CancelClickListener() {
        this.activity = null;
    }

    public CancelClickListener(DradeNixAppLoginActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {}

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

}
