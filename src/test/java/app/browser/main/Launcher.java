/*
 * Robolectric run that follows the app's launch chain from the package's launch intent. It builds
 * each activity through its full lifecycle setup, lets the main looper run three seconds of
 * simulated time, and prints the activity class. It also prints the web view's last loaded URL
 * when there is one, and the toast count with the latest toast's text. It then moves on to the
 * activity that this one started, stopping when none was started.
 */
package app.browser.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Starts the app as its host would, under Robolectric: mvn test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("application: " + application.getClass().getName());
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        while (intent != null) {
            // The component named in the intent is loaded by class name; asSubclass throws if it
            // is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("activity: " + activity.getClass().getName());
            // Three simulated seconds covers the splash screen's delay, which the tests put at
            // 3000 ms, so its follow-up start is recorded before checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            if (activity instanceof WebActivity) {
                String url = shadowOf(((WebActivity) activity).webView).getLastLoadedUrl();
                System.out.println(url == null ? "web view loaded no URL" : "web view loaded: " + url);
            }
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("toasts shown: " + ShadowToast.shownToastCount()
                        + ", the latest: \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            // Taking the next started intent removes it from the shadow's queue, so each start is
            // followed once and the loop ends with null.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
