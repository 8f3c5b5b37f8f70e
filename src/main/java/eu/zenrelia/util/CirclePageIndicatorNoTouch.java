package eu.zenrelia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * A CirclePageIndicator that consumes all touch events, so it is not possible to turn to another page by touching it.
 */

public class CirclePageIndicatorNoTouch extends CirclePageIndicator{

    public CirclePageIndicatorNoTouch(Context context) {
        super(context);
    }

    public CirclePageIndicatorNoTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicatorNoTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes every touch, including the down event, so the superclass never
        // handles taps or swipes and the page cannot change from here.
        return true;
    }

}
