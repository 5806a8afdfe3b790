/*
 * On click, opens a fixed decoded URI through an intent whose action is also decoded.
 */
package app.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.codec.StringDecoder;

import app.browser.main.WebActivity;

public class LinkClickListener implements View.OnClickListener {

    public final WebActivity activity;

    public LinkClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        Uri uri = Uri.parse(StringDecoder.decodeXorBase64(""));
        Intent intent = new Intent(
                StringDecoder.decodeXorBase64(""), 
                uri);
        
        // Throws ActivityNotFoundException if no installed app handles the intent.
        activity.startActivity(intent);
    }
}
