/*
 * Runs the app's vehicle screens end to end under Robolectric against the backend from the test
 * base. The screens covered are adding a vehicle with its province and model pickers, the vehicle
 * profile, the fill-detail form that binds a scanned device, the vehicle chooser, and the
 * condition, location and violation screens. Each test signs in with its own mobile number, seeds
 * vehicles directly through the server service with vehicle(), builds the activity, taps views
 * with click() and waits with await for asynchronous results. Screens never start each other:
 * next() takes the intent an activity started, the test builds the target itself, and
 * receiveResult hands results back. RxBus events are collected for sent(), and releaseDevices
 * frees the fixed serials after each test.
 */
package com.cysarex.ichebao;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.cysarex.ichebao.activation.ChooseVehicleActivity;
import com.cysarex.ichebao.activation.FillDetailActivity;
import com.cysarex.ichebao.activity.ActivateDeviceActivity;
import com.cysarex.ichebao.activity.HealthlinkUserInfoActivity;
import com.cysarex.ichebao.activity.LocationAct;
import com.cysarex.ichebao.activity.MainActivity;
import com.cysarex.ichebao.activity.VehicleAddActivity;
import com.cysarex.ichebao.activity.VehicleBrands;
import com.cysarex.ichebao.activity.VehicleCondition;
import com.cysarex.ichebao.activity.VehicleModelActivity;
import com.cysarex.ichebao.activity.VehicleProfile;
import com.cysarex.ichebao.activity.ViolationActivity;
import com.cysarex.ichebao.activity.ViolationHistoryActivity;
import com.cysarex.ichebao.databinding.ActFillDetailBinding;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.model.Device;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.VehicleBrand;
import com.cysarex.ichebao.model.VehicleModel;
import com.cysarex.ichebao.model.VehicleSeries;
import com.cysarex.ichebao.model.Violation;
import com.cysarex.ichebao.model.ViolationResponse;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.google.gson.Gson;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test gets a new instance, so the event list and the bus subscription below belong to that
 * test alone.
 */
public class VehicleTest extends AppTestBase {
    /**
     * Serials the tests bind. They are unbound after every test, so each test can count on binding
     * them afresh.
     */
    private static final String SN1 = "860000000000001", SN2 = "860000000000002", SN3 = "860000000000003";
    /**
     * Every vehicle seeded through vehicle() uses this VIN. The add test types it in lower case
     * and expects it back in upper case.
     */
    private static final String VIN = "LFV2A21K8G3012345";

    /**
     * The list is synchronized because bus events may be added from another thread while sent()
     * walks the list.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * The subscription starts when the field is initialised, which is before the test body runs,
     * so events posted during sign-in are also collected.
     */
    private final Subscription bus = RxBus.getDefault().toObservable().subscribe(events::add);


    /** Devices are one of a kind on the backend: whatever a test bound is freed for the next. */
    @After
    public void releaseDevices() {
        // Unsubscribe first so this instance stops collecting events once its test is over, since
        // the default bus outlives it.
        bus.unsubscribe();
        // Without a token nothing was signed in and there is nothing to unbind, so the calls are
        // skipped.
        if (UserData.getInstance().getToken() == null) return;
        // All four serials are unbound whether or not this test bound them, and each call blocks
        // until the first response. The results are not checked.
        for (String sn : new String[]{SN1, SN2, SN3, "860000000000004"})
            IchebaoServer.getInstance().getService().unbindDevice(sn).toBlocking().first();
    }

