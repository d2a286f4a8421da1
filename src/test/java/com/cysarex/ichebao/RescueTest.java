/*
 * Robolectric tests of the rescue flows: an SOS link that reports a case and opens the dialer, the
 * case list and the case detail with its polling, the rescue form reached from settings, the
 * nearby-services map, and the error toast of ExceptionTransformer. Each test logs in, builds a
 * vehicle through blocking service calls against the backend, caches it in UserData, then drives
 * screens built by Robolectric and checks both the views and what the backend stored. Timed steps
 * move the main looper's clock with idleFor instead of waiting. The bound device, the RxJava hooks
 * and the paused choreographer are shared state that release puts back after every test.
 */
package com.cysarex.ichebao;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.cysarex.ichebao.activity.HealthlinkUserInfoActivity;
import com.cysarex.ichebao.activity.RescueAct;
import com.cysarex.ichebao.activity.RescueActivity;
import com.cysarex.ichebao.activity.RescueCaseListActivity;
import com.cysarex.ichebao.activity.RescueInfoActivity;
import com.cysarex.ichebao.activity.SettingActivity;
import com.cysarex.ichebao.activity.WebviewActivity;
import com.cysarex.ichebao.fragment.CarGuardPage;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.ecall.ExceptionTransformer;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.iche.IchebaoService;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.view.ecall.CaseBean;
import com.cysarex.ichebao.view.ecall.UserFormBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RescueTest extends AppTestBase {
    /**
     * SN is checked against what bindDevice returns and is passed to unbindDevice in release;
     * HW_ID goes only to bindDevice.
     */
    private static final String SN = "860000000000003", HW_ID = "C9D0E1F2";
    /** 陆家嘴汽车美容店 and 国贸汽车服务中心 of the backend's places, as "longitude,latitude". */
    private static final String LUJIAZUI = "121.502,31.239", GUOMAO = "116.461,39.909";
    /**
     * Set only by vehicle, after the bind succeeds, so release skips the unbind in tests that
     * never bound.
     */
    private boolean bound;

    /** The device is one of a kind on the backend: freed for the next test. */
    @After
    public void release() {
        // Drops the computation-scheduler hook set by caseStatusIsPolledEveryFiveSeconds, so later
        // tests get the normal schedulers.
        RxJavaHooks.reset();
        // framesOnlyAsTimePasses pauses frames for the whole process, so without this a later test
        // would start with frames still paused.
        ShadowChoreographer.setPaused(false);
        // toBlocking().first() waits for the answer, so the device is free before the next test
        // tries to bind it.
        if (bound) IchebaoServer.getInstance().getService().unbindDevice(SN).toBlocking().first();
    }

    // ------------------------------------------------------------------ helpers

    /** The user's new vehicle, cached as the app keeps it; with the device and/or a rescue form when asked. */
    private Vehicle vehicle(String plate, boolean device, boolean activated) {
        // Every step uses a blocking call, so each result is there before the next step needs it.
        IchebaoService service = IchebaoServer.getInstance().getService();
        // userVehicle carries the ids that later calls need, the kyx vehicle id and the vehicle
        // id.
        Vehicle v = service.addVehicle(plate, "10001", null, null, null, null).toBlocking().first().userVehicle;
        if (device) {
            // The assert proves the bind took, and bound is set only after that.
            assertEquals(SN, service.bindDevice(v.getKyxVehicleId(), SN, HW_ID, null).toBlocking().first().data.getSn());
            bound = true;
            // Re-reads the vehicle so the cached copy includes the device the backend now links to
            // it.
            v = service.getVehicle(v.getVehicleId()).toBlocking().first().userVehicle;
        }
        if (activated) {
            // activated means a rescue form already exists on the backend;
            // rescueFormUpdatesStoredFormAndShowsServerErrors expects these values back in its
            // fields.
            EcallServer.getApiStore().createHealthlinkUser(v.getKyxVehicleId(), form("张三", "13912345678")).toBlocking().first();
        }
        // Screens read the vehicle from UserData, so it is cached last, once the device and the
        // form are in place.
        UserData.getInstance().addLocalVehicle(v);
        return v;
    }

    /**
     * Only name and mobile vary between callers; the remark is always the same.
     */
    private static Map<String, Object> form(String name, String mobile) {
        Map<String, Object> form = new HashMap<>();
        form.put("name", name);
        form.put("mobile", mobile);
        form.put("remark", "糖尿病");
        return form;
    }

    /**
     * Posts a manual case at the given time in epoch seconds, with impact strength 4, damaged
     * place "未知" and an empty track "[]", and returns the new case id from data.accident.id.
     */
    private static String createCase(Vehicle v, long at, String gps) {
        return EcallServer.getApiStore().createCase(v.getKyxVehicleId(), at, gps, "manual", 0, 0, 4, "未知", "[]")
                .toBlocking().first().data.accident.id;
    }

    /**
     * Reads the vehicle's cases straight from the backend, so a test can check what a screen
     * reported without opening another screen.
     */
    private static List<CaseBean> cases(Vehicle v) {
        return EcallServer.getApiStore().getAllCaseList(v.getKyxVehicleId()).toBlocking().first().data;
    }

    /** Clicks, then runs what the click posted (ButterKnife reopens its click guard that way). */
    private static void click(View view) {
        // performClick returns false when no click listener is set, so a view that isn't wired
        // fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Moves the looper's clock forward and runs everything that falls due within that span,
        // which is how the 3 s SOS countdown is reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View row, int id) {
        // The id is looked up under the view passed in, so the same helper reads list rows as well
        // as the title bar of a decor view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Checks that the intent names the expected class before building, so a screen that
        // started something else fails here and not later in a cast.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The SOS screen's pulse animation never ends: frames may only come as the clock moves on,
     * or idling the looper at a standing clock would never finish.
     */
    private static void framesOnlyAsTimePasses() {
        ShadowChoreographer.setPaused(true);
    }

    private static RescueActivity rescue(String longlat) {
        // Frames are paused before the screen exists, so its pulse animation can't start running
        // at a standing clock.
        framesOnlyAsTimePasses();
        // "longlat" is "longitude,latitude", in the form of LUJIAZUI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RescueActivity.class).putExtra("longlat", longlat);
        return start(RescueActivity.class, intent);
    }

    /** Whether the text is on show in the view. */
    private static boolean shows(View view, String text) {
        // Depth-first search: a match is a TextView that is itself VISIBLE and whose text has
        // exactly these characters; the visibility of its parents is not checked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The user taps the view at x, y. */
    private static void tap(View view, float x, float y) {
        // Both events share the down time t; the up comes 50 ms later, so it reads as a short tap
        // and not a long press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets the map handle the tap and show the info window.
        idleFor(1);
    }

    /** The user drags the list down from its top and lets go. */
    private static void pullDown(View view) {
        // The drag runs down the middle of the view.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The drag starts 10 px from the top and moves in 20 px steps to y 600, 30 moves each 20
        // ms apart, then lets go at 700 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // A second of looper time lets the layout react to the release.
        idleFor(1);
    }

    // ------------------------------------------------------------------ main paths

    @Test
    public void sosLinkReportsCaseAndOpensDialer() throws Exception {
        login("13900002901");
        // The vehicle has a rescue form but no device.
        Vehicle v = vehicle("沪A29001", false, true);
        WebviewActivity page = start(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", backend.url("web") + "greengo.html"));
        WebView web = page.findViewById(R.id.web_view);
        // The hit-test result makes the link look like a tapped anchor to the web view client.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "aichebao://vehicle/sos"));
        // true means the app handled the aichebao link itself instead of loading it; the screen it
        // started is read next.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aichebao://vehicle/sos"));
        RescueAct sos = start(RescueAct.class, shadowOf(page).getNextStartedActivity());
        assertEquals("紧急救援", text(sos.getWindow().getDecorView(), R.id.bar_title));

        // The phone gets a fix while the screen is open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With fine location granted, a GPS fix at LUJIAZUI's coordinates is fed to the location
        // manager, and idling delivers it to the screen's listener.
        LocationManager locations = (LocationManager) sos.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(121.502);
        fix.setLatitude(31.239);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The call button passes the fix on as "longlat": longitude 121.502 and latitude 31.239
        // become "121.502,31.239".
        click(sos.findViewById(R.id.rescue_call));
        Intent call = shadowOf(sos).getNextStartedActivity();
        assertEquals(LUJIAZUI, call.getStringExtra("longlat"));

        // The next screen's pulse animation must not run at a standing clock either.
        framesOnlyAsTimePasses();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is set first, so the test can see the alarm raise it to the maximum and later
        // put 3 back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        assertEquals(RescueActivity.class.getName(), call.getComponent().getClassName());
        ActivityController<RescueActivity> screen = Robolectric.buildActivity(RescueActivity.class, call).setup();
        RescueActivity rescue = screen.get();
        // soundPool is a private field; the shadow must be told that the alarm loaded before it
        // counts the sound as played.
        SoundPool alarm = ReflectionHelpers.getField(rescue, "soundPool");
        shadowOf(alarm).notifyResourceLoaded(R.raw.alarm_digital_01, true);
        assertTrue(shadowOf(alarm).wasResourcePlayed(R.raw.alarm_digital_01));
        // Playing the alarm raises the music stream to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Two seconds in, nothing has been reported yet.
        idleFor(2);
        assertTrue(cases(v).isEmpty());

        // The third second ends the countdown; the report goes over the network, so await polls
        // until the screen has finished.
        idleFor(1);
        await(rescue::isFinishing);
        // The vehicle had no case before, so index 0 is the one just reported.
        CaseBean reported = cases(v).get(0);
        assertEquals(LUJIAZUI, reported.accident.gps);
        assertEquals("manual", reported.accident.triggerType);
        assertEquals("未知", reported.accident.damagedPlace);
        assertEquals("4", reported.accident.impactStrength);
        // The track is JSON holding the fix's longitude as a quoted string; the message shows the
        // track if it fails.
        assertTrue(reported.accident.track, reported.accident.track.contains("\"longitude\":\"121.502\""));
        // Two activities start in order: the dialer first, then the detail of the new case.
        Intent dial = shadowOf(rescue).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-00000000", dial.getDataString());
        Intent info = shadowOf(rescue).getNextStartedActivity();
        assertEquals(RescueInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(reported.accident.id, info.getStringExtra("caseId"));
        // The finished screen gives the user's volume back.
        screen.pause().stop().destroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void sosScreenLeftBeforeAFixStopsLocating() {
        // No login or vehicle is needed here: only the location listener's lifecycle is checked,
        // added on setup and removed on destroy with no fix ever delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<RescueAct> sos = Robolectric.buildActivity(RescueAct.class).setup();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        sos.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gatewayErrorPageGivesTheGenericToast() {
        // A 502 whose body is an HTML page and not JSON.
        HttpException gateway = new HttpException(Response.error(502,
                ResponseBody.create(MediaType.parse("text/html"), "<html><body>502 Bad Gateway</body></html>")));
        // The subscriber's handlers do nothing, so the toast shown by the transformer is the only
        // trace of the error.
        Observable.<KyxHttpResult<Object>>error(gateway).compose(new ExceptionTransformer<Object>())
                .subscribe(result -> { }, e -> { });
        // The toast is posted to the main looper, so it only exists after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caseListShowsNewestFirstWithAddressesAndOpensCase() throws Exception {
        login("13900003001");
        Vehicle v = vehicle("沪A30001", false, true);
        // createCase takes epoch seconds, so now is in seconds.
        long now = System.currentTimeMillis() / 1000;
        // The newer case is a minute old at LUJIAZUI and the older one two hours old (7200 s) at
        // GUOMAO, so newest first puts LUJIAZUI on top.
        String newer = createCase(v, now - 60, LUJIAZUI);
        createCase(v, now - 7200, GUOMAO);

        RescueCaseListActivity screen = start(RescueCaseListActivity.class, new Intent(RuntimeEnvironment.getApplication(), RescueCaseListActivity.class));
        assertEquals("服务记录", text(screen.getWindow().getDecorView(), R.id.bar_title));
        ListView list = screen.findViewById(R.id.serviceLv);
        // Addresses are looked up after the rows appear and show text starting with "正在" until
        // then, so the wait also covers the second row's lookup.
        await(() -> list.getChildCount() == 2 && !text(list.getChildAt(1), R.id.locationTv).startsWith("正在"));
        View first = list.getChildAt(0);
        assertEquals("已受理", text(first, R.id.statusTv));
        assertEquals("服务类型: 道路救援", text(first, R.id.typeTv));
        // The address is checked with endsWith, and the message shows the full text if it fails.
        assertTrue(text(first, R.id.locationTv), text(first, R.id.locationTv).endsWith("陆家嘴汽车美容店"));
        assertTrue(text(list.getChildAt(1), R.id.locationTv).endsWith("国贸汽车服务中心"));

        // The first row is the newer case, so its click must carry the id from the first
        // createCase.
        first.performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(RescueInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(newer, info.getStringExtra("caseId"));
    }

    @Test
    public void caseStatusIsPolledEveryFiveSeconds() throws Exception {
        // All computation-scheduler work, the app's polling interval included, runs on this clock
        // and moves only when the test moves it; release removes the hook.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        login("13900003002");
        Vehicle v = vehicle("沪A30002", false, true);
        String id = createCase(v, System.currentTimeMillis() / 1000, LUJIAZUI);

        RescueInfoActivity screen = start(RescueInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RescueInfoActivity.class).putExtra("caseId", id));
        assertEquals("救援详情", text(screen.getWindow().getDecorView(), R.id.bar_title));
        // The wheel animation runs while the case is open.
        assertTrue(((AnimationDrawable) ((ImageView) screen.findViewById(R.id.frontWheelIv)).getDrawable()).isRunning());
        ListView list = screen.findViewById(R.id.caseLv);
        // triggerActions runs only what is due at time zero, the first status fetch.
        clock.triggerActions();
        await(() -> list.getChildCount() == 1);
        assertEquals("已受理", text(list.getChildAt(0), R.id.statusTv));

        // Five virtual seconds bring the next poll, after which the list holds two statuses.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        await(() -> list.getChildCount() == 2);
        // The newest status is on top in black, and earlier ones are drawn in the hint colour.
        TextView latest = list.getChildAt(0).findViewById(R.id.statusTv);
        assertEquals("已派车", latest.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.text_black), latest.getCurrentTextColor());
        TextView earlier = list.getChildAt(1).findViewById(R.id.statusTv);
        assertEquals("已受理", earlier.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.text_hint), earlier.getCurrentTextColor());
    }

    @Test
    public void rescueFormFromSettingsActivatesRescue() throws Exception {
        login("13900003101");
        // The device is bound but there is no rescue form, so settings shows the vehicle as not
        // activated.
        Vehicle v = vehicle("沪A31001", true, false);
        SettingActivity settings = start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        TextView state = settings.findViewById(R.id.rescue_state);
        await(() -> "未激活".equals(state.getText().toString()));

        // Settings opens the form for a result and sets the "result" extra to true.
        click(settings.findViewById(R.id.rescue_rl));
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("result", false));
        HealthlinkUserInfoActivity screen = start(HealthlinkUserInfoActivity.class, request.intent);
        // The empty form is shown once its loading dialog has closed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_name)).setText("李四");
        ((EditText) screen.findViewById(R.id.et_mobile)).setText("13900003101");
        ((EditText) screen.findViewById(R.id.et_emergency_contact)).setText("13900003199");
        click(screen.findViewById(R.id.btn_save));
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Read straight from the backend to prove the save reached it.
        UserFormBean stored = EcallServer.getApiStore().getHealthlinkUser(v.getKyxVehicleId()).toBlocking().first().data;
        assertEquals("李四", stored.name);
        assertEquals("13900003199", stored.emergencyContact);

        // Handing the result back to settings makes it show the new state.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> "已激活".equals(state.getText().toString()));
    }

    @Test
    public void carGuardPageMarksNearbyServices() throws Exception {
        // The map library would otherwise call its own servers (key check, tiles).
        MapsInitializer.setNetworkEnable(false);
        login("13900003201");
        // The fragment sits in a bare FragmentActivity; commitNow makes its view exist at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CarGuardPage page = new CarGuardPage();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        MapView mapView = page.getView().findViewById(R.id.map);
        AMap map = mapView.getMap();
        // The place lookup is asynchronous, so the test waits for the single marker.
        await(() -> map.getMapScreenMarkers().size() == 1);

        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals("陆家嘴汽车美容店", marker.getTitle());
        // The marker stands at LUJIAZUI's latitude and longitude.
        assertEquals(31.239, marker.getPosition().latitude, 1e-6);
        assertEquals(121.502, marker.getPosition().longitude, 1e-6);
        assertEquals(1, marker.getIcons().size());
        LatLng target = map.getCameraPosition().target;
        // The camera is centred on the marker, within 1e-4 degrees.
        assertEquals(31.239, target.latitude, 1e-4);
        assertEquals(121.502, target.longitude, 1e-4);

        // Tapping the marker's own screen point opens its info window, which shows the title.
        Point at = map.getProjection().toScreenLocation(marker.getPosition());
        tap(mapView, at.x, at.y);
        assertTrue(marker.isInfoWindowShown());
        assertTrue(shows(mapView, "陆家嘴汽车美容店"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void sosCancelledOrWithoutVehicleReportsNothing() throws Exception {
        login("13900002902");
        Vehicle v = vehicle("沪A29002", false, true);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Drains the intents started so far, so the null checks at the end see only what the
        // rescue screens start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens login opened
        }
        RescueActivity cancelled = rescue(LUJIAZUI);
        ((ViewGroup) cancelled.findViewById(R.id.container)).getChildAt(1).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back instead of the label: the screen is closed and destroyed before the 3 s are up.
        ActivityController<RescueActivity> left = Robolectric.buildActivity(RescueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RescueActivity.class).putExtra("longlat", LUJIAZUI)).setup();
        // Back closes the screen and destroy ends it before its 3 s are up, and the volume is back
        // at 3.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Three seconds now pass after the destroy, so a countdown still running would fire here.
        idleFor(3);

        // Clearing user data removes the cached vehicle, so the third screen has nothing to report
        // for and finishes with the toast "车辆为空".
        UserData.getInstance().clearUserData();
        RescueActivity orphan = rescue(LUJIAZUI);
        idleFor(3);
        assertTrue(orphan.isFinishing());
        assertEquals("车辆为空", ShadowToast.getTextOfLatestToast());
        // Time for a late report or dial to come through (its answer needs the clock to move).
        for (int i = 0; i < 5; i++) {
            // Real sleeps let network threads answer, and idling delivers their results on the
            // main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // None of the three screens started anything, and the backend has no case for the vehicle.
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        assertNull(shadowOf(orphan).getNextStartedActivity());
        assertTrue(cases(v).isEmpty());
    }

    @Test
    public void caseListEmptyTextAndPullToRefresh() throws Exception {
        login("13900003003");
        Vehicle v = vehicle("沪A30003", false, true);
        RescueCaseListActivity screen = start(RescueCaseListActivity.class, new Intent(RuntimeEnvironment.getApplication(), RescueCaseListActivity.class));
        // Waits until the list's fetch has reached the backend; the sleep and idle then let its
        // empty answer reach the screen.
        await(() -> backend.requests().contains("GET /ecall/healthlink-ichebao/vehicles/" + v.getKyxVehicleId() + "/cases"));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.serviceLv);
        View empty = screen.findViewById(R.id.emptyTv);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The case is added only now, so only a refresh can bring it into the list.
        createCase(v, System.currentTimeMillis() / 1000, GUOMAO);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refreshView);
        pullDown(refresh);
        // The drag alone starts the refreshing state; the fetch waits for the spinner's animation.
        assertTrue(refresh.isRefreshing());
        // Robolectric draws nothing, so the spinner never learns that its settle animation ended
        // (the end that starts the refresh): it is told here.
        ReflectionHelpers.callInstanceMethod(refresh.getChildAt(refresh.getChildAt(0) == list ? 1 : 0), "onAnimationEnd");
        // The refreshed list holds the new case, and the empty text goes.
        await(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void rescueFormUpdatesStoredFormAndShowsServerErrors() throws Exception {
        login("13900003102");
        Vehicle v = vehicle("沪A31002", false, true);
        HealthlinkUserInfoActivity screen = start(HealthlinkUserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthlinkUserInfoActivity.class));
        EditText name = screen.findViewById(R.id.et_name), mobile = screen.findViewById(R.id.et_mobile);
        // The fetched form shows the values vehicle stored when it activated rescue.
        await(() -> "张三".equals(name.getText().toString()));
        assertEquals("13912345678", mobile.getText().toString());
        assertEquals("糖尿病", ((EditText) screen.findViewById(R.id.et_remark)).getText().toString());

        // A seven-digit mobile is refused with a dialog naming the format, and the screen stays
        // open.
        mobile.setText("1391234");
        click(screen.findViewById(R.id.btn_save));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机号码格式不正确"));
        assertFalse(screen.isFinishing());

        mobile.setText("13900003102");
        ((EditText) screen.findViewById(R.id.et_remark)).setText("");
        click(screen.findViewById(R.id.btn_save));
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The update goes to the backend as a PUT on the vehicle.
        assertTrue(backend.requests().contains("PUT /ecall/healthlink-ichebao/vehicles/" + v.getKyxVehicleId()));
        UserFormBean stored = EcallServer.getApiStore().getHealthlinkUser(v.getKyxVehicleId()).toBlocking().first().data;
        assertEquals("13900003102", stored.mobile);
        assertEquals("", stored.remark);
    }
}
