package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that the photo screens lock while the camera preview or the ScaleImageView needs
 * the drags and pinches.
 */
public class LockableScrollView extends ScrollView {

    private boolean myScrollingEnabled = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        myScrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, touches go to the child views untouched.
        return myScrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return myScrollingEnabled && super.onTouchEvent(ev);
    }
}
