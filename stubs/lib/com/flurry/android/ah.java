// Stands in for the Flurry SDK's logger ah, as far as x uses it.
package com.flurry.android;

import android.util.Log;

final class ah {
    static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
