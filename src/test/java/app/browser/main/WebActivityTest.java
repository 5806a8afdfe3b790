/*
 * Robolectric tests for the browser screen and its chrome client. Each test builds a WebActivity
 * through its full setup, then fills in config fields so that loading, dialogs, file choosing,
 * progress, fullscreen video, permissions, swipes, the licence key and back presses can be driven
 * directly. JavaScript results, web permission requests and callbacks record what they receive in
 * one shared list, checked in order. Main-looper idling runs posted work before assertions.
 * Permission answers return as the framework's permission-controller activity result.
 */
package app.browser.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.EditText;

import app.browser.BrowserChromeClient;
import app.codec.StringDecoder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    static final String URL = "https://example.org/";

    WebActivity activity;
    WebView webView;
    BrowserChromeClient client;
    /**
     * Receives, in order, the completed JsResult objects, true or false from permission stubs,
     * origin-plus-flag strings from geolocation, and labels from fullscreen callbacks.
     */
    final List<Object> answers = new ArrayList<>();

    @Before
    public void build() {
        // setup runs create through resume. The packaged config is unreadable, so onCreate opens
        // nothing; the fields set below matter only to the calls each test makes afterwards.
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        webView = activity.webView;
        client = activity.chromeClient;
        // behind the unreadable config: what a valid one would hold
        activity.config.serverUrl = URL;
        activity.config.cacheEnabled = true;
        activity.config.signature = "0";
        activity.config.progressBarEnabled = true;
    }

    void idle() {
        // Runs main-looper tasks that are already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog latestDialog() {
        // Idles first so that dialogs shown by posted work exist; the result is null when none has
        // been shown since the last reset.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so that work the click posts has run before the caller asserts.
        idle();
    }

    JsResult jsResult() {
        // The receiver is called when the result is confirmed or cancelled, and adds the result
        // itself to answers.
        return new JsResult(answers::add);
    }

    PermissionRequest permissionRequest() {
        // A stub request from URL asking for one resource; grant records true and deny records
        // false.
        return new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(URL);
            }

            public String[] getResources() {
                return new String[]{StringDecoder.decodeXorBase64("")};
            }

            public void grant(String[] resources) {
                answers.add(true);
            }

            public void deny() {
                answers.add(false);
            }
        };
    }

    // the permission controller's answer, as the framework hands it back
    void answerPermission(int result) {
        // Takes, and removes, the permission-controller intent that requestPermissions started.
        // Each answer therefore needs a fresh request, and the names are echoed back so the result
        // lines up with what was asked.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    void setLicenceSaved() {
        // commit writes synchronously, so an openSite call straight afterwards sees the flag.
        activity.getSharedPreferences(StringDecoder.decodeXorBase64(""), Activity.MODE_PRIVATE).edit()
                .putBoolean(StringDecoder.decodeXorBase64(""), true).commit();
    }

    boolean licenceSaved() {
        return activity.getSharedPreferences(StringDecoder.decodeXorBase64(""), Activity.MODE_PRIVATE)
                .getBoolean(StringDecoder.decodeXorBase64(""), false);
    }

    @Test
    public void startOpensTheBrowserScreenAfterTheSplash() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher entry is the splash screen, not WebActivity, and the application class is
        // MainApplication.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 2900 ms then 100 ms more bracket the splash delay: nothing is started at 2.9 s, and
        // WebActivity is started by 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(WebActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreadableConfigShowsItsToastAndOpensNothing() {
        assertFalse(activity.config.configValid);
        // The single toast is the one shown during setup.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertNull(latestDialog());
    }

    @Test
    public void openingTheSiteLoadsItOrResetsTheWebView() {
        // Saved first so that the licence dialog stays out of the way.
        setLicenceSaved();
        activity.config.cacheEnabled = false;
        CookieManager.getInstance().setCookie(URL, "session=1");
        activity.openSite();
        // The reset was only posted, so idling runs it; it clears the cookie and then loads the
        // server URL.
        idle();
        assertNull(CookieManager.getInstance().getCookie(URL));
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        activity.config.cacheEnabled = true;
        activity.config.serverUrl = URL + "b";
        activity.openSite();
        // With caching on, the load happens at once, without idling.
        assertEquals(URL + "b", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).pushEntryToHistory(URL + "a");
        shadowOf(webView).pushEntryToHistory(URL + "b");
        activity.config.cacheEnabled = false;
        activity.openSite();
        idle();
        // With history present, the reset goes back once instead.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void javaScriptAlertShowsTheMessageAndConfirms() {
        JsResult result = jsResult();
        // true means the client handled the alert itself.
        assertTrue(client.onJsAlert(webView, URL, "hello", result));
        assertEquals("hello", shadowOf(latestDialog()).getMessage().toString());
        // The result is already confirmed when the dialog appears, without any click.
        assertEquals(List.of(result), answers);
        assertTrue(result.getResult());
    }

    @Test
    public void javaScriptConfirmButtonsConfirmOrCancel() {
        JsResult confirmed = jsResult();
        client.onJsConfirm(webView, URL, "sure?", confirmed);
        AlertDialog dialog = latestDialog();
        assertEquals("sure?", shadowOf(dialog).getMessage().toString());
        // A confirm waits for a button; nothing is answered yet.
        assertTrue(answers.isEmpty());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(confirmed), answers);
        assertTrue(confirmed.getResult());

        JsResult cancelled = jsResult();
        client.onJsConfirm(webView, URL, "sure?", cancelled);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(cancelled).wasCancelled());
        // Cancelling the second result leaves the first one untouched.
        assertFalse(shadowOf(confirmed).wasCancelled());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        List<Uri[]> received = new ArrayList<>();
        client.onShowFileChooser(webView, received::add, null);
        // Both the permission request and the chooser use code 1, the code onActivityResult
        // accepts.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Uri picked = Uri.parse("content://media/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        client.onShowFileChooser(webView, received::add, null);
        // A cancelled result hands the page null and clears the stored callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));
        assertNull(client.filePathCallback);

        client.onShowFileChooser(webView, received::add, null);
        // Opening a chooser while one is pending answers the earlier callback with null, so
        // received gains a third entry.
        client.onShowFileChooser(webView, value -> { }, null);
        assertEquals(3, received.size());
        assertNull(received.get(2));
    }

    @Test
    public void progressBarFollowsThePageAndTheConfigFlag() {
        client.onProgressChanged(webView, 40);
        // 40 is mid-load, so the bar shows; 100 hides it.
        assertEquals(View.VISIBLE, client.progressBar.getVisibility());
        client.onProgressChanged(webView, 100);
        assertEquals(View.GONE, client.progressBar.getVisibility());
        activity.config.progressBarEnabled = false;
        client.onProgressChanged(webView, 40);
        // With the flag off, the bar stays hidden even mid-load.
        assertEquals(View.GONE, client.progressBar.getVisibility());
    }

    @Test
    public void fullscreenVideoShowsInItsContainerAndLeaves() {
        View video = new View(activity);
        client.onShowCustomView(video, () -> answers.add("hidden"));
        assertSame(client.videoContainer, video.getParent());
        assertEquals(View.VISIBLE, client.videoContainer.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // A second custom view while one is showing is refused: its hide callback runs at once and
        // the first view stays.
        client.onShowCustomView(new View(activity), () -> answers.add("refused"));
        assertEquals(List.of("refused"), answers);

        client.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.GONE, client.videoContainer.getVisibility());
        assertEquals(List.of("refused", "hidden"), answers);
        // Hiding runs the first view's callback and returns to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        activity.config.landscape = true;
        client.onShowCustomView(video, () -> { });
        client.onHideCustomView();
        // With the landscape flag set, hiding leaves the orientation landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void webPermissionRequestIsAskedAndAnswered() {
        client.onPermissionRequest(permissionRequest());
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Without a rationale, the request goes straight to the system under code 101.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        client.onPermissionRequest(permissionRequest());
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(true, false), answers);

        // Makes the rationale check true, so the next two requests show an explanation dialog
        // first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(StringDecoder.decodeXorBase64(""), true);
        client.onPermissionRequest(permissionRequest());
        // The positive button requests again, and the answer after that grants.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_GRANTED);

        int toasts = ShadowToast.shownToastCount();
        client.onPermissionRequest(permissionRequest());
        // The negative button shows a toast and denies without asking the system.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(List.of(true, false, true, false), answers);
    }

    @Test
    public void geolocationIsAnsweredWithTheOrigin() {
        client.onGeolocationPermissionsShowPrompt(URL, (origin, allow, retain) -> answers.add(origin + allow));
        // The prompt asks the system under code 99 and answers nothing until the result arrives.
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(answers.isEmpty());
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(URL + false), answers);

        // Once the app holds the permission, the prompt answers true at once, with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringDecoder.decodeXorBase64(""));
        client.onGeolocationPermissionsShowPrompt(URL, (origin, allow, retain) -> answers.add(origin + allow));
        assertEquals(List.of(URL + false, URL + true), answers);
    }

    void swipe(float dx, float dy) {
        View.OnTouchListener listener = shadowOf(webView).getOnTouchListener();
        long start = SystemClock.uptimeMillis();
        // Pointer down at (100, 100), then three moves and a release, 10 ms apart, in equal steps.
        // With dx 300, x runs 175, 250, 325 and 400.
        listener.onTouch(webView, MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int step = 1; step <= 4; step++) {
            listener.onTouch(webView, MotionEvent.obtain(start, start + 10 * step, step < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    100 + dx * step / 4, 100 + dy * step / 4, 0));
        }
    }

    @Test
    public void swipesGoBackAndForward() {
        shadowOf(webView).pushEntryToHistory(URL + "a");
        shadowOf(webView).pushEntryToHistory(URL + "b");
        // A rightward drag goes back and a leftward one goes forward.
        swipe(300, 0);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        swipe(-300, 0);
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        // A 30 px drag and a mostly vertical one leave both counts unchanged.
        swipe(30, 0);
        swipe(40, 300);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
    }

    @Test
    public void licenceDialogRefusesAWrongKey() {
        // No saved flag, so the dialog shows.
        activity.openSite();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The first child is the key field, following the order in showLicenceDialog.
        EditText key = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        for (String typed : new String[]{"", "wrong key"}) {
            key.setText(typed);
            int toasts = ShadowToast.shownToastCount();
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            // Each rejected key shows at least one toast; the dialog stays open and nothing is
            // saved.
            assertTrue(ShadowToast.shownToastCount() > toasts);
        }
        assertTrue(dialog.isShowing());
        assertFalse(licenceSaved());

        ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1).performClick();
        // The second child is the link button; it starts an activity.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // Clears the recorded dialog so that latestDialog can report none after the flag is saved.
        ShadowAlertDialog.reset();
        setLicenceSaved();
        activity.openSite();
        assertNull(latestDialog());
    }

    @Test
    public void backPressGoesBackThenToastsThenLeaves() {
        shadowOf(webView).pushEntryToHistory(URL + "a");
        shadowOf(webView).pushEntryToHistory(URL + "b");
        activity.onBackPressed();
        // With history, the first press only goes back.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        int toasts = ShadowToast.shownToastCount();
        // Nothing left to go back to, so this press sends the broadcast that shows a toast.
        activity.onBackPressed();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // idle() advances no time, so this press falls inside the two-second window and finishes
        // the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
