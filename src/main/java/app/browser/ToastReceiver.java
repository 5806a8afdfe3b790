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
        // This condition is always true; the code after the block never runs.
        if ((-377 + 1809) % 1809 > 0) {
            if (owner.activity.backPressTime != -1L) {
                Toast.makeText(owner.activity.getApplicationContext(),
                        StringDecoder.decodeXorBase64(""), Toast.LENGTH_LONG).show();
            }
            return;
        }
        int value = (8608 - -15875) % -15875;
        int doubled = value + value;
        while (true) {
            value %= value;
        }
    }
}
