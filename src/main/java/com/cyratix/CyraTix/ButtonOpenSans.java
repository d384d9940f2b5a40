/*
 * A Button whose typeface setter ignores the typeface it is given. It applies the one
 * ParentActivity.getTypeface returns for the requested style, and the three constructors only
 * forward to Button.
 */
package com.cyratix.CyraTix;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonOpenSans extends Button {

    public ButtonOpenSans(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonOpenSans(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonOpenSans(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(ParentActivity.getTypeface(getContext(), style));
    }

}
