/*
 * Dialog button handler that turns down a web page's pending permission request: it shows a short
 * toast through the client's context, then denies the request the client holds.
 */
package app.browser;

import android.content.DialogInterface;
import android.widget.Toast;

import app.codec.StringDecoder;

public class ToastClickListener implements DialogInterface.OnClickListener {

    public final BrowserChromeClient client;

    public ToastClickListener(BrowserChromeClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(client.context, StringDecoder.decodeXorBase64(""), Toast.LENGTH_SHORT).show();
        client.pendingPermissionRequest.deny();
    }
}
