/*
 * Turns horizontal flings into WebView history navigation: a right swipe goes back and a left
 * swipe goes forward, when history allows.
 */
package app.browser;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.browser.main.WebActivity;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public BrowserHost host;

    public SwipeGestureListener(BrowserHost host) {
        this.host = host;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Horizontal movement must dominate, and both distance and speed must exceed 50. For
            // example, a fling from (100,200) to (300,230) gives diffX 200 and diffY 30, so it
            // goes back.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 50 && Math.abs(velocityX) > 50) {
                    if (diffX > 0) {
                        // host must be a WebActivity, or the cast throws and is caught below.
                        if (((WebActivity) host).webView.canGoBack()) {
                            ((WebActivity) host).webView.goBack();
                        }
                    } else {
                        if (((WebActivity) host).webView.canGoForward()) {
                            ((WebActivity) host).webView.goForward();
                        }
                    }
                    // A qualifying fling is reported as consumed even when there is no history
                    // step to take.
                    return true;
                }
            }
        } catch (Exception exception) {
            // Any failure, such as a null first event, is logged, and the fling is reported as
            // unhandled.
            logException(exception);
        }
        return false;
    }

    public static void logException(Exception exception) {
        exception.printStackTrace();
    }
}
