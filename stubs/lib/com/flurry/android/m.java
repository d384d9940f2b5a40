// Stands in for the Flurry SDK's header view m, as far as t uses it.
package com.flurry.android;

import android.content.Context;
import android.view.View;

final class m extends View {
    m(CatalogActivity catalogActivity, Context context) {
        super(context);
    }
}
