/*
 * A TextView whose two-argument setTypeface ignores the typeface passed in. It applies the one
 * that ParentActivity.getTypeface returns for the view's context and the given style.
 */
package com.cyratix.CyraTix;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewOpenSans extends TextView{

    public TextViewOpenSans(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewOpenSans(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TextViewOpenSans(Context context) {
        super(context);

    }

    @Override
    public void setTypeface(Typeface tf ,int style) {
        // tf is discarded; only style picks the face.
        super.setTypeface(ParentActivity.getTypeface(getContext(), style));
    }

}
