/*
 * Runs VehicleProfile's camera action only once the CAMERA permission is held, using
 * PermissionsDispatcher's utilities. showCameraWithPermissionCheck either calls showCamera at
 * once, offers a rationale with a request object the user can proceed or cancel, or asks the
 * system. The activity must forward its permission results to onRequestPermissionsResult. There,
 * request code 2 leads to showCamera, showNeverAskForCamera or showDeniedForCamera.
 */
package com.cysarex.ichebao.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 用于showcamera的权限申请管理类
 */
final class VehicleProfilePermissionsDispatcher {
    private static final String[] PERMISSION_SHOWCAMERA=new String[]{"android.permission.CAMERA"};

    /**
     * Must match the code handled in onRequestPermissionsResult; results with any other code are
     * ignored.
     */
    private static final int REQUEST_SHOWCAMERA=2;

    private VehicleProfilePermissionsDispatcher(){

    }

    static void showCameraWithPermissionCheck(VehicleProfile target){
        if(PermissionUtils.hasSelfPermissions(target,PERMISSION_SHOWCAMERA)){
            target.showCamera();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_SHOWCAMERA)){
            target.showRationaleForCamera(new VehicleProfileShowCameraPermissionRequest(target));
        } else{
            ActivityCompat.requestPermissions(target,PERMISSION_SHOWCAMERA,REQUEST_SHOWCAMERA);
        }
    }

    static void onRequestPermissionsResult(VehicleProfile target,int requestCode,int[] grantResults){
        switch(requestCode){
            case REQUEST_SHOWCAMERA:
                if(PermissionUtils.verifyPermissions(grantResults)){
                    target.showCamera();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_SHOWCAMERA)){
                    target.showNeverAskForCamera();
                } else{
                    target.showDeniedForCamera();
                }
                break;
            default:
                break;
        }
    }

    private static final class VehicleProfileShowCameraPermissionRequest implements PermissionRequest{
        /**
         * The activity is held weakly, so a pending rationale does not keep a destroyed activity
         * alive; once it has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<VehicleProfile> weakTarget;

        private VehicleProfileShowCameraPermissionRequest(VehicleProfile target){
            this.weakTarget=new WeakReference<VehicleProfile>(target);
        }

        @Override
        public void proceed(){
            VehicleProfile target=weakTarget.get();
            if(target==null) return;
            ActivityCompat.requestPermissions(target,PERMISSION_SHOWCAMERA,REQUEST_SHOWCAMERA);
        }

        @Override
        public void cancel(){
            VehicleProfile target=weakTarget.get();
            if(target==null) return;
            target.showDeniedForCamera();
        }

    }

}
