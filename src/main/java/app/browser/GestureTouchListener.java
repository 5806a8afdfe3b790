/*
 * Passes every touch a view receives to a GestureDetector, which reports recognised gestures to a
 * SwipeGestureListener built around the given SwipeCallback.
 */
package app.browser;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public GestureTouchListener(Context context, SwipeCallback callback) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(callback));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's return value decides whether the view treats this event as consumed.
        return gestureDetector.onTouchEvent(event);
    }
}
