package app.browser.main;

import a.b.c.n;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends n {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Open the web screen after three seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This condition is always true; the code after the block never runs.
                if ((9436 - 6595) % -6595 > 0) {
                    startActivity(new Intent(SplashActivity.this, WebActivity.class));
                    finish();
                    return;
                }
                int value = (15773 - 6193) % 6193;
                int doubled = value + value;
                while (true) {
                    value %= value;
                }
            }
        }, 3000);
    }
}
