/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package ae.quadebex.camelstay.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "CamelStay";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
