/*
 * Robolectric tests of the app's in-app web pages: how the web view client routes taps on links
 * (web pages, app-scheme links, tel and geo links, image saving), how the JavaScript bridges
 * registered as "Icb" and "KyxPay" change user data and run WeChat and Alipay payments, and how
 * load errors, timeouts, titles and the back key behave. The helpers at the top open screens with
 * a "url" extra and simulate a tap by setting a hit-test result before asking the client whether
 * to override. They also record RxBus events and call the backend's HTTP APIs directly to create
 * orders and bind devices. Tests share the UserData singleton and the backend's state, so some
 * fill in user data before building a screen, and those that flip global switches restore them in
 * finally blocks.
 */
package com.cysarex.ichebao;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cysarex.ichebao.activation.FillDetailActivity;
import com.cysarex.ichebao.activity.HealthlinkUserInfoActivity;
import com.cysarex.ichebao.activity.InsurancePayActivity;
import com.cysarex.ichebao.activity.InsuranceWebActivity;
import com.cysarex.ichebao.activity.LocationAct;
import com.cysarex.ichebao.activity.MainActivity;
import com.cysarex.ichebao.activity.MyQrCodeAct;
import com.cysarex.ichebao.activity.RescueAct;
import com.cysarex.ichebao.activity.TripAct;
import com.cysarex.ichebao.activity.TripDetail;
import com.cysarex.ichebao.activity.VehicleAddActivity;
import com.cysarex.ichebao.activity.VehicleProfile;
import com.cysarex.ichebao.activity.WebviewActivity;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.js.IcbJsBridge;
import com.cysarex.ichebao.js.KyxPayBridge;
import com.cysarex.ichebao.model.Trip;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.wxapi.WXPayEntryActivity;
import com.dt.pandora.toolkit.Version;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend, login and await members used here are inherited; backend.url(name) gives a
 * service's base URL, to which paths are appended directly.
 */
public class WebTest extends AppTestBase {

