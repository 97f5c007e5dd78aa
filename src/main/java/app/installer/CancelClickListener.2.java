package app.installer;

import android.view.View;

import com.dradenix.appinstaller.DradeNixAppLoginActivity;

/**
 * Closes the login activity when clicked.
 */
public final class CancelClickListener implements View.OnClickListener {

    public final DradeNixAppLoginActivity activity;

    public CancelClickListener(DradeNixAppLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

}
