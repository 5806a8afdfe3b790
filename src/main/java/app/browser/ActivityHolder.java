/*
 * Wraps a WebActivity reference in an ActivityCallback, so code typed against that interface can
 * reach the activity.
 */
package app.browser;

import app.browser.main.WebActivity;
import base.view.widget.event.ActivityCallback;

public class ActivityHolder implements ActivityCallback {

    // ================= ACTIVITY 
    public final WebActivity activity;

    public ActivityHolder(WebActivity activity) {
        this.activity = activity;
    }
}
