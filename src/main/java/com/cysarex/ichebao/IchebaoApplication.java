/*
 * Sets up crash reporting, push, toasts, preferences, user data, location, the insurance server's
 * user agent, the GPS cache, cookies, logging and a global event listener when the process starts.
 * It keeps itself in a static field for getInstance. The listener reacts to three bus events. A
 * token error clears the user and opens login. Download status and progress events are acted on
 * only for the url set through setDownloadUrl; they drive a progress notification and, on success,
 * install the downloaded APK if its signature matches the app's own.
 */
package com.cysarex.ichebao;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jpush.android.api.JPushInterface;

import com.dt.pandora.toolkit.DeviceUtil;
import com.dt.pandora.toolkit.PreferenceUtil;
import com.dt.pandora.toolkit.ToastUtil;
import com.dt.pandora.toolkit.Toolkit;
import com.quadador.framework.utils.gps.GPSLoader;
import com.cysarex.ichebao.activity.LoginActivity;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.manager.PushManager;
import com.cysarex.ichebao.map.MyLocationService;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.service.insurance.InsuranceServer;
import com.cysarex.ichebao.utils.DownloadManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;

import rx.functions.Action1;

public class IchebaoApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before that.
     */
    private static IchebaoApplication sApp;

    /**
     * Only download events whose url equals this value are acted on; while it is null, none match.
     */
    private String mDownloadUrl;

    /**
     * Both are created lazily and reused, so a single progress notification is updated in place.
     */
    private NotificationManager mNotiManager;
    private NotificationCompat.Builder mNotiBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance already returns this instance during the calls that follow.
        sApp = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);
        JPushInterface.init(this);

        ToastUtil.getInstance().init(this);
        PreferenceUtil.getInstance().init(this);
        UserData.getInstance().loadUserData();
        MyLocationService.getInstance().init(this);
        InsuranceServer.getInstance().setUserAgent(DeviceUtil.getDeviceDesc(this, "Ichebao"));
        // GPS data is cached under the gps folder built in Constant.
        GPSLoader.getInstance().init(this, Constant.DISK_GPS_CACHE_PATH);
        GPSLoader.getInstance().setParser("soso");
        initCookieManager();
        startEventListener();
        initLogger();
    }

    private void initLogger() {
        // Logs only when BuildConfig.DEBUG is true; in this release build DEBUG is false, so every
        // message is dropped whatever its priority.
        AndroidLogAdapter adapter = new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return BuildConfig.DEBUG;
            }
        };
        Logger.addLogAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static IchebaoApplication getInstance() {
        return sApp;
    }

    public void setDownloadUrl(String url) {
        mDownloadUrl = url;
    }

    private void initCookieManager() {
        // Before Lollipop, WebView cookies need a started CookieSyncManager; later versions skip
        // that step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this).startSync();
        }
        CookieManager.getInstance().setAcceptCookie(true);
    }

    private void startEventListener() {
        // A single subscription lasts for the app's lifetime; it ignores any emitted object that
        // is not a CustomAppEvent.
        RxBus.getDefault().toObservable().subscribe(new Action1<Object>() {
            @Override
            @SuppressLint("WrongConstant")
            public void call(Object o) {
                if (o instanceof CustomAppEvent) {
                    CustomAppEvent event = (CustomAppEvent) o;
                    switch (event.type) {
                        case EVENT_TOKEN_ERROR:
                            // Posted to the main looper so the logout and navigation run on the UI
                            // thread, whichever thread delivered the event.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    UserData.getInstance().clearUserData();
                                    RxBus.getDefault().send(
                                            new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_LOGOUT, null));
                                    Intent intent = new Intent(getApplicationContext(),
                                            LoginActivity.class);
                                    // NEW_TASK is required because the activity is started from
                                    // the application context, not from an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    IchebaoApplication.this.startActivity(intent);
                                }
                            });
                            break;
                        case EVENT_DOWNLOAD_STATUS:
                            // The content is cast without a check, so an event of this type must
                            // carry a DownloadState.
                            DownloadManager.DownloadState state = (DownloadManager.DownloadState) event.content;
                            // For example, with mDownloadUrl unset, state.url.equals(null) is
                            // false, so every status event returns here.
                            if (state.url == null || !state.url.equals(mDownloadUrl)) {
                                return;
                            }
                            if (mNotiManager == null) mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // The progress notification is removed on any status for this url,
                            // success or failure, before the install decision.
                            mNotiManager.cancel(PushManager.NOTIFICATION_DOWLOAD_PROGRESS);
                            // The APK is installed only if the download succeeded and the archive
                            // passes the package-name and signature check.
                            if (state != null && state.result && isSignedLikeThisApp(state.filePath)) {
                                Toolkit.installApkFile(getApplicationContext(), state.filePath);
                            }
                            break;
                        case EVENT_DOWNLOAD_PROGRESS:
                            DownloadManager.DownloadProgress progress = (DownloadManager.DownloadProgress) event.content;
                            if (progress.url == null || !progress.url.equals(mDownloadUrl)) {
                                return;
                            }
                            if (mNotiBuilder == null) {
                                // The manager and builder are created together on the first
                                // progress event; later updates reuse the builder.
                                mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                mNotiBuilder = new NotificationCompat.Builder(getApplicationContext());
                                mNotiBuilder.setSmallIcon(R.mipmap.ic_launcher);
                            }
                            // For example, progress 42 shows the download_progress text followed
                            // by " 42%". The bar's fixed maximum of 100 means progress is read as
                            // a percentage.
                            mNotiBuilder.setContentTitle(getString(R.string.download_progress) +
                                    String.format(" %d%%", progress.progress));
                            mNotiBuilder.setProgress(100, progress.progress, false);
                            mNotiManager.notify(PushManager.NOTIFICATION_DOWLOAD_PROGRESS, mNotiBuilder.build());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Compares the archive's signatures with the installed package's. Returns false for a null
     * path, an unparsable archive, no signatures, a different package name, or a failed lookup.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both arrays must match in
            // length and order.
            return Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same steps as the token-error handler, but run on the calling thread, with CLEAR_TOP added
     * so activities above an existing login screen are cleared.
     */
    public void logout() {
        UserData.getInstance().clearUserData();
        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_LOGOUT, null));
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
