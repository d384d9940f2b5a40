// Stands in for the Flurry SDK's agent core q, as far as t and x use it.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class q {
    static String a = "FlurryAgent";

    static void access$900(q agent, s stats, String url) {
    }

    final List a(Context context, List hooks, Long time, int count, boolean flag) {
        return new ArrayList();
    }

    final void a(j event) {
    }

    final long i() {
        return 0;
    }

    final void e(String message) {
    }
}
