/*
 * Robolectric tests of trips and calendars: the trip list and trip detail screens, picking a day
 * in calendar dialogs, the vehicle panel's figures, the caching rules of the trip summary and of
 * the address loader, and map drawing. Expected values are worked out from the backend's fixed
 * trips and fines, given as day offsets from today, so the assertions hold on any date. App calls
 * go through call, which waits for the subscriber's value; vehicle binds device SN and sets bound,
 * and unbind returns SN and SN3 after each test. Views are found by walking the tree, and calendar
 * marks are read by drawing each day's spans onto a Canvas that records colours.
 */
package com.cysarex.ichebao;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.cysarex.ichebao.activity.*;
import com.cysarex.ichebao.adapter.TripListAdapter;
import com.cysarex.ichebao.fragment.TripListFragment;
import com.cysarex.ichebao.fragment.VehicleFragment;
import com.cysarex.ichebao.map.GPSCorrection;
import com.cysarex.ichebao.map.gaode.KyxLatLng;
import com.cysarex.ichebao.map.gaode.KyxMapControl;
import com.cysarex.ichebao.map.gaode.KyxRouteOptions;
import com.cysarex.ichebao.model.*;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.DateTimeUtil;
import com.cysarex.ichebao.view.calendar.InsuranceSpan;
import com.cysarex.ichebao.view.dialog.CalendarDialogFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.BackgroundSpan;
import com.quadador.framework.utils.gps.GPSLoader;
import com.quadador.framework.utils.gps.GPSLoaderHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import rx.Subscriber;

import static org.junit.Assert.*;
import static com.cysarex.ichebao.map.gaode.SpeedColorValue.*;
import static org.robolectric.Shadows.shadowOf;

public class TripTest extends AppTestBase {
    private static final String SN = "860000000000001", SN3 = "860000000000003";
    /**
     * The circle colours of the calendar: ORANGE for trip days, RED for fine days, BLUE for today.
     */
    private static final int ORANGE = 0xfffe8b00, RED = 0xffe04e44, BLUE = 0xff00aaff;
    /** The device's trips (devices.json): day offset from today and metres. */
    private static final int[] TRIP_DAYS = {-8, -3, -1, -1, 0}, TRIP_METRES = {17314, 12106, 9929, 9922, 14128};
    /** The violations of 京A12345 (violations.json). */
    private static final int[] FINE_DAYS = {-3, -12, -40};
    /**
     * bound covers SN and bound3 covers SN3; each is set only after its bind succeeds.
     */
    private boolean bound, bound3;

