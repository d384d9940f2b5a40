/*
 * Maps pager positions 0 to 3 to the views page0 to page3 that already sit in the activity's
 * layout, instead of creating new views.
 */
package com.cyratix.CyraTix;

import android.view.View;

/**
 * <p>An adapter for the view pager</p>
 */
public class MainPagerAdapter extends GKPagerAdapter {
    public MainPagerAdapter( ParentActivity activity ) {
        super( activity );
    }

    @Override
    public Object instantiateItem( View collection, int position ) {
        int id;
        switch ( position ) {
            case 0:
                id = R.id.page0;
                break;
            case 1:
                id = R.id.page1;
                break;
            case 2:
                id = R.id.page2;
                break;
            case 3:
                id = R.id.page3;
                break;
            default:
                // Any other position looks up id 0.
                id = 0;
                break;
        }
        return activity.findViewById( id );
    }
}
