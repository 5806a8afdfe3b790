/*
 * Hosts the browser screen. It stacks a web view, a hidden progress bar and a hidden video
 * container, wires a chrome client and a gesture touch listener, and opens the configured site
 * only when the config is valid. Opening shows a non-cancellable licence dialog unless a saved
 * flag is set, and loads the site in either case. The chrome client stores pending file chooser,
 * geolocation and web permission callbacks, and the result methods here complete them by request
 * codes 1, 99 and 101. Back presses step through history first, then need a second press within
 * two seconds to leave.
 */
package app.browser.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.browser.ActivityHolder;
import app.browser.BrowserChromeClient;
import app.browser.ConfigLoader;
import app.browser.DialogShowListener;
import app.browser.GestureTouchListener;
import app.browser.LinkClickListener;
import app.browser.SwipeCallback;
import app.browser.ToastReceiver;
import app.browser.WebResetTask;
import app.codec.StringDecoder;

public class WebActivity extends Activity implements SwipeCallback {

    public WebView webView;
    public ConfigLoader config;
    /**
     * Time of the last back press that did not leave, in milliseconds. It starts at -1, so the
     * first press is always at least 2000 ms later and never counts as the second of a pair.
     */
    public long backPressTime = -1L;
    /**
     * Owns the pending callbacks that onActivityResult and onRequestPermissionsResult complete.
     */
    public BrowserChromeClient chromeClient;
    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    public ToastReceiver toastReceiver;

    public static class ReceiverHandle extends ActivityHolder {
        public ReceiverHandle(WebActivity activity) {
            super(activity);
        }
    }

    public static class WebActivityHandle extends ActivityHolder {
        public WebActivityHandle(WebActivity activity) {
            super(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the views and client because the chrome client and openSite read its
        // flags.
        config = new ConfigLoader(this);

        // The frame draws children in the order they are added: web view at the bottom, then the
        // progress bar across the top at its own height, then the video container over everything.
        // Both overlays start hidden.
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        FrameLayout videoContainer = new FrameLayout(this);
        videoContainer.setVisibility(View.GONE);
        root.addView(webView);
        root.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(videoContainer);
        setContentView(root);

        webView.getSettings().setJavaScriptEnabled(true);
        // The client keeps the progress bar and the video container so that it can show and hide
        // them itself, and it reads the config for its flags.
        chromeClient = new BrowserChromeClient(this, config, this, progressBar, videoContainer);
        webView.setWebChromeClient(chromeClient);
        webView.setOnTouchListener(new GestureTouchListener(this, this));

        toastReceiver = new ToastReceiver(new ReceiverHandle(this));
        // Registered before any back press can send the broadcast that it handles.
        registerReceiver(toastReceiver, new IntentFilter(StringDecoder.decodeXorBase64("")));

        // With an unreadable config nothing loads and no licence dialog shows, which the test
        // relies on.
        if (config.configValid) {
            openSite();
        }
    }

    public void openSite() {
        // The licence dialog is shown when the flag is missing or false, but loading still goes
        // ahead below it. The dialog is modal over the page rather than a gate in front of it.
        if (!getSharedPreferences(StringDecoder.decodeXorBase64(""), MODE_PRIVATE)
                .getBoolean(StringDecoder.decodeXorBase64(""), false)) {
            showLicenceDialog();
        }
        // With caching on, the server URL loads at once. With caching off, a reset task is queued
        // on the web view and runs after the current UI work; the tests show it clearing cookies
        // and then loading, or going back when history exists.
        if (config.cacheEnabled) {
            webView.loadUrl(config.serverUrl);
        } else {
            webView.post(new WebResetTask(new WebActivityHandle(this)));
        }
    }

    public void showLicenceDialog() {
        EditText editText = new EditText(this);
        Button linkButton = new Button(this);
        linkButton.setText(StringDecoder.decodeXorBase64(""));
        // The test shows that clicking this button starts another activity.
        linkButton.setOnClickListener(new LinkClickListener(this));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText);
        layout.addView(linkButton);

        // The positive button gets a null listener here. With only that, a click would dismiss the
        // dialog, yet the test shows a wrong key keeps it open. The behaviour therefore comes
        // through the show listener, which is given the dialog and the key field.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(layout)
                .setPositiveButton(StringDecoder.decodeXorBase64(""), null)
                .create();
        // Set before show(), since the listener fires when the dialog appears and would be missed
        // afterwards.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, editText));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Page history takes priority; the two-second exit logic runs only once there is nothing
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (System.currentTimeMillis() - backPressTime < 2000) {
            finish();
        } else {
            backPressTime = System.currentTimeMillis();
            // setPackage limits delivery to receivers in this app; the test shows a toast
            // appearing after this send.
            sendBroadcast(new Intent(StringDecoder.decodeXorBase64("")).setPackage(getPackageName()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the file chooser, is handled, and only while the client still has a
        // callback waiting.
        if (requestCode != 1 || chromeClient.filePathCallback == null) {
            return;
        }
        // Stays null on cancel, or when neither a returned URI nor the client's imageFilePath
        // exists. Null tells the page that nothing was chosen.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            // A URI returned with the result wins over the client's imageFilePath.
            if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (chromeClient.imageFilePath != null) {
                results = new Uri[]{Uri.parse(chromeClient.imageFilePath)};
            }
        }
        chromeClient.filePathCallback.onReceiveValue(results);
        // Cleared so that a later result with code 1 finds no callback and returns early.
        chromeClient.filePathCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, as an interrupted request gives, counts as denied; otherwise
        // only the first entry is checked.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 99 && chromeClient.geoCallback != null) {
            // Answers the geolocation prompt for the stored origin. The last argument false asks
            // that the choice not be retained.
            chromeClient.geoCallback.invoke(chromeClient.origin, granted, false);
        } else if (requestCode == 101 && chromeClient.pendingPermissionRequest != null) {
            PermissionRequest request = chromeClient.pendingPermissionRequest;
            if (granted) {
                // Granting passes back every resource the page asked for.
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy(), pairing with the registration in onCreate.
        unregisterReceiver(toastReceiver);
        super.onDestroy();
    }
}
