// Stand-in for RxPermissions (RxJava 1): requests runtime permissions from an activity and emits
// one Permission per name. Granted names are emitted at once; the rest are asked for through a
// headless support Fragment, which emits them from onRequestPermissionsResult.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * Emits a Permission for each name, then completes: one already granted carries the caller's
     * own name string, one asked for the name string of the answer.
     * The activity must be a FragmentActivity when anything is still to be asked.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Permission>() {
            @Override
            public void call(Subscriber<? super Permission> subscriber) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                        subscriber.onNext(new Permission(permission, true));
                    } else {
                        missing.add(permission);
                    }
                }
                // With no names at all, this just completes, where the library throws
                // IllegalArgumentException for an empty request.
                if (missing.isEmpty()) {
                    subscriber.onCompleted();
                    return;
                }
                // A plain Activity makes the cast below throw ClassCastException. The library adds
                // its request fragment through the platform FragmentManager, which any Activity
                // has.
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = missing.toArray(new String[missing.size()]);
                fragment.subscriber = subscriber;
                ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                        .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
            }
        });
    }

    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        String[] permissions;
        Subscriber<? super Permission> subscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system after the request that made it was lost.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || permissions == null) return;
            // Answers are matched by index and carry the answer's own name strings, as the
            // system's do; an empty answer (request cancelled) counts as denied.
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subscriber.onNext(new Permission(i < names.length ? names[i] : permissions[i], granted));
            }
            subscriber.onCompleted();
            permissions = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
