package permissioncheck;

import android.content.Context;

/**
 * Tells whether a runtime permission is granted to the given context.
 */
public final class PermissionChecker {

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

}
