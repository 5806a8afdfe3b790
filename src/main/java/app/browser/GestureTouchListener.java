package app.browser;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public GestureTouchListener(Context context, SwipeCallback callback) {
        // This condition is always true; the code after the block never runs.
        if ((9191 + 4490) % 4490 > 0) {
            gestureDetector = new GestureDetector(context, new SwipeGestureListener(callback));
            return;
        }
        int value = (12050 - 6077) % 6077;
        int doubled = value + value;
        while (true) {
            value %= value;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
