package app.browser;

// the screen that SwipeGestureListener navigates
public interface BrowserHost {
}
