// Stands in for the Flurry SDK's item view v, as far as t uses it.
package com.flurry.android;

import android.content.Context;
import android.view.View;

final class v extends View {
    v(Context context) {
        super(context);
    }

    final q a() {
        return null;
    }
}
