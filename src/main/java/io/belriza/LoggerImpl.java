/*
 * Default logger that forwards each level to android.util.Log under one fixed tag.
 */
package io.belriza;

import android.util.Log;

class LoggerImpl implements Logger {
    /**
     * Every message shares this tag, so filtering logcat by it shows all SDK output.
     */
    static final String TAG = "AlAttLib";

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void error(String message) {
        Log.e(TAG, message);
    }

    public void error(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
