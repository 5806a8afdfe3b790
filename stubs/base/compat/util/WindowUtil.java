// Stand-in for the outside compat library's window helper: toggles the activity window's fullscreen flag
// and, on request, the navigation bar.
package base.compat.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtil {

    public static void setFullscreen(Context context, boolean fullscreen, boolean hideNavigation) {
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (hideNavigation) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