    /** The user's vehicle as the server keeps it, with a device bound when sn is given; cached when asked. */
    private static Vehicle vehicle(String plate, String modelId, String sn, String hwId, boolean cache) {
        // The engine number is "EA211" plus the plate from its third character on. For "京A12345",
        // substring(2) gives "12345", so the engine number is "EA21112345", which the profile test
        // expects.
        Vehicle v = IchebaoServer.getInstance().getService()
                .addVehicle(plate, modelId, VIN, "EA211" + plate.substring(2), null, null).toBlocking().first().userVehicle;
        // A null sn seeds a vehicle with no device. hwId is sent along with the serial when
        // binding.
        if (sn != null) {
            IchebaoHttpResult<Device> bound = IchebaoServer.getInstance().getService()
                    .bindDevice(v.getKyxVehicleId(), sn, hwId, null).toBlocking().first();
            // The server's error message is the assertion's message, so a refused bind fails with
            // the server's reason.
            assertEquals(bound.getErrMsg(), sn, bound.data.getSn());
            // The vehicle is read again because the one returned by addVehicle was built before
            // the bind and has no device.
            v = IchebaoServer.getInstance().getService().getVehicle(v.getVehicleId()).toBlocking().first().userVehicle;
        }
        // Only cached vehicles are in UserData's local list. Passing false makes the profile look
        // the vehicle up on the server.
        if (cache) UserData.getInstance().addLocalVehicle(v);
        return v;
    }

    /**
     * Returns true as soon as one collected CustomAppEvent has the given type. Objects of other
     * classes on the bus are skipped.
     */
    private boolean sent(CustomAppEvent.EVENT_TYPE type) {
        // Iterating a synchronized list needs its lock held by hand. Without it, a concurrent add
        // could break the loop.
        synchronized (events) {
            for (Object e : events) if (e instanceof CustomAppEvent && ((CustomAppEvent) e).type == type) return true;
        }
        return false;
    }

