/*
 * Interface whose onInterceptTouch lets the overlay consume a touch; it also takes enable flags
 * and a MapGestureListener.
 */
package yoda.rearch.map;

import android.view.MotionEvent;

public interface TouchInterceptor {

    void setScrollEnabled(boolean enabled);

    void setClickEnabled(boolean enabled);

    boolean onInterceptTouch(MotionEvent ev);

    void setListener(MapGestureListener listener);
}
