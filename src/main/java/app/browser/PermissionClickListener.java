/*
 * Dialog button handler that asks the system again, through the chrome client's activity, for a
 * runtime permission under request code 101. WebActivity's permission result handler matches that
 * code to grant or deny the client's pending web permission request.
 */
package app.browser;

import android.content.DialogInterface;

import app.codec.StringDecoder;
import base.compat.util.PermissionRequester;

public class PermissionClickListener implements DialogInterface.OnClickListener {

    public final BrowserChromeClient client;

    public PermissionClickListener(BrowserChromeClient client) {
        this.client = client;
    }

    // asks again for the permission that the web page's request needs
    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionRequester.requestPermissions(client.activity,
                new String[]{StringDecoder.decodeXorBase64("")}, 101);
    }
}
