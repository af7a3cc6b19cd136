/*
 * Writes debug messages to the Android log under the tag infoc.
 */
package com.cm.base.infoc.util;

import android.util.Log;

public final class InfocLog {

    public static void log(String msg) {
        Log.d("infoc", msg);
    }
}
