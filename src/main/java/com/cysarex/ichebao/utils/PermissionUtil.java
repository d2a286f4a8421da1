/*
 * Two camera permission helpers: one probes the camera by opening and releasing it, the other
 * sends the user to this app's system settings page to grant what was refused.
 */
package com.cysarex.ichebao.utils;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtil {

    /**
     * Opens the camera once to see whether it can be used. Some systems grant the permission yet
     * refuse the camera, or it is held by another app.
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Camera.open takes the first back-facing camera and returns null on a device without
            // one.
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            // Fails on some devices when the camera is not really available.
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The camera is released on every path, including after setParameters throws, so the
            // probe never keeps it from other users.
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Opens the system page of this app, where the user grants permissions. Callers pass the
     * application context, hence the new task.
     */
    public static void openAppDetail(Context context) {
        // The package URI carries this app's name, which points the settings page at this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
