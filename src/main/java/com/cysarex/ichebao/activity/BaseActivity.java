/*
 * Gives every screen the same start and end. onCreate merges the launch extras with any saved
 * state into one bundle for initData, then subscribes to the app-wide event bus and sends events
 * to onAppEvent on the main thread. All subscriptions, the bus one included, live in one composite
 * that onDestroy unsubscribes after it dismisses the loading dialog. Values passed to saveToBundle
 * are written out in onSaveInstanceState and come back to initData when the screen is recreated,
 * and the activity's own results are forwarded to its fragments.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;

import java.io.Serializable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Common base of the app's screens: hands the intent extras to initData, keeps the screen's
 * subscriptions until onDestroy, feeds bus events to onAppEvent and shows tips and a loading
 * dialog.
 */
public class BaseActivity extends AppCompatActivity {
    private CompositeSubscription mSubscription;
    private MaterialDialog mLoadingDialog;
    /**
     * Values given to saveToBundle, written into the saved state and handed back to initData when
     * the screen is recreated.
     */
    private Bundle mSavedValues = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never null: the extras, plus the saved state when the screen is recreated.
        Bundle bundle = new Bundle();
        if (getIntent().getExtras() != null) {
            bundle.putAll(getIntent().getExtras());
        }
        if (savedInstanceState != null) {
            // Added after the extras, so a saved value wins over an extra with the same key.
            bundle.putAll(savedInstanceState);
        }
        // initData runs inside super.onCreate, before a subclass that sets its layout afterwards
        // has any views, so it should only read values.
        initData(bundle);

        // Subscribed here rather than in onResume, so screens under the top one still get events.
        subscription().add(RxBus.getDefault().toObservable()
                .ofType(CustomAppEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CustomAppEvent>() {
                    @Override
                    public void call(CustomAppEvent event) {
                        onAppEvent(event);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists.
        showLoading(false);
        if (mSubscription != null) {
            // Stops every pending callback, the bus subscription included, before the screen is
            // torn down.
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    protected void initData(Bundle bundle) {
    }

    /**
     * Logging out closes every screen but the login screen, which shows next.
     */
    protected void onAppEvent(CustomAppEvent event) {
        if (event.type == CustomAppEvent.EVENT_TYPE.EVENT_LOGOUT && !(this instanceof LoginActivity)) {
            finish();
        }
    }

    /**
     * Created on first use; everything added is unsubscribed in onDestroy.
     */
    protected CompositeSubscription subscription() {
        if (mSubscription == null) {
            mSubscription = new CompositeSubscription();
        }
        // After onDestroy the composite is unsubscribed, so RxJava unsubscribes anything added to
        // it later at once.
        return mSubscription;
    }

    protected void saveToBundle(String key, Serializable value) {
        mSavedValues.putSerializable(key, value);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Put in before super, so the values sit in the bundle that comes back as
        // savedInstanceState.
        outState.putAll(mSavedValues);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests a fragment started itself carry its index in the upper 16 bits and were routed
        // to it above; the activity's own requests are handed to every fragment.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    protected void showTip(String content) {
        // No dialog is shown once the screen is finishing, because its window is going away.
        if (isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(this)
                .content(content)
                .positiveText(R.string.confirm)
                .show();
    }

    protected void showTip(@StringRes int id) {
        showTip(getString(id));
    }

    /**
     * true shows the wait dialog, false dismisses it.
     */
    protected void showLoading(boolean enable) {
        if (enable) {
            // At most one dialog exists: a second true while it shows does nothing, and a single
            // false dismisses it.
            if (mLoadingDialog == null) {
                mLoadingDialog = new MaterialDialog.Builder(this)
                        .content("请稍候...").progress(true, 0).cancelable(false).show();
            }
        } else if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
