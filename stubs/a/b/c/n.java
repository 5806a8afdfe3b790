// Stand-in for the outside library's base activity that SplashActivity and WebActivity extend;
// the library is not available here, so this is a plain Activity.
package a.b.c;

import android.app.Activity;

public class n extends Activity {
}
