package com.cyratix.CyraTix;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * <p>Edit text for use with Open Sans fonts.</p>
 */
public class EditTextOpenSans extends EditText {
    //
    //  Constructors
    //

    public EditTextOpenSans( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    public EditTextOpenSans( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public EditTextOpenSans( Context context ) {
        super( context );
    }

    //
    //  Operations
    //

    /** Sets which open sans variant to use. */
    @Override
    public void setTypeface( Typeface tf, int style ) {
        // The style only picks which typeface ParentActivity returns. The one-argument call
        // applies it as is, without passing the style flags on.
        super.setTypeface( ParentActivity.getTypeface( getContext(), style ) );
    }
}