    /** Makes an app call and waits for its answer. */
    private static <T> T call(Consumer<Subscriber<T>> request) throws Exception {
        // Only onNext sets the result, and await polls until it is non-null, so a request answered
        // only by onCompleted or by a null value never ends the wait.
        AtomicReference<T> result = new AtomicReference<>();
        request.accept(new Subscriber<T>() {
            @Override public void onCompleted() { }
            // The error is thrown from inside the subscriber, on whatever thread the request
            // delivers it.
            @Override public void onError(Throwable e) { throw new AssertionError(e); }
            @Override public void onNext(T t) { result.set(t); }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /** Adds a vehicle as VehicleAddActivity does; with the device bound as VehicleProfile does. */
    private Vehicle vehicle(boolean withDevice) throws Exception {
        while (nextStarted() != null) ; // the main screen the login opened
        // The optional fields are sent as empty strings.
        IchebaoHttpResult<Void> added = call(s -> IchebaoServer.getInstance().addVehicle(s, "京A12345", "10001", "", "", "", ""));
        Vehicle vehicle = added.userVehicle;
        UserData.getInstance().addLocalVehicle(vehicle);
        if (withDevice) {
            IchebaoHttpResult<Device> bind = call(s -> IchebaoServer.getInstance().bindDevice(s, vehicle.getKyxVehicleId(), SN, "A1B2C3D4", ""));
            // A null data means the bind failed, and the message then shows errMsg.
            assertNotNull(bind.getErrMsg(), bind.data);
            bound = true;
            // The device is set on the local vehicle and the cache updated, so screens see it
            // without fetching it again.
            vehicle.setDevice(bind.data);
            UserData.getInstance().updateLocalVehicle(vehicle);
        }
        return vehicle;
    }

    /** The device goes back for the next test to bind. */
    @After
    public void unbind() throws Exception {
        // The subscriber's type is written out so the lambda's T can be inferred.
        if (bound) call((Subscriber<IchebaoHttpResult<Device>> s) -> IchebaoServer.getInstance().unbindDevice(s, SN));
        if (bound3) call((Subscriber<IchebaoHttpResult<Device>> s) -> IchebaoServer.getInstance().unbindDevice(s, SN3));
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        // isShown needs the view and every ancestor to be visible and attached, so views inside
        // hidden groups are never collected.
        if (type.isInstance(root) && root.isShown()) into.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, into);
        return into;
    }

    /** The rows the trip list shows, once laid out. */
    private static List<View> rows(View list, int count) throws Exception {
        // The first shown RecyclerView under the view passed in.
        RecyclerView recycler = find(list, RecyclerView.class, new ArrayList<>()).get(0);
        await(() -> recycler.getAdapter().getItemCount() == count);
        // Measuring at exactly 1080 by 4000 px and laying out makes the recycler bind rows; the
        // height is meant to fit every row, which the next assert checks.
        recycler.measure(View.MeasureSpec.EXACTLY | 1080, View.MeasureSpec.EXACTLY | 4000);
        recycler.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) rows.add(recycler.getChildAt(i));
        assertEquals(count, rows.size());
        for (View row : rows) // the addresses are looked up
            await(() -> !(text(row, R.id.tv_start_address) + text(row, R.id.tv_end_address)).contains("正在"));
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The current time moved by whole days, rolling months over: offset -1 on the first of a month
     * gives the last day of the month before.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    private static String format(String pattern, Calendar c) {
        // Uses the default locale and time zone, as the screens do.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static boolean isDay(Calendar c, int... offsets) {
        // Compares formatted dates, so the time of day is ignored.
        for (int offset : offsets) if (format("yyyy-MM-dd", day(offset)).equals(format("yyyy-MM-dd", c))) return true;
        return false;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent started(Class<?> screen) {
        Intent next = nextStarted();
        // Fails when no screen was started, or when the next one is of another class.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The calendar cell of the day in the shown month. */
    private static TextView dayView(MaterialCalendarView calendar, Calendar day) throws Exception {
        for (TextView v : find(calendar, TextView.class, new ArrayList<>())) {
            // Day cells are picked out by the simple name of their class, and their date is read
            // through getDate by reflection.
            if (!v.getClass().getSimpleName().equals("DayView")) continue;
            java.lang.reflect.Method date = v.getClass().getMethod("getDate");
            date.setAccessible(true);
            // CalendarDay.from drops the time, so any hour of the day matches its cell.
            if (CalendarDay.from(day).equals(date.invoke(v))) return v;
        }
        throw new AssertionError("no cell for " + format("yyyy-MM-dd", day));
    }

    /** The colours of the circles drawn behind the day's number. */
    private static List<Integer> marks(MaterialCalendarView calendar, Calendar day) throws Exception {
        List<Integer> colours = new ArrayList<>();
        CharSequence label = dayView(calendar, day).getText();
        // A plain String label carries no spans, so the day has no marks.
        if (!(label instanceof Spanned)) return colours;
        // A Canvas that records the paint colour of each drawCircle instead of drawing.
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colours.add(paint.getColor());
            }
        };
        for (BackgroundSpan span : ((Spanned) label).getSpans(0, label.length(), BackgroundSpan.class))
            span.drawBackground(canvas, new Paint(), 0, 10, 0, 5, 10, label, 0, label.length(), 0);
        return colours;
    }

    private static boolean insured(MaterialCalendarView calendar, Calendar day) throws Exception {
        CharSequence label = dayView(calendar, day).getText();
        // The insurance period is marked by an InsuranceSpan on the day's label.
        return label instanceof Spanned && ((Spanned) label).getSpans(0, label.length(), InsuranceSpan.class).length > 0;
    }

    /** Every day of the shown month has the marks the expected colours give. */
    private static void assertMonthMarks(MaterialCalendarView calendar, Calendar month, boolean fines, boolean today) throws Exception {
        // Cloned so the caller's month is left as it was.
        Calendar c = (Calendar) month.clone();
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            List<Integer> expected = new ArrayList<>();
            // A fine day shows red in place of orange even when it also has trips: with fines
            // shown, day -3 is in both arrays and expects only RED.
            if (fines && isDay(c, FINE_DAYS)) expected.add(RED);
            else if (isDay(c, TRIP_DAYS)) expected.add(ORANGE);
            // Today's blue is added on top of red or orange.
            if (today && isDay(c, 0)) expected.add(BLUE);
            List<Integer> actual = marks(calendar, c);
            // Both lists are sorted, so the order in which spans draw is not checked.
            Collections.sort(expected);
            Collections.sort(actual);
            assertEquals(format("yyyy-MM-dd", c), expected, actual);
        }
    }

    private static String km(int metres) {
        // 14128 m gives "14.1"; zero or fewer metres gives "0" without a decimal.
        return metres <= 0 ? "0" : String.format("%.1f", metres / 1000f);
    }

    /** Metres driven on the days from..to (inclusive). */
    private static int metres(Calendar from, Calendar to) {
        int sum = 0;
        for (int i = 0; i < TRIP_DAYS.length; i++) {
            String d = format("yyyy-MM-dd", day(TRIP_DAYS[i]));
            // yyyy-MM-dd strings sort as dates do, so plain string comparison tests the range,
            // both ends included.
            if (d.compareTo(format("yyyy-MM-dd", from)) >= 0 && d.compareTo(format("yyyy-MM-dd", to)) <= 0) sum += TRIP_METRES[i];
        }
        return sum;
    }

    private static FragmentActivity host(Fragment fragment) {
        // visible() attaches the window, so isShown holds for views that find should collect.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** A tap; ButterKnife takes the next only after the main looper has run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web view of a page screen, as a link in the page reaches the app. */
    private static WebView webView() {
        // The page screen is built from its url extra alone; the intent names no component.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                new Intent().putExtra("url", backend.url("web") + "greengo.html")).setup().get();
        return find(web.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
    }

    @Test
    public void tripsOfTheDayFromTheRoutesLink() throws Exception {
        login("13900002001");
        vehicle(true);
        WebView view = webView();
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "aichebao://vehicle/routes"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "aichebao://vehicle/routes"));
        // The routes link starts TripAct, and started checks that before the screen is built.
        TripAct act = Robolectric.buildActivity(TripAct.class, started(TripAct.class)).setup().visible().get();
        // The title is today's date in the M月d日 form.
        assertEquals(format("M月d日", day(0)), text(act.getWindow().getDecorView(), R.id.bar_title));
        later(100);
        // Today has one trip, and its 14128 m show as "14.1km".
        View row = rows(act.findViewById(R.id.trip_list_view), 1).get(0);
        assertEquals(format("yyyy年MM月dd日", day(0)), text(row, R.id.tv_date));
        assertEquals("14.1km", text(row, R.id.tv_mileage));
        assertEquals("朝阳区阜通东大街6号望京精洗车行", text(row, R.id.tv_start_address));
        assertEquals("海淀区中关村大街27号中关村汽车维修厂", text(row, R.id.tv_end_address));

        // The card click passes trip T1005 to TripDetail as a serialized extra.
        row.findViewById(R.id.card_view).performClick();
        Trip trip = (Trip) started(TripDetail.class).getSerializableExtra("trip");
        assertEquals("T1005", trip.tripId);
        assertEquals("朝阳区阜通东大街6号望京精洗车行", trip.startAddress);
    }

    @Test
    public void tripCalendarPicksADayWithMileage() throws Exception {
        login("13900002002");
        vehicle(true);
        // The date extra is yesterday, which has two trips.
        TripAct act = Robolectric.buildActivity(TripAct.class, new Intent().putExtra("date", day(-1).getTime())).setup().visible().get();
        later(100);
        rows(act.findViewById(R.id.trip_list_view), 2);

        // bar_right opens the calendar dialog.
        act.findViewById(R.id.bar_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        MaterialCalendarView calendar = dialog.findViewById(R.id.calendarView);
        shadowOf(Looper.getMainLooper()).idle();
        // The month's marks come from the backend, so the test waits until today shows orange.
        await(() -> marks(calendar, day(0)).contains(ORANGE));
        // This dialog marks no fines, and today has its blue circle.
        assertMonthMarks(calendar, day(0), false, true);
        assertTrue(insured(calendar, day(0)));
        // The insurance period runs from 45 days ago to one year later less one day; for example,
        // a start of 2017-03-01 gives an end of 2018-02-28, and the text shows both ends.
        Calendar end = day(-45);
        end.add(Calendar.YEAR, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        String from = format("yyyy-MM-dd", day(-45)), to = format("yyyy-MM-dd", end);
        assertTrue(find(calendar, TextView.class, new ArrayList<>()).stream()
                .anyMatch(t -> t.getText().toString().endsWith("保险时间：" + from + " 至 " + to)));

        // Searches forward from the first of this month for a day without trips.
        Calendar blank = day(0);
        blank.set(Calendar.DAY_OF_MONTH, 1);
        while (isDay(blank, TRIP_DAYS)) blank.add(Calendar.DAY_OF_MONTH, 1);
        // Tapping a day without trips leaves the dialog open and the title on yesterday.
        dayView(calendar, blank).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(format("M月d日", day(-1)), text(act.getWindow().getDecorView(), R.id.bar_title));

        // Today has a trip, so tapping it closes the dialog and reloads the list with its single
        // row.
        dayView(calendar, day(0)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(format("M月d日", day(0)), text(act.getWindow().getDecorView(), R.id.bar_title));
        later(100);
        rows(act.findViewById(R.id.trip_list_view), 1);
    }

    @Test
    public void singleDayTrips() throws Exception {
        login("13900002003");
        vehicle(true);
        // This screen takes its day as a Calendar extra, and its title is that day in yyyy-MM-dd
        // form.
        SingleDayTripActivity act = Robolectric.buildActivity(SingleDayTripActivity.class,
                new Intent().putExtra("calendar", day(-1))).setup().visible().get();
        assertEquals(format("yyyy-MM-dd", day(-1)), text(act.getWindow().getDecorView(), R.id.bar_title));
        List<View> rows = rows(act.findViewById(R.id.trip_list_view), 2);
        // 18:20 from Guomao before 08:05 from Wangjing
        assertEquals("朝阳区建国路88号国贸汽车服务中心", text(rows.get(0), R.id.tv_start_address));
        assertEquals("朝阳区阜通东大街6号望京精洗车行", text(rows.get(1), R.id.tv_start_address));
    }

    @Test
    public void tripDetailFromTheMapLink() throws Exception {
        login("13900002004");
        Vehicle vehicle = vehicle(true);
        WebView view = webView();
        // The map link carries the vehicle id and the trip id, and the screen is started once the
        // trip has been fetched.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "aichebao://vehicle/map?vehicleId=" + vehicle.getKyxVehicleId() + "&tripId=T1003");
        AtomicReference<Intent> started = new AtomicReference<>();
        // updateAndGet keeps the first intent found, so later polls don't take another from the
        // queue.
        await(() -> started.updateAndGet(i -> i != null ? i : nextStarted()) != null);

        TripDetail act = Robolectric.buildActivity(TripDetail.class, started.get()).setup().visible().get();
        View root = act.getWindow().getDecorView();
        assertEquals(format("yyyy年MM月dd日", day(-1)), text(root, R.id.tv_date));
        assertEquals("9.9", text(root, R.id.tv_mileage));
        assertEquals("9.1", text(root, R.id.tv_fuel));
        assertEquals("6.5", text(root, R.id.tv_cost));
        assertEquals("36", text(root, R.id.tv_duration));
        assertEquals("急油(1)", text(root, R.id.tv_accelerate_count));
        assertEquals("急刹车(1)", text(root, R.id.tv_brake_count));
        assertEquals("急转弯(0)", text(root, R.id.tv_turn_count));
        assertTrue(new File(act.getFilesDir(), "style.data").length() > 0); // the map style from the app's assets
        await(() -> text(root, R.id.tv_start_address).equals("朝阳区阜通东大街6号望京精洗车行"));
        await(() -> text(root, R.id.tv_end_address).equals("朝阳区建国路88号国贸汽车服务中心"));

        AMap map = ((MapView) act.findViewById(R.id.map)).getMap();
        await(() -> !map.getMarkers().isEmpty());
        // points [lng, lat, km/h] of T1003, shown in GCJ-02
        double[][] points = {{116.4800, 39.9970}, {116.4790, 39.9850}, {116.4750, 39.9700}, {116.4700, 39.9500},
                {116.4660, 39.9300}, {116.4620, 39.9150}, {116.4610, 39.9090}}; // at 0, 40, 62, 55, 48, 30, 0 km/h
        List<LatLng> shown = new ArrayList<>();
        // GPSCorrection.transform takes latitude, then longitude, and returns them in that order.
        for (double[] p : points) shown.add(new LatLng(GPSCorrection.transform(p[1], p[0])[0], GPSCorrection.transform(p[1], p[0])[1]));
        assertEquals(0.0062, shown.get(0).longitude - 116.4800, 0.0005); // GCJ-02 lies ~500 m east here
        // A LinkedHashSet drops repeated polylines and keeps the order they were drawn in.
        Set<List<Object>> lines = new LinkedHashSet<>();
        for (Polyline line : map.getPolylines()) lines.add(Arrays.asList(line.getColor(), line.getPoints()));
        // Each point starts a line coloured by its own speed, and consecutive points in the same
        // band join: at 0, 40, 62, 55, 48, 30 km/h the lines are points 0-1, 1-2, 2-3, 3-5 (55 and
        // 48 both fall in 46_60) and 5-6, each sharing its first point with the previous line's
        // last.
        assertEquals(Arrays.asList(
                Arrays.asList(SPEED_COLORE_0_1.getValue(), shown.subList(0, 2)),
                Arrays.asList(SPEED_COLORE_31_45.getValue(), shown.subList(1, 3)),
                Arrays.asList(SPEED_COLORE_61_130.getValue(), shown.subList(2, 4)),
                Arrays.asList(SPEED_COLORE_46_60.getValue(), shown.subList(3, 6)),
                Arrays.asList(SPEED_COLORE_16_30.getValue(), shown.subList(5, 7))), new ArrayList<>(lines));

        List<String> markers = new ArrayList<>();
        // Each marker is written as its icon resource and the index of its position in shown.
        for (Marker m : map.getMarkers()) markers.add(m.getIcon().getResourceId() + "@" + shown.indexOf(m.getPosition()));
        // The expected marker order: end flag and the current-position icon on the last point, the
        // start icon on the first, brake at point 2 and acceleration at point 4.
        assertEquals(Arrays.asList(R.mipmap.ic_end_flag + "@6", R.mipmap.icon_gps_stat_xl + "@0", R.mipmap.icon_gps_xl + "@6",
                R.mipmap.ic_brake + "@2", R.mipmap.ic_accelarate + "@4"), markers);
        // fitted to the route, which is kept in the upper half
        assertEquals(shown.get(6).latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals((shown.get(0).longitude + shown.get(6).longitude) / 2, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void recentTripsWeatherAndShortcuts() throws Exception {
        login("13900002005");
        vehicle(true);
        // The last location feeds the wash url, written with six decimals: 39.9042 becomes
        // "39.904200".
        UserData.getInstance().updateLastLocation(39.9042, 116.4074);
        FragmentActivity activity = host(new TripListFragment());
        View root = activity.getWindow().getDecorView();
        // The five trips of the last days, newest first: today's row on top and day -8 last.
        List<View> rows = rows(activity.findViewById(R.id.trip_list_view), 5);
        assertEquals(format("yyyy年MM月dd日", day(0)), text(rows.get(0), R.id.tv_date));
        assertEquals(format("yyyy年MM月dd日", day(-8)), text(rows.get(4), R.id.tv_date));

        await(() -> !text(root, R.id.weather_desc).isEmpty());
        assertEquals("晴 适宜洗车", text(root, R.id.weather_desc));
        assertEquals("天气晴好，适宜出行", text(root, R.id.driving_tip));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The weather icon depends on the hour: the day icon from 6:00 to 17:59, the night icon
        // otherwise.
        assertEquals(hour >= 6 && hour < 18 ? R.mipmap.weatherday_0 : R.mipmap.weathernight_0,
                shadowOf(((ImageView) root.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, root.findViewById(R.id.store_list).getVisibility());

        click(root.findViewById(R.id.store_list));
        Intent wash = started(WebviewActivity.class);
        assertEquals("附近洗车", wash.getStringExtra("title"));
        assertEquals(UserData.getInstance().getCarCleanUrl() + "&latitude=39.904200&longitude=116.407400&cityId="
                + UserData.getInstance().getCityId(), wash.getStringExtra("url"));
        // The built url answers 200 from the backend.
        assertEquals(200, ((HttpURLConnection) new URL(wash.getStringExtra("url")).openConnection()).getResponseCode());
        click(root.findViewById(R.id.vehicle_maintenance));
        assertEquals(UserData.getInstance().getMaintenanceUrl(), started(WebviewActivity.class).getStringExtra("url"));
        // Each shortcut starts its own screen; the two arrays pair by index.
        int[] shortcuts = {R.id.vehicle_condition, R.id.vehicle_location, R.id.vehicle_trip, R.id.vehicle_sos};
        Class<?>[] screens = {VehicleCondition.class, LocationAct.class, TripAct.class, RescueAct.class};
        for (int i = 0; i < shortcuts.length; i++) {
            click(root.findViewById(shortcuts[i]));
            started(screens[i]);
        }
    }

    @Test
    public void drivingStatsAndCalendarOfTheVehiclePanel() throws Exception {
        login("13900002006");
        vehicle(true);
        FragmentActivity activity = host(new VehicleFragment());
        View root = activity.getWindow().getDecorView();
        // The first and last day of the current month; the month's mileage sums the trips in that
        // range.
        Calendar first = day(0), last = day(0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals("本月", text(root, R.id.by_month));
        // The figures show "--" until the statistics arrive.
        await(() -> !text(root, R.id.driving_score).equals("--"));
        assertEquals(km(metres(first, last)), text(root, R.id.stat_mileage));

        // The day view shows today's trip: 14128 m as "14.1".
        root.findViewById(R.id.by_day).performClick();
        await(() -> text(root, R.id.stat_mileage).equals("14.1"));
        assertEquals("9.9", text(root, R.id.stat_avg_oil));
        assertEquals("1.4", text(root, R.id.stat_total_oil));
        assertEquals("10.1", text(root, R.id.stat_cost));
        assertEquals("94", text(root, R.id.driving_score));
        assertEquals("68", text(root, R.id.green_score));

        root.findViewById(R.id.by_week).performClick();
        Calendar monday = day(0);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (day + 5) % 7 counts the days since
        // Monday: Monday (2) gives 0 and Sunday (1) gives 6.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        await(() -> text(root, R.id.stat_mileage).equals(km(metres(monday, sunday))));

        MaterialCalendarView calendar = root.findViewById(R.id.calendarView);
        await(() -> marks(calendar, day(0)).contains(ORANGE));
        assertMonthMarks(calendar, day(0), true, true);
        calendar.goToPrevious(); // another month leaves the week's figures shown
        later(100);
        assertEquals(km(metres(monday, sunday)), text(root, R.id.stat_mileage));
        calendar.goToNext();
        // A day tapped on the panel's calendar opens TripAct with that date.
        dayView(calendar, day(0)).performClick();
        Date date = (Date) started(TripAct.class).getSerializableExtra("date");
        assertEquals(format("yyyy-MM-dd", day(0)), DateTimeUtil.getDate(date, "yyyy-MM-dd"));

        // The vehicle is deleted and another, whose device has no trips, is left: its marks go.
        String deleted = UserData.getInstance().getDefaultVehicle().getVehicle_id();
        // The second vehicle is bound to SN3, and bound3 sends the device back after the test.
        Vehicle other = call((Subscriber<IchebaoHttpResult<Void>> s) -> IchebaoServer.getInstance().addVehicle(s, "京A12346", "10001", "", "", "", "")).userVehicle;
        other.setDevice(call((Subscriber<IchebaoHttpResult<Device>> s) -> IchebaoServer.getInstance().bindDevice(s, other.getKyxVehicleId(), SN3, "C9D0E1F2", "")).data);
        bound3 = true;
        UserData.getInstance().addLocalVehicle(other);
        UserData.getInstance().removeLocalVehicle(deleted);
        await(() -> marks(calendar, day(0)).equals(Collections.singletonList(BLUE)));
    }

    @Test
    public void calendarDialogMarksMileageAndFines() throws Exception {
        login("13900002007");
        vehicle(true);
        CalendarDialogFragment dialog = new CalendarDialogFragment();
        AtomicReference<Date> picked = new AtomicReference<>();
        dialog.setOnDateSelectListener(picked::set);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        dialog.show(activity.getSupportFragmentManager(), "calendar");
        // Idling runs what showing the dialog posted, so its calendar view exists.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialCalendarView calendar = dialog.getDialog().findViewById(R.id.calendarView);
        await(() -> !marks(calendar, day(0)).isEmpty());
        // The dialog marks fines but not today.
        assertMonthMarks(calendar, day(0), true, false);
        calendar.goToPrevious();
        Calendar previous = day(0);
        previous.add(Calendar.MONTH, -1);
        // Picks a fine that falls in the previous month; the last match in FINE_DAYS wins, and
        // FINE_DAYS[0] is kept when none matches.
        Calendar fined = day(FINE_DAYS[0]);
        for (int offset : FINE_DAYS) if (day(offset).get(Calendar.MONTH) == previous.get(Calendar.MONTH)) fined = day(offset);
        // A final copy, so the lambda can use it.
        Calendar fine = fined;
        await(() -> marks(calendar, fine).contains(RED));
        assertMonthMarks(calendar, previous, true, false);

        // Picking a day hands its date to the listener and dismisses the dialog, which removes its
        // fragment.
        dayView(calendar, fine).performClick();
        assertEquals(format("yyyy-MM-dd", fine), DateTimeUtil.getDate(picked.get(), "yyyy-MM-dd"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("calendar"));
    }

    @Test
    public void summaryCacheKeepsPastMonthsOnly() throws Exception {
        login("13900002008");
        Vehicle vehicle = vehicle(true);
        Calendar past = day(0);
        past.add(Calendar.MONTH, -1);
        // Counts summary posts made so far, so only this test's calls are compared.
        int before = Collections.frequency(backend.requests(), "POST /api/aiche/hdx/getTripsSummary");
        // The past month twice, then this month twice.
        for (Calendar m : new Calendar[]{past, past, day(0), day(0)})
            call((Subscriber<TripWithEffectDates> s) -> IchebaoServer.getInstance().getTripSummary(s,
                    vehicle.getKyxVehicleId(), DateTimeUtil.getFirstDayOfThisMonth(m), DateTimeUtil.getLastDayOfThisMonth(m)));
        // The past month is fetched once and then cached, while this month is fetched every time:
        // 1 + 0 + 1 + 1 = 3 posts.
        assertEquals(before + 3, Collections.frequency(backend.requests(), "POST /api/aiche/hdx/getTripsSummary"));
    }

    @Test
    public void emptyStatesWithoutVehicleOrDevice() throws Exception {
        login("13900002009");
        while (nextStarted() != null) ;
        // Each fragment gets its own host activity, and both are read with no vehicle cached.
        View list = host(new TripListFragment()).getWindow().getDecorView();
        View panel = host(new VehicleFragment()).getWindow().getDecorView();
        assertEquals(string(R.string.trip_list_no_vehicle), text(list, R.id.tv_empty));
        assertEquals("创建车辆", text(list, R.id.btn_create));
        list.findViewById(R.id.btn_create).performClick();
        started(VehicleAddActivity.class);
        assertEquals(string(R.string.create_vehicle), text(panel, R.id.action));
        for (int id : new int[]{R.id.stat_mileage, R.id.stat_avg_oil, R.id.stat_total_oil, R.id.stat_cost, R.id.driving_score, R.id.green_score})
            assertEquals("--", text(panel, id));

        // Built again after vehicle(false), so both read the new vehicle, which has no device.
        Vehicle vehicle = vehicle(false);
        list = host(new TripListFragment()).getWindow().getDecorView();
        panel = host(new VehicleFragment()).getWindow().getDecorView();
        assertEquals(string(R.string.trip_list_no_device), text(list, R.id.tv_empty));
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true); // a pull with no device to load trips of
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertFalse(swipe.isRefreshing());
        list.findViewById(R.id.btn_create).performClick();
        // With a vehicle but no device, the same button opens the vehicle's profile with that
        // vehicle as a serialized extra.
        Vehicle shown = (Vehicle) started(VehicleProfile.class).getSerializableExtra("vehicle");
        assertEquals(vehicle.getVehicle_id(), shown.getVehicle_id());
        assertEquals(View.GONE, panel.findViewById(R.id.calendarView).getVisibility());
        assertEquals(string(R.string.bind_device), text(panel, R.id.action));
    }

    @Test
    public void tripWithoutBeginTimeShowsNoDate() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TripListAdapter adapter = new TripListAdapter(activity);
        // A blank Trip, with no begin time and no metres.
        adapter.setData(Collections.singletonList(new Trip()));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("", text(row.itemView, R.id.tv_date));
        assertEquals("0km", text(row.itemView, R.id.tv_mileage));
    }

    @Test
    public void placeLookedUpOnceShowsAtOnceTheNextTime() throws Exception {
        // The url ends in "longitude,latitude", the same coordinates that are passed after the
        // key.
        String url = Constant.AMAP_GPS_URL + "116.461,39.909";
        TextView first = new TextView(RuntimeEnvironment.getApplication()), next = new TextView(RuntimeEnvironment.getApplication());
        GPSLoader.getInstance().loadGPS(url, first, "row-0", 116.461, 39.909);
        await(() -> first.getText().length() > 0);
        GPSLoader.getInstance().loadGPS(url, next, "row-1", 116.461, 39.909);
        // The second view has the address as soon as loadGPS returns, without waiting, because the
        // first lookup cached it.
        assertEquals("朝阳区建国路88号国贸汽车服务中心", next.getText().toString());
    }

    /** Notes each url the loader answers, as "who url". */
    private static GPSLoaderHandler heard(String who, List<String> into) {
        return new GPSLoaderHandler() {
            // Only finished lookups are recorded; updates of text views are ignored.
            @Override public void loadGPSFinish(boolean ok, String url, String address, double lon, double lat) { into.add(who + " " + url); }
            @Override public void updateTextViewFinish(boolean ok, TextView tv, String url, String address) { }
        };
    }

    @Test
    public void placesSharedBetweenRowsAndTrips() throws Exception {
        GPSLoader gps = GPSLoader.getInstance();
        // A trip's two places are asked for while a row still waits for the first: both hear back.
        String start = Constant.AMAP_GPS_URL + "121.5011,31.2381", end = Constant.AMAP_GPS_URL + "121.5012,31.2382";
        List<String> heard = new ArrayList<>();
        // The row asks for start alone, then the trip asks for start and end before the row's
        // answer has come.
        gps.loadGPS(start, null, "row-7", 121.5011, 31.2381, heard("row", heard));
        gps.loadGPS(start, null, "trip-7", 121.5011, 31.2381, end, null, "trip-7", 121.5012, 31.2382, heard("trip", heard));
        await(() -> heard.size() == 3);
        // Three answers come back: the row's start and the trip's start and end, so the shared
        // start reaches both callers.
        assertEquals(new HashSet<>(Arrays.asList("row " + start, "trip " + start, "trip " + end)), new HashSet<>(heard));

        // One place as one trip's start and another's end: letting one trip go keeps the other's.
        String place = Constant.AMAP_GPS_URL + "121.5013,31.2383";
        TextView from = new TextView(RuntimeEnvironment.getApplication()), to = new TextView(RuntimeEnvironment.getApplication());
        gps.loadGPS(place, from, "trip-8", 121.5013, 31.2383, null, "start");
        gps.loadGPS(place, to, "trip-9", 121.5013, 31.2383, null, "end");
        await(() -> from.getText().length() > 0 && to.getText().length() > 0);
        // Releasing trip-9 leaves the place cached, because trip-8 still holds it.
        gps.releaseCache("trip-9");
        assertNotNull(gps.getGPSAddr(place, 121.5013, 31.2383));
        gps.releaseCache("trip-8");
    }

    @Test
    public void mapMarkerGroupsAndRoutesWithoutPoints() {
        // An AMap built directly, with no view.
        AMap map = new AMap();
        Map<KyxLatLng, Integer> pois = new HashMap<>();
        pois.put(new KyxLatLng(31.239, 121.502), R.mipmap.ic_move);
        // One point gives one marker, and adding the group sets a camera position.
        new KyxMapControl(map).addMarkerGroup(pois, true);
        assertEquals(1, map.getMarkers().size());
        assertNotNull(map.getCameraPosition());

        // A route whose lines hold no points draws nothing and leaves the camera.
        AMap empty = new AMap();
        KyxRouteOptions route = new KyxRouteOptions();
        // One line that holds no points.
        route.lines = new ArrayList<>(Collections.singletonList(new KyxRouteOptions.KyxLineOptions()));
        new KyxMapControl(empty).addPolyLine(route);
        assertTrue(empty.getPolylines().isEmpty() && empty.getMarkers().isEmpty());
        assertNull(empty.getCameraPosition());
    }

    @Test
    public void insuredPeriodIncludesBothEnds() {
        // Both ends carry their time of day, and only the dates show in the text.
        InsuranceEffectDates dates = new InsuranceEffectDates();
        dates.insuranceEffectiveDate = "2017-03-01 00:00:00";
        dates.insuranceExpiryDate = "2018-02-28 23:59:59";
        assertEquals("保险时间：2017-03-01 至 2018-02-28", dates.getEffectDesc());
        // CalendarDay months count from zero here: from(2017, 1, 28) is 28 February 2017, the day
        // before the start, and from(2018, 2, 1) is 1 March 2018, the day after the end.
        assertFalse(dates.contains(CalendarDay.from(2017, 1, 28)));
        assertTrue(dates.contains(CalendarDay.from(2017, 2, 1)));
        assertTrue(dates.contains(CalendarDay.from(2018, 1, 28)));
        assertFalse(dates.contains(CalendarDay.from(2018, 2, 1)));
    }
}
