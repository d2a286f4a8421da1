// Stand-in for the pandora toolkit's ToastUtil: a process-wide helper that shows short Toasts
// through the application context given to init.
package com.dt.pandora.toolkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static final ToastUtil INSTANCE = new ToastUtil();
    private Context mContext;
    private Handler mHandler;

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void showShortToast(int resId) {
        showShortToast(mContext.getString(resId));
    }

    public void showShortToast(final String text) {
        // Toasts need a looper thread, so calls from other threads are posted to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
