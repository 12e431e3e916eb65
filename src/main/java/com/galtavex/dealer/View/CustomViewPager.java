/*
 * Keeps a ViewPager usable under multi-touch by catching the IllegalArgumentException that either
 * touch entry point may throw. When it is caught, the event counts as not intercepted or not
 * handled, and the gesture goes on instead of crashing.
 */
package com.galtavex.dealer.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager。多指缩放时 ViewPager 偶尔抛出
 * IllegalArgumentException (pointerIndex out of range)，这里吞掉它。
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // false means this event is not intercepted, so the child view keeps the touch.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // false means the event counts as not handled by the pager.
            return false;
        }
    }
}
