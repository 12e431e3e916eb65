/*
 * ScrollView that intercepts a touch stream only when the base class would intercept and the
 * gesture moves more vertically than horizontally. Horizontal drags are left to its children. It
 * also draws no fading edges.
 */
package com.galtavex.dealer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView  extends ScrollView{
        private GestureDetector gestureDetector;

        public MyScrollView(Context context, AttributeSet attrs) {
                super(context, attrs);
                // The detector is created in the only constructor, and ScrollGestureListener
                // decides whether a move counts as vertical.
                gestureDetector = new GestureDetector(context, new ScrollGestureListener());
                this.setFadingEdgeLength(0);

        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {

                // Both checks must agree; because && short-circuits, the detector sees an event
                // only when super.onInterceptTouchEvent has returned true.
                return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev)
                               ;
        }

        // 只在纵向滑动时拦截
        class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                                                float distanceY) {

                        // Compares per-event distances. For example, distanceY 12 and distanceX 5
                        // count as vertical and return true, while 3 and 9 return false.
                        return Math.abs(distanceY) > Math.abs(distanceX);
                }
        }

}
