package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for the support library's ActivityCompat: asks the activity for the permissions on
 * API 23 and later.
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 nothing is reported back, unlike the library, which sends the current
        // grants to the activity.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
