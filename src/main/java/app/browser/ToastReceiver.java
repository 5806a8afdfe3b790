/*
 * Shows a long toast whenever a broadcast arrives, but only while the owning activity's
 * backPressTime is not -1. The receiver reaches that activity through the ReceiverHandle it was
 * given.
 */
package app.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.codec.StringDecoder;

import app.browser.main.WebActivity;

public class ToastReceiver extends BroadcastReceiver {
    public final WebActivity.ReceiverHandle owner;

    public ToastReceiver(WebActivity.ReceiverHandle owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 works as the unset value here, so no toast appears until backPressTime has been set
        // to something else.
        if (owner.activity.backPressTime != -1L) {
            // The text comes from StringDecoder.decodeXorBase64, which URL-safe Base64-decodes its
            // argument and XORs each byte with one fixed key.
            Toast.makeText(owner.activity.getApplicationContext(),
                    StringDecoder.decodeXorBase64(""), Toast.LENGTH_LONG).show();
        }
    }
}
