/*
 * Resets the owner activity's WebView. run deletes all Web Storage data and every cookie, turns
 * the app cache on, and then either goes back one page or, if there is no history, loads the
 * configured server URL. The two static helpers each wrap a single WebSettings or WebView call.
 */
package app.browser;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import app.browser.main.WebActivity;

public class WebResetTask implements Runnable {
    public final WebActivity.WebActivityHandle owner;

    public WebResetTask(WebActivity.WebActivityHandle owner) {
        this.owner = owner;
    }

    public static void setCacheEnabled(WebSettings settings, boolean enabled) {
        settings.setAppCacheEnabled(enabled);
    }

    public static boolean canNavigateBack(WebView webView) {
        return webView.canGoBack();
    }

    @Override
    public void run() {
        WebStorage.getInstance().deleteAllData();
        // Passing null means no callback is told when cookie removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
        setCacheEnabled(owner.activity.webView.getSettings(), true);
        // Only an empty back history leads to a fresh load of serverUrl.
        if (canNavigateBack(owner.activity.webView)) {
            owner.activity.webView.goBack();
        } else {
            owner.activity.webView.loadUrl(owner.activity.config.serverUrl);
        }
    }
}
