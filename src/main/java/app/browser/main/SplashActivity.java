/*
 * Start-up screen that waits on a Handler, then opens WebActivity and closes itself.
 */
package app.browser.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Open the web screen after three seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, WebActivity.class));
                // Finishing the splash removes it from the back stack, so pressing back in
                // WebActivity does not return here.
                finish();
            }
        }, 3000);
    }
}
