package app.browser;

// what GestureTouchListener hands to SwipeGestureListener
public interface SwipeCallback extends BrowserHost {
}
