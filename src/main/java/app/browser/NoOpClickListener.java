/*
 * Dialog button handler that takes no action on click; it only keeps the chrome client it was
 * given.
 */
package app.browser;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {

    public final BrowserChromeClient client;

    public NoOpClickListener(BrowserChromeClient client) {
        this.client = client;
    }

    // the dialog closes itself
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
