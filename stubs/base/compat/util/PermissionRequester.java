// Stand-in for the outside compat library's permission helper: asks the framework directly.
package base.compat.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class PermissionRequester {

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
