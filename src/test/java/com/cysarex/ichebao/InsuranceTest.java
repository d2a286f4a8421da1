/*
 * Robolectric tests of the insurance features: the step-by-step purchase wizard in
 * InsuranceActivity, the insurance web pages, the vehicle-model search, the province and city
 * pickers, the coverage tree, and the default coverage choices. Logins and vehicles go through the
 * app's real server calls to the Backend set up by AppTestBase. Robolectric only records the
 * screens an activity starts, so each test starts the next screen itself from the recorded intent
 * and feeds its result back by hand. Many steps use await, because answers arrive on other
 * threads. Several tests reopen the wizard at a chosen step by passing a filled InsuranceForm as
 * the "form" extra.
 */
package com.cysarex.ichebao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysarex.ichebao.activity.InsuranceActivity;
import com.cysarex.ichebao.activity.InsurancePayActivity;
import com.cysarex.ichebao.activity.InsuranceVehicleModelActivity;
import com.cysarex.ichebao.activity.ProvinceCitySelectorActivity;
import com.cysarex.ichebao.activity.ProvinceSelectorActivity;
import com.cysarex.ichebao.activity.WebviewActivity;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.insurance.InsuranceServer;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.cysarex.ichebao.activity.InsuranceEntryActivity;
import com.cysarex.ichebao.activity.InsuranceWebActivity;
import com.cysarex.ichebao.activity.MainActivity;
import com.cysarex.ichebao.fragment.InsurancePage;
import com.cysarex.ichebao.model.InsuranceItem;
import com.cysarex.ichebao.model.InsuranceVehicleModel;
import com.cysarex.ichebao.model.GBProvince;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;


