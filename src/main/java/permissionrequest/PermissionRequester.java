package permissionrequest;

import android.app.Activity;

/**
 * Asks for runtime permissions with request code 1, the code the activities' results handle.
 */
public final class PermissionRequester {

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

}
