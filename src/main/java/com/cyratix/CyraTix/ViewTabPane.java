/*
 * Draws a tab strip for a swipe pager: when the title count equals the tab count it shows centred
 * text tabs with a thin full-width line and a thick marker under the current tab, otherwise it
 * shows one small circle per tab with the current one filled. The host must call setActivity
 * before anything is drawn or setPosition is called, since both depend on the activity and its
 * dp-to-pixel conversion. Taps on text tabs move the pager directly, while setPosition updates the
 * marker and informs the activity.
 */
package com.cyratix.CyraTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is a horizontal swipable circle manager for Fragments and the Activity they live in
 */
public class ViewTabPane extends View {
    //headless data
    private ParentActivity activity;    //main activity
    /**
     * Width of each text tab is the view width divided by this, and the number of circles drawn in
     * circle mode.
     */
    private int numTabs;                //number of overall swipe tabs
    private ViewPager pager;            //associated swipe handler
    private int position;               //current tab index
    /**
     * Text tabs are used only when this list's size equals numTabs; any other size, or null,
     * switches to circles.
     */
    private List<String> titles = new ArrayList<>();

    /**
     * Reused on every draw for the line and marker rectangles instead of allocating inside onDraw.
     */
    private Rect bounds = new Rect();
    private Rect textBounds = new Rect();
    private Paint paint = new Paint();

    /**
     * These sizes start in dp and are converted to pixels in place by setActivity.
     */
    private int thinLineHeight = 1;
    private int thickLineHeight = 3;
    private int textSize = 20;

    private int circleRadius = 4;

    private int padding = 3;

    //creation handler
    public ViewTabPane(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewTabPane(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewTabPane(Context context) {
        super(context);
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }
    public void setNumTabs(int numTabs) {
        this.numTabs = numTabs;
    }
    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * Needs setActivity to have run first, since the activity is called here before the redraw is
     * requested.
     */
    public void setPosition(int position) {
        this.position = position;
        activity.viewTabSetPosition(position);
        invalidate();   //forces redraw
    }

    public int getPosition() {
        return position;
    }


    //handles main activity relationship
    public void setActivity(ParentActivity activity) {
        this.activity = activity;
        // Paint is set up once here and then shared by every line, text and circle drawn in
        // onDraw.
        paint.setColor(activity.getResources().getColor(R.color.blue));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Resets the index without calling the activity, unlike setPosition.
        position = 0;


        textSize = activity.convertDpToPixel(textSize);
        paint.setTextSize(textSize);

        thinLineHeight = activity.convertDpToPixel(thinLineHeight);
        paint.setStrokeWidth(thinLineHeight);
        paint.setAntiAlias(true);

        thickLineHeight = activity.convertDpToPixel(thickLineHeight);
        circleRadius = activity.convertDpToPixel(circleRadius);
        padding = activity.convertDpToPixel(padding);
    }

    private boolean isTraditionalTabs() {
        //determine if the Fragments have proper names
        return titles != null && titles.size() == numTabs;
    }


    //draw content
    @Override
    public void onDraw(Canvas canvas) {

        // Nothing is drawn until setActivity has supplied the colours and pixel sizes.
        if (activity != null) {
            //draw blue line
            if (isTraditionalTabs()) {
                paint.setColor(activity.getResources().getColor(R.color.blue));
                bounds.set(0, getHeight() - thinLineHeight, getWidth(), getHeight());
                canvas.drawRect(bounds, paint);
                // Kept as a float so tab edges spread evenly; width 300 with 4 tabs gives 75 per
                // tab.
                float tabSize = (float)getWidth()/numTabs;
                // Thick marker spans only the current tab, for example position 2 covers x from
                // 150 to 225 at width 300.
                bounds.set((int)(position*tabSize), getHeight() - thickLineHeight, (int)((position+1)*tabSize), getHeight());
                canvas.drawRect(bounds, paint);
                // Text must fit in the strip above the thick marker.
                int tabHeight = getHeight() - thickLineHeight;
                //3/4 width of a tab, 3/5 height of tabBar
                paint.setTextSize(textSize);
                // Starts from the full size each draw and shrinks one pixel at a time until every
                // title fits within three fifths of the tab height and three quarters of the tab
                // width; with tabSize 80 a title must be at most 60 pixels wide.
                int testTextSize = textSize;
                boolean resize;
                do {
                    resize = true;
                    Iterator<String> iterator = titles.iterator();
                    while (iterator.hasNext()) {
                        String s = iterator.next();
                        paint.getTextBounds(s, 0, s.length(), textBounds);
                        // Integer arithmetic: a tab height of 52 gives a height limit of 31.
                        if (textBounds.height() > tabHeight*3/5 || textBounds.width() > tabSize*3/4) {
                            resize = false;
                            break;
                        }
                    }
                    if (!resize) {
                        // The shrunken size is kept for this draw only, and paint keeps it until
                        // the next draw resets it.
                        testTextSize--;
                        paint.setTextSize(testTextSize);
                    }
                } while (!resize);
                for (int i = 0; i < titles.size(); i++) {
                    int tabLeft = (int)(i*tabSize);
                    int tabRight = (int)((i+1)*tabSize);
                    int tabBottom = getHeight() - thickLineHeight;
                    String s = titles.get(i);
                    paint.getTextBounds(s, 0, s.length(), textBounds);
                    // Current tab's title is blue and all others are grey.
                    paint.setColor(activity.getResources().getColor(i == position ? R.color.blue : R.color.grey));
                    // Paint aligns text to the centre, so x is the tab's midpoint; y puts the
                    // baseline about halfway between the top and the marker, lowered by half the
                    // text size and raised by the padding.
                    canvas.drawText(s,
                            (tabLeft + tabRight) / 2,
                            (tabBottom + 0 + testTextSize) / 2 - padding,
                            paint);

                }
            } else {
                //draw circles
                int diameter = circleRadius * 2;
                // Gap between circles is two thirds of the radius, rounded down by integer
                // division, so a radius of 6 gives 4.
                int buffer = circleRadius * 2 / 3;
                // X of the first circle, the row's left edge plus the radius, e.g. width 100, 3
                // tabs, radius 6: row 44 wide, (100 - 44 + 12) / 2 = 34.
                int circleCenterX = (getWidth() - (diameter*numTabs + (numTabs-1)*buffer) + diameter) / 2;
                // Every circle in the row shares this vertical centre.
                int circleCenterY = getHeight()/2;
                for (int i = 0; i < numTabs; i++) {
                    // Only the current circle is filled; the rest are outlined.
                    paint.setStyle(i == position ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                    canvas.drawCircle(circleCenterX,circleCenterY,circleRadius,paint);
                    // Steps one diameter plus one gap to the next centre.
                    circleCenterX += diameter + buffer;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //move to a ViewPager swipe handler
        if (isTraditionalTabs()) {
            switch (event.getAction()) {
                // Claiming the down event is what makes the matching up event arrive here.
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    float tabSize = (float) getWidth() / numTabs;
                    // Tap x picks the tab: width 300 with 3 tabs and x 250 gives 250 / 100 = tab
                    // 2.
                    int tab = (int) (event.getX() / tabSize);
                    // Jumps without animation.
                    pager.setCurrentItem(tab, false);
                    return false;
            }
        }
        return false;
    }
}
