/*
 * Dialog button handler that confirms the JavaScript result it was built with, so the page's
 * pending dialog call ends with a positive answer.
 */
package app.browser;

import android.content.DialogInterface;
import android.webkit.JsResult;

public class JsConfirmClickListener implements DialogInterface.OnClickListener {

    public final BrowserChromeClient client;
    public final JsResult result;

    public JsConfirmClickListener(BrowserChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
