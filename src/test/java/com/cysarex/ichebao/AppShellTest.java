/*
 * Drives the app's real activities through Robolectric against the stub server named backend,
 * using the login and await helpers inherited from AppTestBase. After each action the tests check
 * the started intents, dialogs, toasts, notifications and UserData state. The helpers below pull
 * intents off the shadow start queues and find MaterialDialogs by their text. They also click with
 * a main-looper idle afterwards so the next click is accepted. Most tests log in with their own
 * mobile number first. Where a test changes the stub's version or permissions, it sets them before
 * the screen that reads them is built.
 */
package com.cysarex.ichebao;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysarex.ichebao.activity.CitySelectorActivity;
import com.cysarex.ichebao.activity.HealthlinkUserInfoActivity;
import com.cysarex.ichebao.activity.LoginActivity;
import com.cysarex.ichebao.activity.MainActivity;
import com.cysarex.ichebao.activity.MyQrCodeAct;
import com.cysarex.ichebao.activity.QrcodeScanActivity;
import com.cysarex.ichebao.activity.SettingActivity;
import com.cysarex.ichebao.activity.VehicleAddActivity;
import com.cysarex.ichebao.activity.VehicleProfile;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.fragment.GreenGoFragment;
import com.cysarex.ichebao.fragment.InsurancePage;
import com.cysarex.ichebao.fragment.MainPage;
import com.cysarex.ichebao.fragment.MyProfilePage;
import com.cysarex.ichebao.model.Device;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.view.city.City;
import com.cysarex.ichebao.entity.BusinessPoi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppShellTest extends AppTestBase {

    /**
     * The intent the home screen sends to the launcher activity.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Takes intents this activity started off its shadow queue until one names a component.
     * Intents without a component are consumed and skipped; null when none is left.
     */
    private static String startedClass(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) return next.getComponent().getClassName();
        }
        return null;
    }

    @Test
    public void appStartShowsLoginScreen() {
        // setup runs create, start and resume, so the layout and initial state are in place.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        assertNotNull(IchebaoApplication.getInstance());
        TextView title = activity.findViewById(R.id.bar_title);
        assertEquals(activity.getString(R.string.login_title), title.getText().toString());
        // Login stays disabled while the mobile and code fields are empty.
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void appStartWithStoredLoginOpensMain() {
        IchebaoHttpResult<Void> user = new IchebaoHttpResult<>();
        // A stored token with a main page url is what counts as an earlier login here.
        user.token = "stored";
        user.urls = new IchebaoHttpResult.Url();
        user.urls.mainUrl = backend.url("web") + "main";
        UserData.getInstance().setUserData(user);

        // Only create runs: the stored login must start MainActivity and finish the login screen
        // during creation.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).create().get();
        assertEquals(MainActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginBySmsCode() throws Exception {
        final String mobile = "13800001111";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_mobile)).setText(mobile);
        activity.findViewById(R.id.tv_login_send).performClick();
        // The code is sent asynchronously, so the test waits until the stub has recorded one for
        // this number.
        await(() -> backend.lastCode(mobile) != null);

        ((EditText) activity.findViewById(R.id.et_login_code)).setText("000000".equals(backend.lastCode(mobile)) ? "111111" : "000000");
        activity.findViewById(R.id.btn_login).performClick();
        // Waits for the error toast. The toast confirming that the code was sent is skipped, and
        // the screen must still be open.
        await(() -> ShadowToast.getLatestToast() != null && !activity.isFinishing()
                && !"验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_login_code)).setText(backend.lastCode(mobile));
        activity.findViewById(R.id.btn_login).performClick();
        await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), startedClass(activity));
        assertEquals(mobile, UserData.getInstance().getMobile());
        // A successful login stores the mobile and a session cookie.
        assertTrue(UserData.getInstance().hasCookie());
    }

    @Test
    public void loginLocatesOnceBothLocationPermissionsAreGranted() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        // Idle runs posted work, including the location permission request made after start.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow application makes later permission checks pass; the callback
        // below tells the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The system's answer carries name strings of its own, equal to the asked ones.
        String[] names = new String[asked.requestedPermissions.length];
        // Fresh String instances mean the names only match the asked ones through equals.
        for (int i = 0; i < names.length; i++) names[i] = new String(asked.requestedPermissions[i]);
        int[] granted = new int[names.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, names, granted);
        shadowOf(Looper.getMainLooper()).idle();

        // A GPS fix goes through the shadow LocationManager. After idle, its latitude must be in
        // UserData.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5728);
        fix.setLongitude(104.0668);
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.5728, UserData.getInstance().getLastLat(), 1e-6);
    }

    // ---------------------------------------------------------------- main screen, settings, update and QR code

    /**
     * ButterKnife drops clicks until the main looper has run after the previous one, so each click
     * is followed by an idle.
     */
    private static void click(View view) {
        view.performClick();
        // Idle after every click, because ButterKnife drops a click until the looper has run after
        // the previous one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen started last (Robolectric hands the newest first), leaving out the system's
     * permission prompts; the older ones are dropped.
     */
    private static Intent lastStarted() {
        Intent next;
        do next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return next;
    }

    private static String lastStartedClass() {
        Intent last = lastStarted();
        // For a null or component-less intent the string form is returned, so a failed assertion
        // shows what was started instead.
        return last == null || last.getComponent() == null ? String.valueOf(last) : last.getComponent().getClassName();
    }

    /** The showing MaterialDialog whose title or content is the text, or null. */
    private static MaterialDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing()) {
                MaterialDialog m = (MaterialDialog) d;
                // Matching the content as well as the title finds dialogs that carry only a
                // message.
                if (text.equals(m.getTitleView().getText().toString()) || text.equals(m.getContentView().getText().toString())) return m;
            }
        }
        return null;
    }

    private static MaterialDialog awaitDialog(final String text) throws Exception {
        await(() -> dialog(text) != null);
        // The dialog is looked up again after the wait, because the condition only reported that
        // it exists.
        return dialog(text);
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second of looper time lets delayed startup work run. The screens started during
        // startup are then dropped, so each test sees only its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        lastStarted();
        return main;
    }

    private static String loaded(MainActivity main, Class<?> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return shadowOf((WebView) f.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutFromSettings() throws Exception {
        login("13900000301");
        MainActivity main = startMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings.findViewById(R.id.settings_logout));
        // The logout confirmation must be accepted before anything is cleared.
        awaitDialog("确定要退出当前帐号？").getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(UserData.getInstance().getMobile());
        // Logout finishes every open screen, including the main one started earlier, and opens
        // login.
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), lastStartedClass());
    }

    @Test
    public void tokenErrorAndReloginPageForceLogin() throws Exception {
        login("13900000302");
        MainActivity main = startMain();
        // Expiring the tokens on the stub makes the next API call come back with a token error.
        backend.expireTokens();
        // Any API call will do. The subscriber only absorbs the result, and the test watches for
        // the main screen to finish.
        IchebaoServer.getInstance().getBusinessPoi(new TestSubscriber<IchebaoHttpResult<BusinessPoi>>(), 31.23, 121.47);
        await(main::isFinishing);
        assertNull(UserData.getInstance().getMobile());
        assertEquals(LoginActivity.class.getName(), lastStartedClass());

        login("13900000303");
        MyQrCodeAct qr = Robolectric.buildActivity(MyQrCodeAct.class).setup().get();
        WebView web = qr.findViewById(R.id.web_view);
        // The second trigger is the page title: a web page titled User ReLogin alone must log the
        // user out and close the QR page.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "User ReLogin");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserData.getInstance().getMobile());
        assertTrue(qr.isFinishing());
        assertEquals(LoginActivity.class.getName(), lastStartedClass());
    }

    @Test
    public void mainTabsLoadTheirPagesAndSetTheTitleBar() throws Exception {
        login("13900000401");
        UserData user = UserData.getInstance();
        user.updateLastLocation(31.2304, 121.4737);
        MainActivity main = startMain();
        // Coordinates are formatted with six decimals, e.g. 31.2304 becomes 31.230400, followed by
        // the current city id. Every tab page gets the same query.
        String query = "?latitude=31.230400&longitude=121.473700&cityId=" + user.getCityId();
        assertEquals(user.getMainUrl() + query, loaded(main, MainPage.class));
        assertEquals(user.getGreenGoUrl() + query, loaded(main, GreenGoFragment.class));
        assertEquals(user.getInsuranceUrl() + query, loaded(main, InsurancePage.class));
        assertEquals(user.getVipUrl() + query, loaded(main, MyProfilePage.class));

        View left = main.findViewById(R.id.bar_left), right = main.findViewById(R.id.bar_right);
        // The home tab shows the plate title, the city on the left, and a right button that opens
        // the QR code page.
        assertEquals(main.getString(R.string.plate_num), text(main, R.id.bar_title));
        assertEquals(user.getCityName(), text(main, R.id.bar_left));
        click(right);
        assertEquals(MyQrCodeAct.class.getName(), lastStartedClass());

        click(main.findViewById(R.id.tab_trip));
        assertEquals(main.getString(R.string.car_guard), text(main, R.id.bar_title));
        // On the trip tab both bar buttons are hidden.
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        click(main.findViewById(R.id.tab_insurance));
        assertEquals(main.getString(R.string.car_insurance), text(main, R.id.bar_title));
        click(main.findViewById(R.id.tab_my));
        assertEquals(main.getString(R.string.car_my), text(main, R.id.bar_title));
        // On the my tab the left button stays hidden and the right one opens settings.
        assertEquals(View.GONE, left.getVisibility());
        click(right);
        assertEquals(SettingActivity.class.getName(), lastStartedClass());
    }

    @Test
    public void greenGoTabWithoutItsUrlStopsTheSpinner() throws Exception {
        login("13900000402");
        // An empty Url object leaves no page urls stored, so the GreenGo page has nothing to load.
        UserData.getInstance().storeConfig(new IchebaoHttpResult.Url()); // no page urls stored yet
        MainActivity main = startMain();
        Fragment page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof GreenGoFragment) page = f;
        // The fragment's root view is the SwipeRefreshLayout. With no url, its refresh indicator
        // must not stay on.
        assertFalse(((SwipeRefreshLayout) page.getView()).isRefreshing());
    }

    @Test
    public void cityPickedOrSwitchedByLocation() throws Exception {
        login("13900000501");
        // Location permissions are granted before the main screen starts, so it can receive the
        // later fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = startMain();
        UserData user = UserData.getInstance();

        click(main.findViewById(R.id.bar_left));
        Intent pick = lastStarted();
        assertEquals(CitySelectorActivity.class.getName(), pick.getComponent().getClassName());
        CitySelectorActivity selector = Robolectric.buildActivity(CitySelectorActivity.class, pick).setup().get();
        ListView list = selector.findViewById(R.id.list);
        // Two levels are picked in turn, a province and then a city in it. Each pick waits until
        // the list holds more than one row.
        for (String name : new String[]{"广东省", "深圳市"}) {
            await(() -> list.getAdapter().getCount() > 1);
            int i = 0;
            while (!name.equals(((City) list.getAdapter().getItem(i)).getCity())) i++;
            list.performItemClick(null, i, 0);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The selector's result is handed to the main screen as if the user had returned from it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The picked city's id is stored, shown in the bar and appended to the home page url.
        assertEquals("440300", user.getCityId());
        assertEquals("深圳市", text(main, R.id.bar_left));
        assertTrue(loaded(main, MainPage.class).endsWith("&cityId=440300"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        // A fix inside another city raises a prompt to switch. Accepting it updates the id, the
        // bar text and the page url.
        awaitDialog("发现您当前在上海市，是否切换城市？").getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("310100", user.getCityId());
        assertEquals("上海市", text(main, R.id.bar_left));
        assertTrue(loaded(main, MainPage.class).endsWith("&cityId=310100"));
    }

    @Test
    public void gpsOffPromptOpensLocationSettings() {
        // With GPS off, the main screen prompts at start. Confirming closes the dialog and opens
        // the system location settings.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog gprs = ShadowDialog.getLatestDialog();
        assertTrue(gprs.isShowing());
        click(gprs.findViewById(R.id.common_dialog_ok));
        assertFalse(gprs.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted().getAction());
    }

    /** Signs the installed app with "a1b2" and the APK of the version, as the system reads it, with the signature. */
    private static String archive(String version, String signature) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The installed package's signature is set in the shadow PackageManager so the app can
        // compare it with the APK's.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = new Signature[]{new Signature("a1b2")};
        PackageInfo apk = new PackageInfo();
        apk.packageName = pkg;
        apk.signatures = new Signature[]{new Signature(signature)};
        // The path is where the app stores a version's download: external storage, then
        // DISK_APK_PATH, then the version and .apk.
        String path = new File(Environment.getExternalStorageDirectory().getPath() + Constant.DISK_APK_PATH + version + ".apk").getAbsolutePath();
        // The shadow then reports this package info for the path without reading the file.
        shadowOf(pm).setPackageArchiveInfo(path, apk);
        return path;
    }

    /**
     * Offers the version from the settings and downloads it; returns the titles of notification 200
     * seen while the download ran, once it has ended and the app has handled its end.
     */
    private static List<String> updateFromSettings(String version) throws Exception {
        File apk = File.createTempFile("ichebao", ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // A 200 KB file of zeros gives the streamed download a body of known size.
            out.write(new byte[200 * 1024]);
        }
        backend.setLatestVersion(version, "修复若干问题", apk);
        final NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        final List<String> titles = new CopyOnWriteArrayList<>();
        // One-element arrays let the lambda set flags that the test thread reads.
        final boolean[] ended = {false}, onMain = {false};
        // Subscribed after the app's own listener, so it sees what that listener has just done, on
        // the thread that reads the streamed body.
        Subscription watch = RxBus.getDefault().toObservable().ofType(CustomAppEvent.class).subscribe(e -> {
            // Records whether any event arrived on the main thread; the download must report from
            // a worker.
            onMain[0] |= Looper.myLooper() == Looper.getMainLooper();
            if (e.type == CustomAppEvent.EVENT_TYPE.EVENT_DOWNLOAD_PROGRESS) {
                Notification n = shadowOf(nm).getNotification(200);
                // Notification 200 is read at each progress event, after the app's listener has
                // updated it, and its title is kept.
                if (n != null) titles.add(n.extras.getString(Notification.EXTRA_TITLE));
            } else if (e.type == CustomAppEvent.EVENT_TYPE.EVENT_DOWNLOAD_STATUS) {
                ended[0] = true;
            }
        });
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            click(settings.findViewById(R.id.version_detail));
            MaterialDialog offer = awaitDialog(settings.getString(R.string.found_new_version));
            assertEquals("修复若干问题", offer.getContentView().getText().toString());
            offer.getActionButton(DialogAction.POSITIVE).performClick();
            // The status event marks the end of the download.
            await(() -> ended[0]);
        } finally {
            // Unsubscribing and resetting the stub to 1.0.0 with no file happen in finally, so
            // later checks see no update even after a failure.
            watch.unsubscribe();
            backend.setLatestVersion("1.0.0", "", null);
        }
        assertFalse(onMain[0]);
        // Once the download has ended, the progress notification must be gone.
        assertNull(shadowOf(nm).getNotification(200));
        return titles;
    }

    @Test
    public void appUpdateOfferedAtStartAndInstalledFromSettings() throws Exception {
        // With 9.0.0 on the stub, the startup check offers an update, and accepting it opens the
        // APK's web address.
        backend.setLatestVersion("9.0.0", "修复若干问题", File.createTempFile("ichebao", ".apk"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitDialog(main.getString(R.string.found_new_version)).getActionButton(DialogAction.POSITIVE).performClick();
        Intent browse = lastStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(backend.url("web") + "version/apk/ichebao-9.0.0.apk", browse.getDataString());

        // The APK carries the same signature as the installed app, so the download must be offered
        // for install.
        String path = archive("9.0.1", "a1b2");
        List<String> titles = updateFromSettings("9.0.1");
        // The last progress title seen reads 100%.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_progress) + " 100%", titles.get(titles.size() - 1));
        Intent install = lastStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(path, install.getData().getPath());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings.findViewById(R.id.version_detail));
        // updateFromSettings reset the stub to 1.0.0, so the check now reports the latest version.
        awaitDialog(settings.getString(R.string.version_latest));
    }

    @Test
    public void downloadedApkSignedOtherwiseIsNotInstalled() throws Exception {
        // A different signature: the download still runs and reports progress, but no install
        // screen is started.
        archive("9.0.2", "c3d4");
        assertFalse(updateFromSettings("9.0.2").isEmpty());
        assertNull(lastStarted());
    }

    @Test
    public void qrScannerAndOwnCode() throws Exception {
        login("13900000801");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startMain();
        // The camera tab opens the scanner but leaves the home tab checked.
        click(main.findViewById(R.id.tab_camera));
        assertEquals(QrcodeScanActivity.class.getName(), lastStartedClass());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_main)).isChecked());
        click(main.findViewById(R.id.tab_qr_scan));
        assertEquals(QrcodeScanActivity.class.getName(), lastStartedClass());

        QrcodeScanActivity scanner = Robolectric.buildActivity(QrcodeScanActivity.class).setup().get();
        click(scanner.findViewById(R.id.btn_my_qrcode));
        assertEquals(MyQrCodeAct.class.getName(), lastStartedClass());
        // Opening one's own code from the scanner finishes the scanner.
        assertTrue(scanner.isFinishing());
        MyQrCodeAct qr = Robolectric.buildActivity(MyQrCodeAct.class).setup().get();
        assertEquals(UserData.getInstance().getMyQrcodeUrl(),
                shadowOf((WebView) qr.findViewById(R.id.web_view)).getLastLoadedUrl());

        // a page's scan/buy link: the scanner opens over the main screen, the QR page closes
        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_PURCHASE_SCAN, null));
        // Idle lets the screens handle the bus event.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qr.isFinishing());
        assertEquals(QrcodeScanActivity.class.getName(), lastStartedClass());
    }

    @Test
    public void cameraPermissionDeniedShowsTip() {
        MainActivity main = startMain();
        // No camera permission is granted in this test, so the scan tab must ask for CAMERA.
        click(main.findViewById(R.id.tab_qr_scan));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // With a rationale available and the answer denied, the screen shows the denial tip as a
        // toast.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_denied_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowVehicleVersionAndRescueState() throws Exception {
        login("13900000901");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Without a vehicle the plate is blank and the vehicle row leads to the add form.
        assertEquals("", text(settings, R.id.plate));
        assertEquals("1.5.12", text(settings, R.id.version));
        click(settings.findViewById(R.id.vehicle_detail));
        assertEquals(VehicleAddActivity.class.getName(), lastStartedClass());

        // The vehicle is created on the stub through the real API. It is then stored locally with
        // an empty Device so settings list it.
        Vehicle vehicle = IchebaoServer.getInstance().getService()
                .addVehicle("沪A9S901", "10001", null, null, null, null).toBlocking().first().userVehicle;
        vehicle.setDevice(new Device());
        UserData.getInstance().addLocalVehicle(vehicle);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The plate is shown with a dot after its first two characters, e.g. 沪A9S901 as 沪A·9S901.
        assertEquals("沪A·9S901", text(settings, R.id.plate));
        // An effectively final copy for the lambdas, since settings is reassigned above.
        SettingActivity shown = settings;
        // The rescue state is loaded asynchronously and must read as not activated before any
        // rescue user exists.
        await(() -> "未激活".equals(text(shown, R.id.rescue_state)));
        click(settings.findViewById(R.id.vehicle_detail));
        Intent profile = lastStarted();
        assertEquals(VehicleProfile.class.getName(), profile.getComponent().getClassName());
        // The vehicle reaches the profile screen as a serializable extra under "vehicle".
        assertEquals(vehicle.getVehicleId(), ((Vehicle) profile.getSerializableExtra("vehicle")).getVehicleId());

        click(settings.findViewById(R.id.rescue_rl));
        Intent form = lastStarted();
        assertEquals(HealthlinkUserInfoActivity.class.getName(), form.getComponent().getClassName());
        Map<String, Object> user = new HashMap<>();
        user.put("name", "张三");
        user.put("mobile", "13900000901");
        // The rescue user is created directly on the ecall service. The form's OK result then
        // makes settings reload the state, which must become activated.
        EcallServer.getApiStore().createHealthlinkUser(vehicle.getKyxVehicleId(), user).toBlocking().first();
        shadowOf(settings).receiveResult(form, Activity.RESULT_OK, null);
        await(() -> "已激活".equals(text(shown, R.id.rescue_state)));
    }
}