    /**
     * Clicks, then runs what the click posted: ButterKnife ignores clicks until its "enable
     * again" post has run.
     */
    private static void click(View view) {
        view.performClick();
        // idle() runs only tasks that are already due. Delayed posts still wait, which is why the
        // location test advances the clock with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in; the screens the login opened are not this test's. */
    private static void signIn(String mobile) throws Exception {
        login(mobile);
        // Clearing here means the later next() calls see only the activities this test starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * FillDetailActivity.start builds the intent itself, so a bare host activity runs it. The
     * recorded intent is then used to build the real form, with the same extras the app's callers
     * would pass.
     */
    private static Intent startFill(Vehicle vehicle) {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        FillDetailActivity.start(host, vehicle);
        return next(host);
    }

    /**
     * Each call takes the next recorded intent off the queue and returns null when there is none.
     * Calls must therefore follow the order in which activities were started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Throws if the id is missing from the layout or the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The cast assumes the latest dialog shown is a MaterialDialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Brand and series rows are matched by their name field, and any other item by String.valueOf.
     * The first matching row is clicked with a null view and its position used as its id.
     */
    private static void pick(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String name = item instanceof VehicleBrand ? ((VehicleBrand) item).name
                    : item instanceof VehicleSeries ? ((VehicleSeries) item).name : String.valueOf(item);
            if (label.equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Failing here, rather than clicking nothing, makes a missing row fail the test at the
        // lookup instead of at a later await.
        throw new AssertionError(label + " not listed");
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out. A fixed 480 by 800
     * pass gives getChildAt rows to read.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Counts exact matches of the request line in the backend's log. Tests take a count before and
     * after an action and compare the two.
     */
    private static int count(String request) {
        return Collections.frequency(backend.requests(), request);
    }

    @Test
    public void addVehicleWithModelPicker() throws Exception {
        signIn("13900001301");
        VehicleAddActivity add = Robolectric.buildActivity(VehicleAddActivity.class).setup().get();
        click(add.findViewById(R.id.province));
        ((GridView) dialog().getCustomView().findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // The province grid sits in the dialog's custom view. Tapping cell 0 closes the dialog and
        // writes "京" into the province field.
        assertEquals("京", text(add, R.id.province));
        ((EditText) add.findViewById(R.id.plate)).setText("a12345");
        ((EditText) add.findViewById(R.id.vin)).setText(VIN.toLowerCase());
        ((EditText) add.findViewById(R.id.engine_no)).setText("ea211");

        // The model field starts VehicleBrands for a result. That result is later fed back to add
        // by hand with the same intent.
        click(add.findViewById(R.id.layout_model_select));
        Intent toBrands = next(add);
        VehicleBrands brands = Robolectric.buildActivity(VehicleBrands.class, toBrands).setup().get();
        final ListView brandList = brands.findViewById(R.id.list_view);
        // Brands load asynchronously, so the test waits for rows before picking one.
        await(() -> brandList.getAdapter().getCount() > 0);
        pick(brandList, "大众");
        // Runs the work the brand click posted, which fills the series container.
        shadowOf(Looper.getMainLooper()).idle();
        // The series list reuses the id list_view, so it is looked up inside R.id.container.
        // brands.findViewById would return the brand list instead.
        final ListView seriesList = brands.findViewById(R.id.container).findViewById(R.id.list_view);
        await(() -> seriesList.getAdapter().getCount() > 0);
        // Another brand whose series fail to load: the error shows and no 大众 row stays to tap.
        backend.failing = "hdx/getModelBrand";
        // With getModelBrand failing, picking 丰田 empties the series list and shows a toast. No 大众
        // series row is left to tap by mistake.
        pick(brandList, "丰田");
        await(() -> seriesList.getAdapter().getCount() == 0);
        // The failure is reset before picking 大众 again, so that load succeeds.
        backend.failing = null;
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
        pick(brandList, "大众");
        await(() -> seriesList.getAdapter().getCount() > 0);
        pick(seriesList, "速腾");
        // Picking a series starts the model screen, and its intent is kept so the result can be
        // matched to it.
        Intent toModels = next(brands);
        VehicleModelActivity models = Robolectric.buildActivity(VehicleModelActivity.class, toModels).setup().get();
        final ListView modelList = models.findViewById(R.id.list_view);
        await(() -> modelList.getAdapter().getCount() > 0);
        // The title shows the chosen series.
        assertEquals("一汽-大众 速腾", text(models, R.id.bar_title));
        // Picking a model finishes the model screen with the model as its result.
        modelList.performItemClick(null, 0, 0);
        assertTrue(models.isFinishing());
        // The model screen's result is handed to brands by hand. Brands then finishes and passes
        // the model on as its own result.
        shadowOf(brands).receiveResult(toModels, Activity.RESULT_OK, shadowOf(models).getResultIntent());
        assertTrue(brands.isFinishing());
        Intent picked = shadowOf(brands).getResultIntent();
        VehicleModel model = (VehicleModel) picked.getSerializableExtra("vehicle_model");
        assertEquals("10001", model.getModel_id());
        // Handing brands' result to add fills the model field with the model's brand and model
        // text.
        shadowOf(add).receiveResult(toBrands, Activity.RESULT_OK, picked);
        assertEquals(model.getBrandModel(), text(add, R.id.model_select));

        // bar_right saves the vehicle. add finishes only after the server answers, then starts
        // VehicleProfile with the new vehicle.
        click(add.findViewById(R.id.bar_right));
        await(add::isFinishing);
        Intent profile = next(add);
        assertEquals(VehicleProfile.class.getName(), profile.getComponent().getClassName());
        Vehicle added = (Vehicle) profile.getSerializableExtra("vehicle");
        // The plate is the province followed by the typed plate in upper case: "京" plus "a12345"
        // gives "京A12345".
        assertEquals("京A12345", added.getPlateNum());
        assertEquals(VIN, added.getVin());
        assertEquals("10001", added.getVehicleModel().getModel_id());
        // The newly added vehicle becomes the user's default.
        assertEquals(added.getVehicleId(), UserData.getInstance().getDefaultVehicle().getVehicleId());
        assertTrue(sent(CustomAppEvent.EVENT_TYPE.EVENT_ADD_VEHICLE));
    }

    @Test
    public void addVehicleChecksSendNothing() {
        // No sign-in is needed because every check below stops before any request is sent.
        VehicleAddActivity add = Robolectric.buildActivity(VehicleAddActivity.class).setup().get();
        // The request count taken before the taps must be unchanged at the end.
        int before = count("POST /api/aiche/userVehicle/addUserVehicle");
        ((EditText) add.findViewById(R.id.plate)).setText("B123");
        // A four-character plate such as "B123" is rejected first, with the plate error in a
        // dialog.
        click(add.findViewById(R.id.bar_right));
        assertEquals(add.getString(R.string.e_plate_num), dialog().getContentView().getText().toString());

        ((EditText) add.findViewById(R.id.plate)).setText("B12345");
        // Once the plate passes, the missing model is the next thing reported.
        click(add.findViewById(R.id.bar_right));
        assertEquals(add.getString(R.string.check_vehicle_model), dialog().getContentView().getText().toString());

        click(add.findViewById(R.id.layout_model_select));
        // A model carrying only an id is enough to pass the model check. It is handed back through
        // the intent the model field started.
        VehicleModel model = new VehicleModel();
        model.setModel_id("10001");
        shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().putExtra("vehicle_model", model));
        ((EditText) add.findViewById(R.id.vin)).setText("LFV2A21K8");
        // A nine-character VIN fails the VIN check, so the screen stays open.
        click(add.findViewById(R.id.bar_right));
        assertEquals(add.getString(R.string.check_vin_code), dialog().getContentView().getText().toString());
        assertFalse(add.isFinishing());
        assertEquals(before, count("POST /api/aiche/userVehicle/addUserVehicle"));
    }

    @Test
    public void vehicleProfileShowsVehicleUnbindsAndEdits() throws Exception {
        signIn("13900001401");
        // Cached, with SN1 bound, so the profile can find the vehicle by id in UserData.
        Vehicle v = vehicle("京A12345", "10003", SN1, "A1B2C3D4", true);
        VehicleProfile profile = Robolectric.buildActivity(VehicleProfile.class,
                new Intent().putExtra("vid", v.getVehicleId())).setup().get();
        // The fields fill in asynchronously, and the test waits until the serial shows before
        // reading any of them.
        await(() -> text(profile, R.id.sn).length() > 0);
        assertEquals("京", text(profile, R.id.province));
        assertEquals("A12345", text(profile, R.id.plate));
        assertEquals(v.getVehicleModel().getBrandModel(), text(profile, R.id.brand));
        assertEquals("1.4T 自动 豪华型", text(profile, R.id.model));
        assertEquals(VIN, text(profile, R.id.vin));
        // This is the engine number vehicle() derived from the plate: "EA211" plus "12345".
        assertEquals("EA21112345", text(profile, R.id.engine_no));
        assertEquals(SN1, text(profile, R.id.sn));
        assertEquals("CWS2017000123456", text(profile, R.id.order_date));

        // With a device bound, this button offers to unbind it. The dialog's negative action is
        // the one that unbinds.
        click(profile.findViewById(R.id.bind_device));
        click(dialog().getActionButton(DialogAction.NEGATIVE));
        // The device section disappears once the unbind has finished.
        await(() -> profile.findViewById(R.id.layout_device).getVisibility() == View.GONE);
        assertEquals(profile.getString(R.string.delete_device_success), dialog().getContentView().getText().toString());
        // The cached vehicle loses its device too, not only the server's copy.
        assertNull(UserData.getInstance().getVehicleById(v.getVehicleId()).getDevice());
        assertTrue(UserData.getInstance().getVehicleById(v.getVehicleId()).getIsDefault()); // as on the server
        assertTrue(sent(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_DEACTIVE));

        // bar_right opens the edit form for this vehicle and closes the profile.
        click(profile.findViewById(R.id.bar_right));
        Intent edit = next(profile);
        assertEquals(FillDetailActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(v.getVehicleId(), ((Vehicle) edit.getSerializableExtra(FillDetailActivity.VEHICLE_INFO_KEY)).getVehicleId());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void vehicleProfileLooksUpWhatItLacks() throws Exception {
        signIn("13900001402");
        // Not cached, so the profile below has to fetch the vehicle by its id.
        Vehicle v = vehicle("京A12345", "10003", SN1, "A1B2C3D4", false);
        // Not cached: the id is looked up on the server.
        VehicleProfile byId = Robolectric.buildActivity(VehicleProfile.class,
                new Intent().putExtra("vid", v.getVehicleId())).setup().get();
        await(() -> text(byId, R.id.plate).length() > 0);
        assertEquals("A12345", text(byId, R.id.plate));

        // A vehicle handed over without its model and insurance gets both from the server.
        v.setVehicleModel(null);
        v.insurance = null;
        VehicleProfile given = Robolectric.buildActivity(VehicleProfile.class,
                new Intent().putExtra("vehicle", v)).setup().get();
        await(() -> text(given, R.id.model).length() > 0 && text(given, R.id.order_date).length() > 0);
        assertEquals("1.4T 自动 豪华型", text(given, R.id.model));
        assertEquals("CWS2017000123456", text(given, R.id.order_date));
    }

    @Test
    public void editVehicleAndActivateDeviceOpensRescueForm() throws Exception {
        signIn("13900001501");
        // No device yet, so the form is editing an unbound vehicle.
        Vehicle v = vehicle("沪B67890", "20001", null, null, true);
        Application app = RuntimeEnvironment.getApplication();
        FillDetailActivity fill = Robolectric.buildActivity(FillDetailActivity.class, startFill(v)).setup().get();
        // The binding is found from any view of its layout. Its fields are read and written
        // directly.
        ActFillDetailBinding form = DataBindingUtil.findBinding(fill.findViewById(R.id.tv_province));
        // Runs the posted work that fills the form from the vehicle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("沪", form.tvProvince.getText().toString());
        assertEquals("B67890", form.etFillPlateNum.getText().toString());
        assertEquals(VIN, form.chassisNumber.getText().toString());
        // "沪B67890".substring(2) gives "67890", so vehicle() stored "EA21167890".
        assertEquals("EA21167890", form.etEngineNum.getText().toString());

        form.etEngineNum.setText("EA888");
        // With CAMERA already granted, the scan button goes straight to ActivateDeviceActivity
        // without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(form.ivScan);
        Intent scan = next(fill);
        assertEquals(ActivateDeviceActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result is the serial, a newline, then a second value. The form keeps only the
        // part before the newline as the device number.
        shadowOf(fill).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", SN2 + "\nE5F6A7B8"));
        assertEquals(SN2, form.etDeviceNum.getText().toString());

        // The next button saves the edit and binds the scanned device. The form then finishes and
        // opens the rescue form.
        click(form.btFillPlactNext);
        await(fill::isFinishing);
        Vehicle saved = UserData.getInstance().getVehicleById(v.getVehicleId());
        // The new engine number reached the cached vehicle.
        assertEquals("EA888", saved.getEngine_num());
        assertEquals(SN2, saved.getDevice().getSn());
        assertTrue(sent(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_ACTIVE));
        assertEquals(HealthlinkUserInfoActivity.class.getName(), next(fill).getComponent().getClassName());
    }

    @Test
    public void activateNewVehicleBindsTheAddedVehicle() throws Exception {
        signIn("13900001502");
        // Uses SN1, leaving SN3 free for the new vehicle below.
        Vehicle first = vehicle("京A12345", "10001", SN1, "A1B2C3D4", true);
        Map<String, Object> form = new HashMap<>();
        form.put("name", "张三");
        form.put("mobile", "13900001502");
        // Creates a rescue user on the first vehicle before the form runs. This test then expects
        // MainActivity, whereas the edit test, which creates none, expects the rescue form.
        EcallServer.getApiStore().createHealthlinkUser(first.getKyxVehicleId(), form).toBlocking().first();

        // As the device/activate link hands it over: no vehicle id yet.
        Vehicle fresh = new Vehicle();
        fresh.setPlateNum("京B22222");
        fresh.setModel_id("20002");
        fresh.setModelName("丰田 卡罗拉");
        FillDetailActivity fill = Robolectric.buildActivity(FillDetailActivity.class, startFill(fresh)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(fill.findViewById(R.id.iv_scan));
        shadowOf(fill).receiveResult(next(fill), Activity.RESULT_OK, new Intent().putExtra("result", SN3 + "\nC9D0E1F2"));
        // The form adds the vehicle, binds SN3 to it and finishes.
        click(fill.findViewById(R.id.bt_fill_plact_next));
        await(fill::isFinishing);
        assertEquals(MainActivity.class.getName(), next(fill).getComponent().getClassName());
        Vehicle added = null;
        // The new vehicle's id is unknown here, so it is found by plate. If it is missing, added
        // stays null and the next line throws.
        for (Vehicle x : UserData.getInstance().getLocalVehicleList()) if ("京B22222".equals(x.getPlateNum())) added = x;
        assertEquals(SN3, added.getDevice().getSn());
    }

    @Test
    public void refusedAddShowsWhyAndCrLfScanBindsItsSerial() throws Exception {
        signIn("13900001503");
        // Seeds 京A12345, so adding the same plate again is refused.
        vehicle("京A12345", "10001", SN1, "A1B2C3D4", true);
        Vehicle fresh = new Vehicle();
        fresh.setPlateNum("京A12345");
        fresh.setModel_id("20002");
        FillDetailActivity fill = Robolectric.buildActivity(FillDetailActivity.class, startFill(fresh)).setup().get();
        ActFillDetailBinding form = DataBindingUtil.findBinding(fill.findViewById(R.id.tv_province));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(form.ivScan);
        // The scan ends its line with "\r\n". The device number must still be the bare serial,
        // with no trailing carriage return.
        shadowOf(fill).receiveResult(next(fill), Activity.RESULT_OK, new Intent().putExtra("result", SN3 + "\r\nC9D0E1F2"));
        assertEquals(SN3, form.etDeviceNum.getText().toString());

        click(form.btFillPlactNext);
        // The server's reason for the refusal is shown as a toast, and the form stays open.
        await(() -> "该车牌号已添加".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fill.isFinishing());

        // Only the plate part changes. The province stays "京", so the next add uses "京B33333" and
        // succeeds.
        form.etFillPlateNum.setText("B33333");
        click(form.btFillPlactNext);
        await(fill::isFinishing);
        Vehicle added = null;
        for (Vehicle x : UserData.getInstance().getLocalVehicleList()) if ("京B33333".equals(x.getPlateNum())) added = x;
        // The device is bound to the vehicle that was actually added, not to the refused one.
        assertEquals(SN3, added.getDevice().getSn());
    }

    @Test
    public void chooseVehicleListsModelsAndUnbinds() throws Exception {
        signIn("13900001601");
        vehicle("京A12345", "10001", null, null, true);
        // Only the second vehicle has a device, so its row is the one with an unbind button that
        // matters.
        Vehicle bound = vehicle("沪B67890", "20011", SN2, "E5F6A7B8", true);
        ChooseVehicleActivity choose = Robolectric.buildActivity(ChooseVehicleActivity.class).setup().get();
        final RecyclerView rv = choose.findViewById(R.id.rv_choose_vehicle);
        // Both vehicles must be listed before the rows are laid out.
        await(() -> rv.getAdapter().getItemCount() == 2);
        layout(rv);
        // The bound vehicle is the second row, as the adapter orders the list.
        View row = rv.getChildAt(1);
        assertEquals("沪B67890", ((TextView) row.findViewById(R.id.tv_plate_number)).getText().toString());
        assertEquals("丰田 GTM6480SDA", ((TextView) row.findViewById(R.id.tv_model)).getText().toString());
        // The device-type line is "OBD" followed by the serial.
        assertEquals("OBD" + SN2, ((TextView) row.findViewById(R.id.tv_device_type)).getText().toString());

        click(row.findViewById(R.id.iv_del_vehicle));
        // The negative action confirms the unbind. The server copy is then checked below, not the
        // screen.
        click(dialog().getActionButton(DialogAction.NEGATIVE));
        await(() -> choose.getString(R.string.delete_device_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(IchebaoServer.getInstance().getService().getVehicle(bound.getVehicleId())
                .toBlocking().first().userVehicle.getDevice());
    }

    @Test
    public void vehicleConditionShowsValuesAndFaults() throws Exception {
        signIn("13900001701");
        vehicle("京A12345", "10001", SN1, "A1B2C3D4", true);
        VehicleCondition condition = Robolectric.buildActivity(VehicleCondition.class).setup().get();
        final RecyclerView dtcs = condition.findViewById(R.id.dtc_list);
        // The test waits for the fault list, the voltage status and the water temperature
        // together.
        await(() -> dtcs.getAdapter().getItemCount() == 2 && !text(condition, R.id.voltage_status).equals("")
                && text(condition, R.id.water_temp).equals("89"));
        // One decimal place: 12.48 is expected to show as "12.5".
        assertEquals(String.format("%.1f", 12.48f), text(condition, R.id.voltage));
        assertEquals(condition.getString(R.string.normal), text(condition, R.id.voltage_status));
        // The rows only exist after layout, as with the chooser.
        layout(dtcs);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < dtcs.getChildCount(); i++)
            codes.add(((TextView) dtcs.getChildAt(i).findViewById(R.id.dtc_code)).getText() + " "
                    + ((TextView) dtcs.getChildAt(i).findViewById(R.id.dtc_summary)).getText());
        // The rows are sorted so the check does not depend on their order. Each entry is the fault
        // code, a space and its summary.
        Collections.sort(codes);
        assertEquals("[P0300 检测到随机/多缸失火, P0420 催化转化器效率低于阈值（第1排）]", codes.toString());
    }

    @Test
    public void lowVoltageIsAbnormal() throws Exception {
        signIn("13900001702");
        // This serial is bound only here. Its condition reads 10.8 volts, which the screen must
        // show as abnormal.
        vehicle("京A12345", "10001", "860000000000004", "B7C8D9E0", true);
        VehicleCondition condition = Robolectric.buildActivity(VehicleCondition.class).setup().get();
        await(() -> !text(condition, R.id.voltage_status).equals(""));
        assertEquals(String.format("%.1f", 10.8f), text(condition, R.id.voltage));
        assertEquals(condition.getString(R.string.abnormal), text(condition, R.id.voltage_status));
    }

    @Test
    public void locationPollsStateAndNavigates() throws Exception {
        signIn("13900001801");
        vehicle("沪B67890", "20001", SN2, "E5F6A7B8", true);
        LocationAct location = Robolectric.buildActivity(LocationAct.class).setup().get();
        final AMap map = ((MapView) location.findViewById(R.id.map)).getMap();
        // Both the single marker and the address load asynchronously.
        await(() -> map.getMarkers().size() == 1 && text(location, R.id.address).length() > 0);
        Marker marker = map.getMarkers().get(0);
        // The moving icon and the "30 km/h" snippet show the vehicle is driving.
        assertEquals(R.mipmap.ic_move, marker.getIcon().getResourceId());
        assertEquals(31.20, marker.getPosition().latitude, 0.01);
        assertEquals("30 km/h", marker.getSnippet());
        String address = text(location, R.id.address);

        // Poll count before the clock moves on.
        int polls = count("POST /api/aiche/hdx/getState");
        // Moving the main looper's clock ahead 15 seconds releases the delayed poll, which should
        // send exactly one more getState.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> count("POST /api/aiche/hdx/getState") == polls + 1);

        Application app = RuntimeEnvironment.getApplication();
        // Registers a fake activity that handles VIEW intents for each navigation scheme. This
        // makes intents with these schemes resolve.
        for (String scheme : new String[]{"androidamap", "baidumap"}) {
            ComponentName maps = new ComponentName("test." + scheme, "test." + scheme + ".Navi");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
        }
        click(location.findViewById(R.id.tv_navi));
        // Selects item 0 through the list callback, the same as tapping the first entry in the
        // chooser dialog.
        dialog().onItemSelected(dialog(), new View(location), 0, "高德地图", false);
        Intent amap = next(location);
        assertEquals("androidamap", amap.getData().getScheme());
        // The address shown on screen is passed to the map app as poiname.
        assertEquals(address, amap.getData().getQueryParameter("poiname"));
        click(location.findViewById(R.id.tv_navi));
        dialog().onItemSelected(dialog(), new View(location), 1, "百度地图", false);
        assertEquals("baidumap", next(location).getData().getScheme());
    }

    @Test
    public void locationOfAStoppedVehicleAndWithoutVehicle() throws Exception {
        // Before sign-in there is no vehicle to locate, so the screen finishes at once.
        assertTrue(Robolectric.buildActivity(LocationAct.class).setup().get().isFinishing());
        signIn("13900001802");
        vehicle("京A12345", "10001", SN1, "A1B2C3D4", true);
        LocationAct location = Robolectric.buildActivity(LocationAct.class).setup().get();
        final AMap map = ((MapView) location.findViewById(R.id.map)).getMap();
        await(() -> map.getMarkers().size() == 1);
        // A stopped vehicle gets the stop icon instead of the moving one.
        assertEquals(R.mipmap.ic_stop, map.getMarkers().get(0).getIcon().getResourceId());
    }

    @Test
    public void violationsAndHistory() throws Exception {
        signIn("13900001901");
        vehicle("京A12345", "10001", null, null, true);
        ViolationActivity violations = Robolectric.buildActivity(ViolationActivity.class).setup().get();
        final ListView list = violations.findViewById(R.id.lv_violation);
        // The list fills asynchronously. The exact count is checked once it is non-empty.
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(9001, ((Violation) list.getAdapter().getItem(0)).recordId);
        assertEquals(9002, ((Violation) list.getAdapter().getItem(1)).recordId);
        // The view_more link is visible, leading to the history screen.
        assertEquals(View.VISIBLE, violations.findViewById(R.id.view_more).getVisibility());

        click(violations.findViewById(R.id.view_more));
        Intent more = next(violations);
        // The history is built from view_more's intent. Its list is read without waiting, so its
        // records must already be in the intent.
        ViolationHistoryActivity history = Robolectric.buildActivity(ViolationHistoryActivity.class, more).setup().get();
        ListView settled = history.findViewById(R.id.lv_violation);
        assertEquals(1, settled.getAdapter().getCount());
        assertEquals(9003, ((Violation) settled.getAdapter().getItem(0)).recordId);
    }

    @Test
    public void violationAnswerWithoutDataShowsItsMessage() throws Exception {
        signIn("13900001902");
        vehicle("沪B67890", "10001", null, null, true);
        // Expiring tokens after seeding makes the violation request answer with the expired-login
        // message rather than records.
        backend.expireTokens();
        ViolationActivity violations = Robolectric.buildActivity(ViolationActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("登录凭证过期,请重新登录", dialog().getContentView().getText().toString());
        // The positive action opens VehicleAddActivity and finishes the violation screen.
        click(dialog().getActionButton(DialogAction.POSITIVE));
        assertEquals(VehicleAddActivity.class.getName(), next(violations).getComponent().getClassName());
        assertTrue(violations.isFinishing());
    }

    @Test
    public void violationsThatCannotLoadSayWhy() throws Exception {
        signIn("13900001903");
        vehicle("京A12345", "10001", null, null, true);
        // getTrafficfines fails for this test. The finally block resets it even when an assertion
        // fails.
        backend.failing = "hdx/getTrafficfines";
        try {
            Robolectric.buildActivity(ViolationActivity.class).setup();
            await(() -> ShadowDialog.getLatestDialog() != null);
            // The failure message is shown in a dialog.
            assertEquals("服务器异常", dialog().getContentView().getText().toString());
        } finally {
            backend.failing = null;
        }
    }

    @Test
    public void violationsSortNewestFirstByTheTwentyFourHourClock() {
        // Three records on the same day at 09:30, 12:15 and 17:40, read through Gson's field
        // names.
        ViolationResponse response = new Gson().fromJson("{\"records\":[{\"record_id\":1,\"happen_time\":\"2017-05-02T09:30:00\"},"
                + "{\"record_id\":2,\"happen_time\":\"2017-05-02T12:15:00\"},{\"record_id\":3,\"happen_time\":\"2017-05-02T17:40:00\"}]}",
                ViolationResponse.class);
        // Sorted newest first, the 17:40 record leads, then 12:15, then 09:30, giving ids 3, 2, 1.
        response.sort();
        assertEquals(3, response.records.get(0).recordId);
        assertEquals(2, response.records.get(1).recordId);
        assertEquals(1, response.records.get(2).recordId);
    }
}
