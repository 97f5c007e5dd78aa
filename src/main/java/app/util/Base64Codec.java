/*
 * Thin wrapper over android.util.Base64 with DEFAULT flags; malformed text makes it throw
 * IllegalArgumentException.
 */
package app.util;

import android.util.Base64;

/**
 * Decodes the base64 text the service sends, such as app logos.
 */
public final class Base64Codec {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

}