import com.cysarex.ichebao.activity.VehicleAddActivity;
import com.cysarex.ichebao.model.InsuranceChoiceList;
import com.cysarex.ichebao.model.InsuranceForm;
import com.cysarex.ichebao.model.InsuranceTree;
import com.google.gson.Gson;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsuranceTest extends AppTestBase {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The view is cast to TextView, so this also works for EditText fields.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The last screen started of the given type, or null; other started screens are passed over. */
    private static Intent started(Activity a, Class<?> type) {
        Intent found = null;
        // Each call drains every start recorded so far, so intents of other types are lost. A
        // second call on the same activity only sees starts made after the first call.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found = i;
        return found;
    }

    private static List<String> codes(List<InsuranceItem> items) {
        List<String> codes = new ArrayList<>();
        for (InsuranceItem item : items) codes.add(item.code);
        return codes;
    }

    private static MaterialDialog dialog() {
        // The cast throws if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Passes the result of the screen started for result by "from" back to it. */
    private static void answer(Activity from, Intent started, Activity done) {
        // The result is only final once the screen has finished, so this check comes first.
        assertTrue(done.isFinishing());
        // This calls onActivityResult of "from" with the result code and data that "done" set.
        shadowOf(from).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Logs in and adds a default vehicle through the app's server calls. */
    private static void loginWithVehicle(String mobile, String plate) throws Exception {
        login(mobile);
        // A one-element array lets the anonymous subscriber set the flag from inside its callback.
        final boolean[] done = {false};
        IchebaoServer.getInstance().addVehicle(new Subscriber<IchebaoHttpResult<Void>>() {
            @Override public void onCompleted() { }
            // Any server error is rethrown as an AssertionError, never silently ignored.
            @Override public void onError(Throwable e) { throw new AssertionError(e); }
            @Override public void onNext(IchebaoHttpResult<Void> r) {
                // The returned vehicle is kept in UserData, which is where the wizard later reads
                // the user's vehicles from.
                UserData.getInstance().addLocalVehicle(r.userVehicle);
                done[0] = true;
            }
        }, plate, "10001", "LFV2A21K8G3000001", "EA211A0001", null, "2016-05-01");
        await(() -> done[0]);
    }

    @Test
    public void buyInsuranceInFiveSteps() throws Exception {
        // Each test logs in with its own number, so users and login codes held by the Backend do
        // not mix between tests.
        loginWithVehicle("13900002701", "粤B27010");
        InsuranceActivity wizard = start(InsuranceActivity.class, new Intent());
        assertEquals("购买车险", text(wizard, R.id.tv_title));

        // Step 1: city through both pickers, owner; the plate comes from the default vehicle.
        wizard.findViewById(R.id.line_city).performClick();
        Intent toProvinces = started(wizard, ProvinceSelectorActivity.class);
        // The recorded intent is reused, so the picker receives the same extras the wizard sent.
        ProvinceSelectorActivity provinces = start(ProvinceSelectorActivity.class, toProvinces);
        ListView list = provinces.findViewById(R.id.list);
        // The province list loads asynchronously; the test waits for the three provinces the
        // Backend serves.
        await(() -> list.getAdapter().getCount() == 3);
        // This selects the second row (position 1).
        list.performItemClick(null, 1, 1);
        Intent toCities = started(provinces, ProvinceCitySelectorActivity.class);
        ProvinceCitySelectorActivity cities = start(ProvinceCitySelectorActivity.class, toCities);
        ((ListView) cities.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // The order matters: the province picker has to receive the city result and finish before
        // it can answer the wizard.
        answer(provinces, toCities, cities);
        answer(wizard, toProvinces, provinces);
        assertEquals("深圳市", text(wizard, R.id.tv_city));
        type(wizard, R.id.et_owner, "张三");
        wizard.findViewById(R.id.btn_confirm).performClick();
        // The title changing to the vehicle step shows that step one passed its checks.
        await(() -> "车辆信息".equals(text(wizard, R.id.tv_title)));

        // Step 2: engine and VIN from the registration; owner ID, model, then the flow.
        assertEquals("LFV2A21K8G3000001", text(wizard, R.id.et_vin));
        // The VIN came from the registration, so the field is locked.
        assertFalse(wizard.findViewById(R.id.et_vin).isEnabled());
        type(wizard, R.id.et_owner_id, "440305198503120036");
        wizard.findViewById(R.id.line_register_brand).performClick();
        Intent toModels = started(wizard, InsuranceVehicleModelActivity.class);
        assertEquals("10001", toModels.getStringExtra("key"));
        InsuranceVehicleModelActivity models = start(InsuranceVehicleModelActivity.class, toModels);
        // The looper clock is advanced by one second, so tasks the picker posted with a delay of
        // up to a second get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rows = models.findViewById(R.id.id_recycler_view);
        // Rows beyond the first mean at least one model is listed next to the footer row.
        await(() -> rows.getAdapter().getItemCount() > 1);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        answer(wizard, toModels, models);
        wizard.findViewById(R.id.btn_confirm).performClick();
        await(() -> "定制方案".equals(text(wizard, R.id.tv_title)));

        // Step 3: the first group's coverages ticked; a quote with the compulsory cover.
        assertEquals(Arrays.asList("A", "MA", "B", "MB"), codes(wizard.getForm().tree.getAllSelectItems()));
        ((CheckBox) wizard.findViewById(R.id.cb_item)).setChecked(true);
        wizard.findViewById(R.id.query_price).performClick();
        // An empty total means the quote has not arrived yet; the fee is only checked once the
        // total has text.
        await(() -> !text(wizard, R.id.tv_total_fee).isEmpty());
        assertEquals("￥1370.00", text(wizard, R.id.tv_fee_count));
        // Getting a quote leaves the wizard on the same step; only the confirm button moves it on.
        assertEquals("定制方案", text(wizard, R.id.tv_title));
        wizard.findViewById(R.id.btn_confirm).performClick();
        await(() -> "保单信息".equals(text(wizard, R.id.tv_title)));
        assertEquals("粤B27010", text(wizard, R.id.tv_plate));
        assertEquals(1 + 4, ((ListView) wizard.findViewById(R.id.list_view)).getCount());

        // Step 5: clauses, email and address, then the order and the pay page.
        wizard.findViewById(R.id.btn_confirm).performClick();
        // No wait is needed here: moving to the order step happens without a server call.
        assertEquals("订单确认", text(wizard, R.id.tv_title));
        final Intent[] clause = {null};
        // The clause link may not exist yet. Each poll clicks it if it is present and stops once a
        // WebviewActivity start has been recorded.
        await(() -> {
            View link = wizard.findViewById(R.id.line_insurance_clause);
            if (link != null) link.performClick();
            return (clause[0] = started(wizard, WebviewActivity.class)) != null;
        });
        assertEquals("机动车综合商业保险条款", clause[0].getStringExtra("title"));
        type(wizard, R.id.et_owner_email, "zhang@example.com");
        type(wizard, R.id.et_receiver_address, "深圳市南山区科技园1号");
        wizard.findViewById(R.id.btn_confirm).performClick();
        // The wizard finishes once the order has been placed.
        await(wizard::isFinishing);
        Intent pay = started(wizard, InsurancePayActivity.class);
        // The pay page is served from InsuranceServer's base URL, and the order id in it starts
        // with "ZA".
        assertTrue(pay.getStringExtra("url").startsWith(InsuranceServer.BASE_URL + "api/auto/pay?order_id=ZA"));
    }

    @Test
    public void insuranceTabLoadsPageWithLocationAndRefreshes() throws Exception {
        login("13900002601");
        UserData user = UserData.getInstance();
        user.updateLastLocation(22.5, 114.05);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_insurance).performClick();
        // The tab's fragment is found by type; if there were several, the last one in the list
        // would be used.
        InsurancePage page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof InsurancePage) page = (InsurancePage) f;
        WebView web = page.getView().findViewById(R.id.web_view);
        // The coordinates are formatted with six decimals, so 22.5 becomes "22.500000".
        String query = "?latitude=22.500000&longitude=114.050000&cityId=" + user.getCityId();
        assertEquals(user.getInsuranceUrl() + query, shadowOf(web).getLastLoadedUrl());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView();
        // The spinner is on while the first page load is still pending.
        assertTrue(swipe.isRefreshing());

        // A pull reloads with the location of now; the spinner stops when the page has loaded.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        user.updateLastLocation(23.1, 113.3);
        page.onRefresh();
        assertEquals(user.getInsuranceUrl() + "?latitude=23.100000&longitude=113.300000&cityId=" + user.getCityId(),
                shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        // After the refresh, draining the looper leaves the spinner stopped.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void insuranceEntryShowsPageWithItsTitle() throws Exception {
        login("13900002602");
        UserData.getInstance().updateLastLocation(22.5, 114.05);
        InsuranceEntryActivity entry = start(InsuranceEntryActivity.class, new Intent());
        WebView web = entry.findViewById(R.id.web_view);
        // Only the prefix is checked, so the remaining query parameters are not pinned down here.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UserData.getInstance().getInsuranceUrl() + "?latitude=22.500000"));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "车险");
        assertEquals("车险", text(entry, R.id.bar_title));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "http://example.com/a.html");
        // A title that is a URL is not shown; the bar title becomes empty instead.
        assertEquals("", text(entry, R.id.bar_title));
        entry.findViewById(R.id.bar_left).performClick();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void insuranceWebHandsPaymentOutAndUploadsQuoteAfterPaying() throws Exception {
        loginWithVehicle("13900002603", "粤B26030");
        InsuranceWebActivity buy = start(InsuranceWebActivity.class, new Intent());
        WebView web = buy.findViewById(R.id.pay_webview);
        // The page address arrives through a server call, so the test waits for the first load.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(InsuranceServer.BASE_URL + "za/R"));

        // Links to the Alipay and WeChat payment apps are handed to the system as ACTION_VIEW
        // intents and are not loaded into the web view.
        for (String app : new String[]{"alipays://platformapi/startapp?appId=1", "weixin://wap/pay?prepayid=1"}) {
            // Returning true tells the web view not to load the URL itself.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app));
            Intent out = shadowOf(buy).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(app, out.getDataString());
        }
        // The web view stays on the page it had loaded before the payment links were tried.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // A page asking for the location waits for the user, who may refuse.
        List<Boolean> allowed = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.example",
                (origin, allow, retain) -> allowed.add(allow));
        // Nothing is answered until the user chooses in the dialog.
        assertTrue(allowed.isEmpty());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button denies the location, and the page's callback receives false.
        assertEquals(Collections.singletonList(false), allowed);

        // The JavaScript interface named "KyxJsi" is called by reflection. setAccessible allows
        // the call even if its class is not public.
        Object js = shadowOf(web).getJavascriptInterface("KyxJsi");
        Method hash = js.getClass().getMethod("onUrlHashChange", String.class);
        hash.setAccessible(true);
        // The "#quote" hash makes the activity evaluate JavaScript on the page. The value fed back
        // below stands in for what that script would return: a JSON string, including its quotes.
        hash.invoke(js, "#quote");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"基础保障 车损 三者\"");
        hash.invoke(js, "#paySuccess");
        // The id is the "R" and digits just before ".html", so a path ending in "/za/R123.html"
        // gives "R123".
        String id = page.replaceAll(".*/za/(R\\d+)\\.html", "$1");
        await(() -> backend.requests().contains("PUT /ins/api/trans-gates/za/requests/" + id + "/details"));
        try (Scanner in = new Scanner(new URL(page).openStream(), "UTF-8")) {
            // After payment, the page read back from the Backend shows the chosen plan, with its
            // quotes HTML-escaped.
            assertTrue(in.useDelimiter("\\A").next().contains("已选方案：&quot;基础保障 车损 三者&quot;"));
        }

        buy.onBackPressed();
        // Back does not leave the page at once; it opens a dialog first.
        assertFalse(buy.isFinishing());
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // In this dialog, the negative button is the one that closes the screen.
        assertTrue(buy.isFinishing());
    }

    @Test
    public void modelSearchFromKeyPagesThroughResults() throws Exception {
        InsuranceVehicleModelActivity models = start(InsuranceVehicleModelActivity.class,
                new Intent().putExtra("key", "款"));
        assertEquals("款", text(models, R.id.et_msg_search));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rows = models.findViewById(R.id.id_recycler_view);
        // More than 20 rows means the first page has loaded, plus the footer row.
        await(() -> rows.getAdapter().getItemCount() > 20);
        // The footer shown with the empty list asks for no second page alongside the first.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // 20 models plus the footer row.
        assertEquals(20 + 1, rows.getAdapter().getItemCount());
        // Scrolling to the footer asks for the next page; the loop repeats until the footer
        // reports that there are no more models.
        await(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView footer = rows.findViewById(R.id.load_more_text);
            return footer != null && "没有更多车型了".equals(footer.getText().toString());
        });
        // The second page added one model, giving 21 models plus the footer.
        assertEquals(21 + 1, rows.getAdapter().getItemCount());

        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chosen model comes back as the Serializable "model" extra of the result intent.
        InsuranceVehicleModel model = (InsuranceVehicleModel) shadowOf(models).getResultIntent().getSerializableExtra("model");
        assertEquals(Activity.RESULT_OK, shadowOf(models).getResultCode());
        assertEquals(((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText(), model.getModel());
        assertTrue(models.isFinishing());
    }

    @Test
    public void modelSearchForANewKeyDropsTheOldOnesResults() throws Exception {
        InsuranceVehicleModelActivity models = start(InsuranceVehicleModelActivity.class, new Intent());
        type(models, R.id.et_msg_search, "速腾");
        // Each search is given a second of looper time, so the first search can send its request
        // before the key changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(models, R.id.et_msg_search, "迈腾");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rows = models.findViewById(R.id.id_recycler_view);
        await(() -> rows.getAdapter().getItemCount() > 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second search's single model remains, plus the footer row; the first search's
        // answer is not added.
        assertEquals(1 + 1, rows.getAdapter().getItemCount());
    }

    @Test
    public void areaPickersStayOnBackOrFailure() throws Exception {
        // A province without its city list shows an empty picker.
        GBProvince bare = new GBProvince();
        bare.name = "北京市";
        // A province with no city list must still open the picker rather than fail.
        ProvinceCitySelectorActivity cities = start(ProvinceCitySelectorActivity.class, new Intent().putExtra("province", bare));
        assertEquals(0, ((ListView) cities.findViewById(R.id.list)).getCount());

        // Backing out of the city picker leaves the province list open for another choice.
        ProvinceSelectorActivity provinces = start(ProvinceSelectorActivity.class, new Intent());
        ListView list = provinces.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 1, 1);
        // A cancelled city choice is fed back, as if the user pressed back in the city picker.
        shadowOf(provinces).receiveResult(started(provinces, ProvinceCitySelectorActivity.class), Activity.RESULT_CANCELED, null);
        assertFalse(provinces.isFinishing());

        // A failed load says so instead of loading for good.
        backend.failing = "api/auto/areas/codes";
        try {
            ProvinceSelectorActivity failed = start(ProvinceSelectorActivity.class, new Intent());
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
            // The loading indicator is hidden once the failure is shown.
            assertEquals(View.GONE, failed.findViewById(R.id.citys_list_load).getVisibility());
        } finally {
            backend.failing = null;
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Draining the looper lets any dialog posted by the click appear before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tip() {
        return dialog().getContentView().getText().toString();
    }

    private static InsuranceActivity wizardAt(InsuranceForm form) {
        // The form extra makes the wizard open at form.currentStep with the form's values filled
        // in.
        return start(InsuranceActivity.class, new Intent().putExtra("form", form));
    }

    @Test
    public void plateWithoutRegistrationLeavesVinAndEngineOpen() throws Exception {
        loginWithVehicle("13900002702", "粤B27020");
        InsuranceForm form = new InsuranceForm();
        // The city is preset, so step one only needs the owner; the plate comes from the user's
        // vehicle.
        form.city = "440300";
        InsuranceActivity wizard = wizardAt(form);
        type(wizard, R.id.et_owner, "张三");
        click(wizard, R.id.btn_confirm);
        await(() -> "车辆信息".equals(text(wizard, R.id.tv_title)));
        assertFalse(wizard.findViewById(R.id.et_vin).isEnabled());
        // Back on step one, a plate the registry does not know.
        wizard.onBackPressed();
        type(wizard, R.id.et_plate, "B27029");
        click(wizard, R.id.btn_confirm);
        await(() -> "车辆信息".equals(text(wizard, R.id.tv_title)));
        // For an unknown plate, both VIN and engine stay editable for the user to fill in.
        assertTrue(wizard.findViewById(R.id.et_vin).isEnabled());
        assertTrue(wizard.findViewById(R.id.et_engine).isEnabled());
    }

    @Test
    public void restoredStepsShowTheFormsDates() {
        Calendar day = Calendar.getInstance();
        // Calendar months start at zero, hence the named constant. The date is shown
        // year-month-day with zero padding.
        day.set(2030, Calendar.JANUARY, 2);
        InsuranceForm form = new InsuranceForm();
        form.currentStep = 2;
        // Only a form marked as a transfer shows the transfer date field filled from transferDate.
        form.isTransfer = true;
        form.transferDate = day.getTime();
        assertEquals("2030-01-02", text(wizardAt(form), R.id.tv_transfer_date));

        // A coverage choice without effective dates keeps the dates the user picked.
        form.currentStep = 3;
        // An empty choice list carries no effective dates of its own.
        form.insuranceChoice = new InsuranceChoiceList();
        form.jqxDate = day;
        // The clone keeps the two fields from sharing one Calendar, so changing one date cannot
        // move the other.
        form.syxDate = (Calendar) day.clone();
        InsuranceActivity wizard = wizardAt(form);
        assertEquals("2030-01-02", text(wizard, R.id.tv_jqx_valid_date));
        assertEquals("2030-01-02", text(wizard, R.id.tv_syx_valid_date));
    }

    @Test
    public void wizardStepsBackAndAsksBeforeLeaving() {
        InsuranceForm form = new InsuranceForm();
        form.currentStep = 2;
        InsuranceActivity wizard = wizardAt(form);
        // Opening at step two with no vehicle raises this dialog. It is kept by reference because
        // later dialogs replace the latest one.
        MaterialDialog noVehicle = dialog();
        assertEquals("您还没有车辆，是否创建？", noVehicle.getContentView().getText().toString());
        assertEquals("车辆信息", text(wizard, R.id.tv_title));
        // Back moves the wizard one step back instead of closing it.
        wizard.onBackPressed();
        assertEquals("购买车险", text(wizard, R.id.tv_title));

        click(wizard, R.id.btn_close);
        assertEquals(wizard.getString(R.string.quit_insurance_tip), tip());
        // In the quit dialog, the positive button keeps the wizard open.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(wizard.isFinishing());
        click(wizard, R.id.btn_cancel);
        // The cancel button raises the same kind of dialog; its negative button closes the wizard.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(wizard.isFinishing());

        // The first dialog still answers after the wizard is finishing; its positive button starts
        // the vehicle-add screen.
        noVehicle.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(started(wizard, VehicleAddActivity.class));
    }

    @Test
    public void stepChecksShowTheirTipsAndStay() {
        InsuranceActivity wizard = wizardAt(new InsuranceForm());
        // Each row holds the owner, the plate, and the name of the string resource whose tip is
        // expected.
        String[][] step1 = {{"", "", "check_city"}, {"", "", "check_owner_name"}, {"Bob", "", "check_owner_name_valid"},
                {"张三", "B1", "check_plate_format"}};
        for (String[] c : step1) {
            // From the second row on, the checks use a wizard with the city set, so the city check
            // passes. Later rows reuse that same wizard.
            if (c[2].equals("check_owner_name")) {
                InsuranceForm form = new InsuranceForm();
                form.city = "440300";
                wizard = wizardAt(form);
            }
            type(wizard, R.id.et_owner, c[0]);
            type(wizard, R.id.et_plate, c[1]);
            click(wizard, R.id.btn_confirm);
            // The tip is looked up by resource name, and the row's name is used as the failure
            // message.
            assertEquals(c[2], wizard.getString(wizard.getResources().getIdentifier(c[2], "string", wizard.getPackageName())), tip());
            assertEquals("购买车险", text(wizard, R.id.tv_title));
        }

        InsuranceForm form = new InsuranceForm();
        form.currentStep = 2;
        form.vin = "LFV2A21K8G3000001";
        form.engine = "EA211A0001";
        form.mobile = "13900002705";
        form.ownerId = "440305198503120036";
        // Step two with everything except the vehicle model must stop at the model check.
        click(wizard = wizardAt(form), R.id.btn_confirm);
        assertEquals(wizard.getString(R.string.check_vehicle_model), tip());
        form.vehicleModel = new InsuranceVehicleModel();
        // A model is now set and only the ID's last digit changes; this ID is rejected as invalid.
        form.ownerId = "440305198503120037";
        click(wizard = wizardAt(form), R.id.btn_confirm);
        assertEquals(wizard.getString(R.string.check_owner_id_invalid), tip());
        assertEquals("车辆信息", text(wizard, R.id.tv_title));
    }

    @Test
    public void coverageTreeTicksParentsAndClearsChildren() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<InsuranceItem> items = new ArrayList<>();
        // Each entry is written as "code:parent"; an empty parent marks a top-level coverage.
        for (String c : new String[]{"A:", "B:", "MA:A", "91A:A", "MB:B"}) {
            InsuranceItem item = new InsuranceItem();
            item.code = c.split(":")[0];
            item.parentCode = c.endsWith(":") ? null : c.split(":")[1];
            items.add(item);
        }
        InsuranceTree tree = new InsuranceTree(activity, items);
        AndroidTreeView view = new AndroidTreeView(activity, tree.getRoot());
        // getView and expandAll build the views for every node, so each child's checkbox exists to
        // be clicked.
        view.getView();
        view.expandAll();
        // Items come depth-first: each parent is followed by its children.
        assertEquals(Arrays.asList("A", "MA", "91A", "B", "MB"), codes(tree.getAllItems()));

        box(tree.getRoot(), "MA").setChecked(true);
        // Ticking a child also ticks its parent.
        assertTrue(box(tree.getRoot(), "A").isChecked());
        box(tree.getRoot(), "91A").setChecked(true);
        box(tree.getRoot(), "MB").setChecked(true);
        assertEquals(Arrays.asList("A", "MA", "91A", "B", "MB"), codes(tree.getAllSelectItems()));
        box(tree.getRoot(), "A").setChecked(false);
        // Unticking a parent clears all of its children.
        assertFalse(box(tree.getRoot(), "MA").isChecked());
        assertEquals(Arrays.asList("B", "MB"), codes(tree.getAllSelectItems()));

        InsuranceItem quoted = new InsuranceItem();
        quoted.code = "MB";
        quoted.premium = 101.5;
        // updatePrice matches quoted items by code, so only MB's row gets the premium, with 101.5
        // shown as "￥101.50".
        tree.updatePrice(Collections.singletonList(quoted));
        assertEquals("￥101.50", ((TextView) node(tree.getRoot(), "MB").getViewHolder().getView().findViewById(R.id.tv_fee_count)).getText().toString());
    }

    /**
     * Searches depth-first and returns the first node with that code, or null if none has it.
     */
    private static TreeNode node(TreeNode parent, String code) {
        for (TreeNode child : parent.getChildren()) {
            if (code.equals(((InsuranceItem) child.getValue()).code)) return child;
            TreeNode found = node(child, code);
            if (found != null) return found;
        }
        return null;
    }

    private static CheckBox box(TreeNode root, String code) {
        // Throws NullPointerException if no node has the code.
        return node(root, code).getViewHolder().getView().findViewById(R.id.cb_item);
    }

    @Test
    public void defaultChoicesTickTheFirstGroupOnly() {
        // Gson accepts the unquoted names and values. The first group lists A and a null code; the
        // second group lists G1.
        InsuranceChoiceList choice = new Gson().fromJson("{coverages:[{code:A},{code:B,isChecked:true},{code:G1}],"
                + "coverage_rules:{groups:[{codes:[A,null]},{codes:[G1]}]}}", InsuranceChoiceList.class);
        choice.fillWithDefaultChoices();
        // A is ticked from the first group, B keeps the tick it came with, and G1, which belongs
        // only to the second group, stays unticked.
        assertEquals("true true false", choice.items.get(0).isChecked + " " + choice.items.get(1).isChecked
                + " " + choice.items.get(2).isChecked);
        // Without coverage_rules, no coverage gets ticked by default.
        InsuranceChoiceList none = new Gson().fromJson("{coverages:[{code:A}]}", InsuranceChoiceList.class);
        none.fillWithDefaultChoices();
        assertFalse(none.items.get(0).isChecked);
    }
}
