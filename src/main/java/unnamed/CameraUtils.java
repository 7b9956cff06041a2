/*
 * Checks the package manager's system features to decide whether a camera exists, and accepts
 * either a back camera or a front one.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public final class CameraUtils {

    private CameraUtils() {
    }

    /** Whether the device has a back or a front camera. */
    public static boolean hasCamera(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
}