    /**
     * Builds the screen through setup, so it is created, started and resumed, with the page
     * address under the "url" extra that the screens read.
     */
    private static <T extends Activity> T open(Class<T> screen, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Every screen tested here has its web view under the id web_view; a screen without it would
     * make this return null.
     */
    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /** The user taps a link to url in the page. */
    private static boolean tap(WebView view, String url) {
        // The anchor hit-test result must be set first: the client treats the navigation as a
        // user's tap on a link only when one is under the finger. With UNKNOWN_TYPE the same http
        // URL is loaded in place instead of opening a new screen.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        // Returns the client's own answer; true means the app took the URL over rather than
        // letting the web view load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Only explicit intents carry a component; the tel and geo checks compare the action instead,
     * since getComponent would be null there.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Keeps only CustomAppEvent types, in arrival order; callers unsubscribe right after the
     * action so unrelated later events don't enter the list.
     */
    private static Subscription collect(final List<CustomAppEvent.EVENT_TYPE> events) {
        return RxBus.getDefault().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof CustomAppEvent) events.add(((CustomAppEvent) o).type);
            }
        });
    }

    /**
     * Depth-first walk in child order that adds every WebView under v to into and returns that
     * same list.
     */
    private static List<WebView> webViews(View v, List<WebView> into) {
        if (v instanceof WebView) into.add((WebView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), into);
        return into;
    }

    /**
     * The token goes out as a "token" cookie; a null body sends no Content-Type and opens no
     * output stream.
     */
    private static JsonObject call(String method, String url, String type, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Cookie", "token=" + token);
        if (body != null) {
            // setDoOutput must come before getOutputStream, or the connection refuses to give an
            // output stream.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so any failed backend step fails the test
        // instead of returning a partial object.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /** An insurance order made on the insurance API, as the purchase wizard makes it; amount 0 when free. */
    private static String order(String plate, boolean free) throws Exception {
        // All three steps use the same auto-insurance API root.
        String api = backend.url("insurance") + "api/auto/";
        // Values are URL-encoded as UTF-8 so the form body stays plain ASCII even with Chinese
        // text.
        String form = "place=310100&owner=" + URLEncoder.encode("王五", "UTF-8") + "&plate_no="
                + URLEncoder.encode(plate, "UTF-8") + "&model_id=10001&register_date=2015-03-01";
        // Step one creates a flow; its flow_id ties the quote and the order together.
        String flow = call("POST", api + "flows", "application/x-www-form-urlencoded", form, null)
                .getAsJsonObject("data").get("flow_id").getAsString();
        // Step two quotes with effect from tomorrow, for example today plus one day. A free order
        // asks for code D3 with amount 0, any other for code B with 50000. The response is
        // ignored; only an error status stops here.
        call("PUT", api + "quote", "application/json", "{\"flow_id\":\"" + flow + "\",\"dt_biz_effective\":\""
                + LocalDate.now().plusDays(1) + "\",\"coverages\":[{\"code\":\"" + (free ? "D3\",\"amount\":0" : "B\",\"amount\":50000")
                + "}]}", null);
        // The same person stands as owner, applicant and insurant.
        String role = "{\"name\":\"王五\",\"phone_no\":\"13900000000\"}";
        // Step three places the order and returns data.id, the order id the pay page and pay
        // requests need.
        return call("POST", api + "orders", "application/json", "{\"flow_id\":\"" + flow + "\",\"owner\":" + role
                + ",\"applicant\":" + role + ",\"insurant\":" + role + "}", null).getAsJsonObject("data").get("id").getAsString();
    }

    private static String payRequest(String kind, String orderId) {
        // The action is the pay service URL plus kind, so "wxpay" gives the pay base followed by
        // wxpay, and the order goes in paras as order_id=<id>.
        return "{\"action\":\"" + backend.url("pay") + kind + "\",\"paras\":\"order_id=" + orderId + "\"}";
    }

    // ------------------------------------------------------------------ WebCardView

    @Test
    public void homePageLoadsWithAppUserAgentAndOpensLinks() throws Exception {
        // User data is set before MainActivity is built, so the home card finds its main URL and
        // token during setup.
        IchebaoHttpResult<Void> user = new IchebaoHttpResult<>();
        user.token = "web-home";
        user.urls = new IchebaoHttpResult.Url();
        user.urls.mainUrl = backend.url("web") + "main.html";
        UserData.getInstance().setUserData(user);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        WebView home = null;
        // The window may hold several web views. The home card is the one whose last URL starts
        // with the main URL plus "?latitude=", which shows the location is appended as a query.
        // String.valueOf turns a never-loaded view's null into "null", which never matches.
        for (WebView w : webViews(main.getWindow().getDecorView(), new ArrayList<WebView>()))
            if (String.valueOf(shadowOf(w).getLastLoadedUrl()).startsWith(user.urls.mainUrl + "?latitude=")) home = w;
        assertNotNull(home);
        // The page's user agent must end with the app's own name and its version, so the site can
        // tell it runs inside the app.
        assertTrue(home.getSettings().getUserAgentString().endsWith(" Ichebao/" + Version.getAppVersion(main)));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, home.getSettings().getMixedContentMode());

        String other = backend.url("web") + "vip.html";
        // A web link tapped in the home card opens a new WebviewActivity carrying the address
        // instead of replacing the home page.
        assertTrue(tap(home, other));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), screen(next));
        assertEquals(other, next.getStringExtra("url"));

        // Back from adding a vehicle, the page is loaded again.
        assertTrue(tap(home, "aichebao://vehicle/create"));
        assertEquals(VehicleAddActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
        // The count is taken after the vehicle screen starts, so exactly one reload must come from
        // the pause and resume of returning.
        int reloads = shadowOf(home).getReloadInvocations();
        controller.pause().resume();
        assertEquals(reloads + 1, shadowOf(home).getReloadInvocations());

        // A file picked for the page reaches it through the main screen and its tab.
        final Uri[][] chosen = new Uri[1][];
        // The array holder lets the lambda, which needs an effectively final variable, hand back
        // the chosen URIs.
        shadowOf(home).getWebChromeClient().onShowFileChooser(home, value -> chosen[0] = value, null);
        // The chooser is started for a result from the main activity, so the result it receives
        // must be passed on to the card's callback.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/8");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, chosen[0]);
    }

    @Test
    public void appLinksOpenTheirScreens() {
        WebviewActivity page = open(WebviewActivity.class, backend.url("web") + "main.html");
        WebView view = webView(page);
        // Each row pairs an app link with the class name of the screen it must start.
        String[][] routes = {
                {"aichebao://buy?insurances", InsuranceWebActivity.class.getName()},
                {"aichebao://vehicle/create", VehicleAddActivity.class.getName()},
                {"aichebao://vehicle/modify/1024", VehicleProfile.class.getName()},
                {"aichebao://ecall/activate", HealthlinkUserInfoActivity.class.getName()},
                {"aichebao://vehicle/routes", TripAct.class.getName()},
                {"aichebao://vehicle/sos", RescueAct.class.getName()},
                {"aichebao://vehicle/position", LocationAct.class.getName()},
                {"aichebao://device/activate?plate=%E6%B2%AAA12345&vin=LSVAB4187E2000001&engineNo=E1&vehicleId=7"
                        + "&kyxVehicleId=K7&modelId=10001&modelName=Golf", FillDetailActivity.class.getName()},
        };
        for (String[] route : routes) {
            // Passing the link as the message makes a failure name the route that broke.
            assertTrue(route[0], tap(view, route[0]));
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(route[0], route[1], screen(next));
            // The numeric tail of the modify link becomes the "vid" extra.
            if (route[0].contains("modify")) assertEquals("1024", next.getStringExtra("vid"));
            // The trip list gets a "date" extra even though the link carries none.
            if (route[0].contains("routes")) assertNotNull(next.getSerializableExtra("date"));
            // Only the device-activation link carries a query, and its fields arrive as a Vehicle
            // under VEHICLE_INFO_KEY.
            if (route[0].contains("activate?")) {
                Vehicle v = (Vehicle) next.getSerializableExtra(FillDetailActivity.VEHICLE_INFO_KEY);
                assertEquals("沪A12345", v.getPlateNum());
                assertEquals("LSVAB4187E2000001", v.getVin());
                assertEquals("K7", v.getKyxVehicleId());
            }
        }

        // Phone numbers go to the dialer, places to a map app, when one is installed.
        for (String url : new String[]{"tel:10086", "geo:31.230400,121.473700?q=上海"}) {
            // The intent the app is expected to send: ACTION_DIAL for tel links, ACTION_VIEW for
            // geo links.
            Intent wanted = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW).setData(Uri.parse(url));
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "some.app";
            app.activityInfo.name = "some.app.Main";
            // Registering a resolver for that exact intent makes a matching app appear installed.
            shadowOf(page.getPackageManager()).addResolveInfoForIntent(wanted, app);
            assertTrue(tap(view, url));
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(wanted.getAction(), next.getAction());
            assertEquals(url, next.getDataString());
        }

        List<CustomAppEvent.EVENT_TYPE> events = new ArrayList<>();
        Subscription s = collect(events);
        // This link posts EVENT_PURCHASE_SCAN on the bus instead of starting a screen; the list is
        // compared whole, so any extra event fails.
        assertTrue(tap(view, "aichebao://scan/buy"));
        s.unsubscribe();
        assertEquals(Arrays.asList(CustomAppEvent.EVENT_TYPE.EVENT_PURCHASE_SCAN), events);

        // A page that navigates by script (no link under the finger) stays in this web view.
        String scripted = backend.url("web") + "greengo.html";
        // UNKNOWN_TYPE with no extra means no link is under the finger.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // The client still answers true, yet loads the URL into this same view, as the next two
        // checks show.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, scripted));
        assertEquals(scripted, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
        // A script's redirect to an app link opens its screen, as a tap does.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "aichebao://vehicle/sos"));
        // An app link is handled the same whatever the hit test says, and the view's last URL
        // stays on the scripted page.
        assertEquals(RescueAct.class.getName(), screen(shadowOf(page).getNextStartedActivity()));
        assertEquals(scripted, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void tripLinkOpensTheTripFromTheServer() throws Exception {
        login("13800005501");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The token from login is sent as the cookie on the direct API calls below.
        String token = UserData.getInstance().getToken();
        String api = backend.url("iche");
        // Adds a vehicle to the logged-in user and keeps the vehicle_id the server gives back.
        String vehicle = call("POST", api + "userVehicle/addUserVehicle?plate_num=" + URLEncoder.encode("沪C55010", "UTF-8")
                + "&model_id=10001", null, null, token).getAsJsonObject("userVehicle").get("vehicle_id").getAsString();
        // The bind call reports success with errorCode 1; the device serial is unbound again in
        // the finally block.
        assertEquals(1, call("POST", api + "hdx/bindVehicle?vehicle_id=" + vehicle + "&sn=860000000000002", null, null, token)
                .get("errorCode").getAsInt());
        // The finally block unbinds the device even when an assertion fails, so the shared backend
        // does not keep it bound.
        try {
            WebviewActivity page = open(WebviewActivity.class, backend.url("web") + "greengo.html");
            // The link carries only the trip id; the screen fetches the trip before starting
            // TripDetail.
            assertTrue(tap(webView(page), "aichebao://vehicle/map?from=list&tripId=T2001"));
            final Intent[] next = new Intent[1];
            // Activities started during login were drained before this, so the first one seen here
            // is the one this link starts.
            await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(TripDetail.class.getName(), screen(next[0]));
            // The Trip object in the "trip" extra must carry the id from the link.
            assertEquals("T2001", ((Trip) next[0].getSerializableExtra("trip")).tripId);
        } finally {
            call("POST", api + "hdx/unbindVehicle?sn=860000000000002", null, null, token);
        }
    }

    @Test
    public void imageLinkSavesThePicture() throws Exception {
        // With write permission already granted, the save runs without asking the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebviewActivity page = open(WebviewActivity.class, backend.url("web") + "qrcode.html");
        String image = backend.url("web") + "img/honda.png";
        // The image address is percent-encoded so it survives as the single url parameter.
        assertTrue(tap(webView(page), "ichebao://images/save?url=" + URLEncoder.encode(image, "UTF-8")));
        // The save finishes off the test thread; the success toast marks its end.
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file is expected, so the folder must hold only this save.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "ichebao").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // The first broadcast asks the media scanner to index the new file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void icbBridgeSwitchesRefreshAndUpdatesVehicles() {
        // Two local vehicles, 31 as default and 32 not, so the default can be switched and one
        // deleted.
        IchebaoHttpResult<Void> user = new IchebaoHttpResult<>();
        user.token = "web-icb";
        user.urls = new IchebaoHttpResult.Url();
        user.urls.myQrCodeUrl = backend.url("web") + "qrcode.html";
        user.localVehicleList = new ArrayList<>();
        for (String id : new String[]{"31", "32"}) {
            Vehicle v = new Vehicle();
            v.setVehicle_id(id);
            v.setIsDefault("31".equals(id));
            user.localVehicleList.add(v);
        }
        UserData.getInstance().setUserData(user);
        // The only URL in this user data is myQrCodeUrl, which the screen opens.
        MyQrCodeAct screen = Robolectric.buildActivity(MyQrCodeAct.class).setup().get();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.web_container);
        // The bridge is fetched by the name "Icb" under which the page reaches it.
        IcbJsBridge icb = (IcbJsBridge) shadowOf(webView(screen)).getJavascriptInterface("Icb");

        // Pull-to-refresh follows the page's switch once the page is scrolled back to the top.
        icb.setRefreshEnabled(true);
        // The flag is applied when a scroll change reports the page at its top, so every switch is
        // followed by scrollToTop before checking.
        scrollToTop(webView(screen));
        assertTrue(swipe.isEnabled());
        icb.setRefreshEnabled(false);
        scrollToTop(webView(screen));
        assertFalse(swipe.isEnabled());

        List<CustomAppEvent.EVENT_TYPE> events = new ArrayList<>();
        Subscription s = collect(events);
        // The default moves from 31 to 32 and EVENT_UPDATE_VEHICLE is posted.
        icb.onDefaultVehicleChanged("32");
        assertEquals("32", UserData.getInstance().getDefaultVehicle().getVehicle_id());
        // Deleting 31 drops it from the local list and posts EVENT_DELETE_VEHICLE; the event list
        // must keep this order.
        icb.onVehicleDeleted("31");
        s.unsubscribe();
        assertEquals(1, UserData.getInstance().getLocalVehicleList().size());
        assertNull(UserData.getInstance().getVehicleById("31"));
        assertEquals(Arrays.asList(CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE, CustomAppEvent.EVENT_TYPE.EVENT_DELETE_VEHICLE), events);
    }

    /** The page is scrolled back to its top: the window tells the scroll listeners. */
    private static void scrollToTop(WebView view) {
        // Scrolling alone does not notify ViewTreeObserver listeners here.
        view.scrollTo(0, 0);
        // dispatchOnScrollChanged is not public API, so it is called by reflection to reach the
        // scroll listeners.
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void fileChooserAnswersThePageAndFailedLoadsOfferReload() {
        WebviewActivity page = open(WebviewActivity.class, backend.url("web") + "vip.html");
        WebView view = webView(page);
        final Uri[][] chosen = new Uri[1][];
        // The plain web page screen answers the file chooser the same way the home card does.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> chosen[0] = value, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, chosen[0]);
        // A page asking for the location waits for the user's answer.
        List<Boolean> allowed = new ArrayList<>();
        // The origin is only passed through; what matters is that the callback waits for the
        // dialog.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.example",
                (origin, allow, retain) -> allowed.add(allow));
        // No answer may reach the page before the user presses a button.
        assertTrue(allowed.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the answer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button grants the location exactly once.
        assertEquals(Collections.singletonList(true), allowed);

        WebViewClient client = shadowOf(view).getWebViewClient();
        TextView error = page.findViewById(R.id.tv_error);
        // A connection-refused error, used for both a resource and a main-frame failure.
        WebResourceError refused = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
        // A missing picture of the page leaves the page on show.
        client.onReceivedError(view, request(backend.url("web") + "img/none.png", false), refused);
        // An error that is not for the main frame changes neither the error text nor the web view.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        // A main-frame error hides the web view and shows the error text.
        client.onReceivedError(view, request(backend.url("web") + "vip.html", true), refused);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("加载错误，请点击屏幕重试", error.getText().toString());
        // The count is taken first so exactly one reload must come from tapping the error text.
        int reloads = shadowOf(view).getReloadInvocations();
        error.performClick();
        assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());

        // A redirect starts the page twice before it finishes: no timeout comes over the page.
        client.onPageStarted(view, backend.url("web") + "vip.html", null);
        // A redirect starts a second page before the first finishes.
        client.onPageStarted(view, backend.url("web") + "carclean.html", null);
        client.onPageFinished(view, backend.url("web") + "carclean.html");
        // A full 30 s passes with no error, so the first start's timer must end once the last page
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(View.GONE, error.getVisibility());

        // A load that gives no answer for 30 s is stopped with a tip to tap and retry.
        client.onPageStarted(view, backend.url("web") + "vip.html", null);
        // Before the 30 s run out the error text stays hidden.
        assertEquals(View.GONE, error.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        // After 30 s with no finish the error text shows the timeout tip instead of the load-error
        // tip.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("请求超时，请点击屏幕重试", error.getText().toString());
    }

    /**
     * Only the URL and the main-frame flag vary; the rest describe a plain GET with empty headers,
     * not a redirect and not a user gesture.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    // ------------------------------------------------------------------ in-page payment

    @Test
    public void wechatPaymentFromThePayPage() throws Exception {
        // A priced order, so paying goes through WeChat.
        String orderId = order("沪A11011", false);
        InsurancePayActivity page = open(InsurancePayActivity.class, backend.url("insurance") + "api/auto/pay?order_id=" + orderId);
        final WebView view = webView(page);
        // The pay bridge is registered under the name "KyxPay".
        KyxPayBridge pay = (KyxPayBridge) shadowOf(view).getJavascriptInterface("KyxPay");
        String req = payRequest("wxpay", orderId);

        // Result 0 is what the next WeChat payment reports, which the page receives as success.
        WXAPIFactory.setNextPayResult(0);
        // The last three arguments name page functions; the bridge calls them by loading
        // JavaScript into the view, which is why the checks read the last loaded URL.
        pay.wxpay(req, "onSubmit", "onPaid", "onFailed");
        final Intent[] wechat = new Intent[1];
        // The pay request runs off the test thread, so the test waits for WeChat's screen to
        // start.
        await(() -> (wechat[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), screen(wechat[0]));
        // The backend logs requests as method and path, so this proves the pay server was asked.
        assertTrue(backend.requests().contains("POST /pay/wxpay"));
        // onSubmit receives a value starting with "wx" before WeChat answers.
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().contains("onSubmit(\"wx"));

        // WeChat answers through the app's WXPayEntryActivity, which closes itself.
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class, wechat[0]).create().get();
        // The entry screen finishes in create, leaving nothing on screen.
        assertTrue(answer.isFinishing());
        await(() -> shadowOf(view).getLastLoadedUrl().contains("onPaid("));
        String js = shadowOf(view).getLastLoadedUrl();
        // The page's success call carries result_code 0 and the order id.
        assertTrue(js, js.contains("\"result_code\":0") && js.contains(orderId));
    }

    @Test
    public void alipayPaymentFromThePayPage() throws Exception {
        String orderId = order("沪A11012", false);
        InsurancePayActivity page = open(InsurancePayActivity.class, backend.url("insurance") + "api/auto/pay?order_id=" + orderId);
        final WebView view = webView(page);
        KyxPayBridge pay = (KyxPayBridge) shadowOf(view).getJavascriptInterface("KyxPay");

        // The result code the next PayTask reports; with it the page's success callback is called.
        PayTask.setNextPayResult(9000);
        pay.alipay(payRequest("alipay", orderId), "onSubmit", "onPaid", "onFailed");
        await(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("onPaid("));
        // Unlike WeChat's JSON, the Alipay success call gets the bare order id.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("onPaid(\"" + orderId + "\")"));
        assertTrue(backend.requests().contains("POST /pay/alipay"));
    }

    @Test
    public void unpaidAndFreeOrders() throws Exception {
        String orderId = order("沪A11013", false);
        InsurancePayActivity page = open(InsurancePayActivity.class, backend.url("insurance") + "api/auto/pay?order_id=" + orderId);
        final WebView view = webView(page);
        KyxPayBridge pay = (KyxPayBridge) shadowOf(view).getJavascriptInterface("KyxPay");

        // The user leaves WeChat without paying: the page's fail callback gets result_code 1.
        pay.wxpay(payRequest("wxpay", orderId), "onSubmit", "onPaid", "onFailed");
        final Intent[] wechat = new Intent[1];
        await(() -> (wechat[0] = shadowOf(page).getNextStartedActivity()) != null);
        // No pay result is set before this payment; the entry screen's answer reaches onFailed
        // with result_code 1.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechat[0]).create();
        await(() -> shadowOf(view).getLastLoadedUrl().contains("onFailed("));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"result_code\":1"));

        // Alipay cancelled: the fail callback gets Alipay's memo.
        pay.alipay(payRequest("alipay", orderId), "onSubmit", "onPaid", "onFailed");
        // A cancelled Alipay payment sends the cancel memo text to onFailed.
        await(() -> shadowOf(view).getLastLoadedUrl().contains("onFailed(\"用户中途取消\")"));

        // A free order counts as paid at once, without WeChat.
        String free = order("沪A11014", true);
        // For a free order the bridge calls onPaid with result_code 0 and starts no WeChat screen.
        pay.wxpay(payRequest("wxpay", free), "onSubmit", "onPaid", "onFailed");
        await(() -> shadowOf(view).getLastLoadedUrl().contains("onPaid("));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"result_code\":0"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // Without WeChat the user is told so and nothing is asked of the server.
        WXAPIFactory.setWXAppInstalled(false);
        // The installed flag is global, so the finally block restores it for later tests.
        try {
            // The request count is taken before the attempt to prove the server is never called.
            int served = backend.requests().size();
            // A plain web page screen exposes the same KyxPay bridge.
            WebviewActivity other = open(WebviewActivity.class, backend.url("web") + "vip.html");
            ((KyxPayBridge) shadowOf(webView(other)).getJavascriptInterface("KyxPay"))
                    .wxpay(payRequest("wxpay", orderId), "onSubmit", "onPaid", "onFailed");
            // Runs the posted toast so it can be read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(other.getString(R.string.wx_unsupported), ShadowToast.getTextOfLatestToast());
            assertEquals(served, backend.requests().size());
        } finally {
            WXAPIFactory.setWXAppInstalled(true);
        }
    }

    // ------------------------------------------------------------------ web page screen

    @Test
    public void webPageScreenShowsTitleAndWalksBack() {
        String first = backend.url("web") + "vip.html";
        // With a "title" extra the bar shows that title.
        WebviewActivity titled = Robolectric.buildActivity(WebviewActivity.class, new Intent()
                .putExtra("url", first).putExtra("title", "会员服务")).setup().get();
        assertEquals(first, shadowOf(webView(titled)).getLastLoadedUrl());
        TextView title = titled.findViewById(R.id.bar_title);
        assertEquals("会员服务", title.getText().toString());

        WebviewActivity page = open(WebviewActivity.class, first);
        WebView view = webView(page);
        title = page.findViewById(R.id.bar_title);
        // Without a title extra the page's own title fills the bar.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "车无忧会员");
        assertEquals("车无忧会员", title.getText().toString());

        // Two history entries give the web view a page to go back to.
        shadowOf(view).pushEntryToHistory(first);
        shadowOf(view).pushEntryToHistory(backend.url("web") + "carclean.html");
        page.onBackPressed();
        // The first back press goes back in the web view and leaves the screen open.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        // The second back press closes the screen.
        assertTrue(page.isFinishing());
    }
}
