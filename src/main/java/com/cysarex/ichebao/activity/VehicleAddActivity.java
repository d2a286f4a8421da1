/*
 * Collects the details of a new vehicle, checks them and sends them to the server through
 * IchebaoServer. The province prefix comes from a grid dialog and the purchase date from a
 * DatePickerDialog that is reused across taps. The vehicle model comes from VehicleBrands, which
 * hands a VehicleModel back through onActivityResult. The bar's right button runs addVehicle,
 * which checks the plate, then the model, then the VIN, and subscribes a callback held in a
 * CompositeSubscription that onDestroy cancels. On success the new vehicle is cached in UserData,
 * VehicleProfile opens, an add event goes out on RxBus and this screen closes.
 */
package com.cysarex.ichebao.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dt.pandora.toolkit.Toolkit;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.model.VehicleModel;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.RxUtil;
import com.cysarex.ichebao.utils.VehicleUtils;
import com.cysarex.ichebao.view.AllCapTransformationMethod;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class VehicleAddActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the reply from the model picker.
     */
    private static final int REQUEST_VEHICLE_MODEL = 1;

    @BindView(R.id.plate)
    EditText mPlate;
    @BindView(R.id.engine_no)
    EditText mEngineNo;
    @BindView(R.id.reg_num)
    EditText mRegNum;
    @BindView(R.id.vin)
    EditText mVin;
    @BindView(R.id.purchase_date)
    TextView mPurchaseDate;
    @BindView(R.id.bar_right)
    TextView mAction;
    @BindView(R.id.bar_title)
    TextView mTitle;
    @BindView(R.id.model_select)
    TextView mModelSelect;

    @BindView(R.id.province)
    TextView mProvince;

    Vehicle mVehicle;
    /**
     * Model chosen in the picker; addVehicle refuses to submit while this is null and sends its
     * model id.
     */
    VehicleModel mVehicleModel;

    /**
     * Created in onCreate and unsubscribed in onDestroy, so a pending server reply cannot reach a
     * destroyed screen.
     */
    CompositeSubscription subscription;

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    @OnClick(R.id.bar_right)
    void onModify() {
        addVehicle();
    }

    @OnClick(R.id.province)
    void onPlate() {
        // The custom layout must contain a GridView with id grid_view; the positive button here
        // only closes the dialog without changing the prefix.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.select_province)
                .customView(R.layout.province, false)
                .positiveText(R.string.cancel)
                .show();

        final String[] provinces = getResources().getStringArray(R.array.vehicle_province);
        GridView grid = (GridView) dialog.getCustomView().findViewById(R.id.grid_view);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, provinces));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same string array the adapter shows, so the tapped
                // cell's text becomes the prefix joined to the plate in addVehicle.
                mProvince.setText(provinces[position]);
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.layout_purchase_date)
    void onClickBuyDate() {
        // The picker starts at the last chosen purchase date, or at the current date if none has
        // been picked.
        Calendar c = Calendar.getInstance();

        if (mBuyDate != null) {
            c.setTime(mBuyDate);
        }

        // The dialog is built only once; later taps reopen the same instance, which keeps the date
        // last set in it rather than re-reading mBuyDate.
        if (mBuyDatePickerDialog == null) {
            mBuyDatePickerDialog = new DatePickerDialog(this, mBuyDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DATE));
            mBuyDatePickerDialog.setCancelable(true);
            mBuyDatePickerDialog.setCanceledOnTouchOutside(true);
        }
        mBuyDatePickerDialog.show();
    }

    @OnClick(R.id.layout_model_select)
    void onSelectModel() {
        Intent intent = new Intent(this, VehicleBrands.class);
        // The picker chain returns a Serializable extra named "vehicle_model", which
        // onActivityResult reads.
        startActivityForResult(intent, REQUEST_VEHICLE_MODEL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_add);
        ButterKnife.bind(this);

        mProvince.requestFocus();

        // A TransformationMethod only changes how the text is displayed and leaves the stored text
        // as typed, so addVehicle uppercases the values itself before sending.
        mPlate.setTransformationMethod(new AllCapTransformationMethod());
        mVin.setTransformationMethod(new AllCapTransformationMethod());
        mEngineNo.setTransformationMethod(new AllCapTransformationMethod());
        mRegNum.setTransformationMethod(new AllCapTransformationMethod());

        subscription = new CompositeSubscription();

        if (mVehicle == null) {
            mTitle.setText(R.string.vehicle_add);
            mAction.setText(R.string.complete);
            // Default province prefix shown until the user picks another from the grid.
            mProvince.setText("粤");
            mAction.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtil.unsubscribe(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VEHICLE_MODEL) {
                // The extra is read only after RESULT_OK; a null extra leaves the label unchanged.
                mVehicleModel = (VehicleModel) data.getSerializableExtra("vehicle_model");
                if (mVehicleModel != null) {
                    setVehicleModel(mVehicleModel);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setVehicleModel(VehicleModel model) {
        if (model == null) {
            return;
        }

        String str = model.getBrandModel();
        // A model without a brand name leaves the label blank.
        if (str == null) {
            str = "";
        }
        mModelSelect.setText(str);
    }

    private void addVehicle() {
        String plate = null;

        // An empty plate is allowed and is sent as an empty string. A non-empty plate is joined to
        // the province prefix and must pass VehicleUtils.isCarLicense; otherwise a tip is shown
        // and nothing is sent.
        if (!TextUtils.isEmpty(mPlate.getText().toString())) {
            plate = mProvince.getText().toString() + mPlate.getText().toString();
            if (!VehicleUtils.isCarLicense(plate)) {
                showTip(R.string.e_plate_num);
                return;
            }
        } else {
            plate = "";
        }

        if (mVehicleModel == null) {
            showTip(R.string.check_vehicle_model);
            return;
        }


        // The VIN is optional, but when given it must be exactly 17 characters; for example, a
        // 16-character entry stops here with a tip.
        String vin = mVin.getText().toString().toUpperCase();
        if (!TextUtils.isEmpty(vin)) {
            if (vin.length() != 17) {
                showTip(R.string.check_vin_code);
                return;
            }
        }

        String engineNo = mEngineNo.getText().toString().toUpperCase();
        String regNum = mRegNum.getText().toString().toUpperCase();
        // The purchase date is sent as the label's text, which onDateSet fills in yyyy-MM-dd form.
        String buyDate = mPurchaseDate.getText().toString();

        // Held in a final local so the callback attaches the same model that was submitted, even
        // if mVehicleModel changes before the reply.
        final VehicleModel model;
        model = mVehicleModel;

        Subscriber<IchebaoHttpResult<Void>> sub = new Subscriber<IchebaoHttpResult<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The loading indicator is cleared on both the error path and the result path,
                // because onCompleted does nothing.
                showLoading(false);
                showTip(e.toString());
            }

            @Override
            public void onNext(IchebaoHttpResult<Void> result) {
                showLoading(false);
                if (result == null) {
                    return;
                }
                // The returned vehicle gets the locally chosen model attached before it is cached
                // and passed to VehicleProfile.
                if (result.userVehicle != null) {
                    result.userVehicle.setVehicleModel(model);
                    UserData.getInstance().addLocalVehicle(result.userVehicle);
                    Intent intent = new Intent(VehicleAddActivity.this, VehicleProfile.class);
                    intent.putExtra("vehicle", result.userVehicle);
                    startActivity(intent);
                    // Posted before finish, so subscribers on RxBus learn that a vehicle was
                    // added.
                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE
                            .EVENT_ADD_VEHICLE, null));
                    finish();
                } else {
                    // The server's message is preferred; a blank one falls back to a generic error
                    // string.
                    if (!TextUtils.isEmpty(result.getErrMsg())) {
                        showTip(result.getErrMsg());
                    } else {
                        showTip(R.string.unknown_error);
                    }
                }
            }
        };
        // Added before the request starts, so onDestroy's unsubscribe covers it while the reply is
        // still pending.
        subscription.add(sub);
        showLoading(true);
        IchebaoServer.getInstance().addVehicle(sub, plate, model.getModel_id(), vin, engineNo, regNum, buyDate);
    }

    final String DATE_FORMAT = "yyyy-MM-dd";
    Date mBuyDate;
    DatePickerDialog mBuyDatePickerDialog;

    /**
     * Initialised together with the instance, so it already exists when onClickBuyDate first
     * builds the dialog.
     */
    DatePickerDialog.OnDateSetListener mBuyDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The label is updated only when Toolkit.getDate returns a date. The pattern gives a
            // four-digit year and a two-digit month and day, joined by hyphens.
            mBuyDate = Toolkit.getDate(year, month, day);
            if (mBuyDate != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                mPurchaseDate.setText(sdf.format(mBuyDate));
            }
        }
    };
}
