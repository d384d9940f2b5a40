// Stands in for the Flurry SDK's CatalogActivity, as far as t uses it.
package com.flurry.android;

import android.view.View;

final class CatalogActivity implements View.OnClickListener {
    q e;
    aj f;

    static long access$800(CatalogActivity c) {
        return 0;
    }

    public void onClick(View view) {
    }
}
