/*
 * Lets one observer see every touch that reaches this frame, before the children do and without
 * consuming it.
 */
package com.obdaro.android.mln.app.ui.radar.layers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A FrameLayout that shows each touch to its observer before dispatching it. */
public class TouchableFrameLayout extends FrameLayout {
    public interface TouchObserver {
        void observedTouchEvent(MotionEvent event);
    }

    private TouchObserver observer;

    public TouchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObserver(TouchObserver observer) {
        this.observer = observer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The observer is called with no null check, so setObserver must run before the first
        // touch arrives. The result from super is returned unchanged, so observing never changes
        // who handles the touch.
        observer.observedTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
