/*
 * Routes the camera permission for FillDetailActivity's showCamera. If the permission is held,
 * showCamera runs; otherwise a rationale dialog or the system prompt is shown.
 * onRequestPermissionsResult maps the answer to request code 0 back to showCamera or the settings
 * dialog.
 */
package com.cysarex.ichebao.activation;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class FillDetailActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWCAMERA = 0;
    private static final String[] PERMISSION_SHOWCAMERA = new String[]{"android.permission.CAMERA"};
    private FillDetailActivityPermissionsDispatcher() {
    }

    static void showCameraWithPermissionCheck(FillDetailActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
            target.showCamera();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
                target.showRationaleForCamera(new FillDetailActivityShowCameraPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
            }
        }
    }

    /**
     * A refusal opens the settings dialog only when no rationale would be shown any more, which is
     * the case once the user has chosen not to be asked again.
     */
    static void onRequestPermissionsResult(FillDetailActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showCamera();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
                        target.showNeverAskForCamera();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity through a WeakReference so a pending rationale dialog does not keep a
     * destroyed activity alive. proceed does nothing once the activity is gone, and cancel does
     * nothing at all.
     */
    private static final class FillDetailActivityShowCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<FillDetailActivity> weakTarget;

        private FillDetailActivityShowCameraPermissionRequest(FillDetailActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            FillDetailActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }

        @Override
        public void cancel() {

        }
    }
}
