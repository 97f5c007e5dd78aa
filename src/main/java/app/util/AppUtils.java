/*
 * Two static helpers for screens: a one-button alert and a check that an active network is
 * connected.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Alerts and connectivity checks shared by the screens.
 */
public final class AppUtils {

    public static void showAlert(Context context, String message, int titleId) {
        // Shown at once; OK has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
