/*
 * Lets the user pick a vehicle model for the brand, factory and series given by the caller, and
 * returns the choice through setResult. onCreate reads four input extras, titles the screen with
 * the factory and series, and starts a request. getModelList flattens the response map into one
 * VehicleModel per market-year entry and hands the list to the adapter. Tapping a row attaches the
 * brand logo string to the chosen model and finishes with RESULT_OK. onDestroy unsubscribes the
 * request's subscriber through compositeSubscription.
 */
package com.cysarex.ichebao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.VehicleModelAdapter;
import com.cysarex.ichebao.model.KyxVehicleModel;
import com.cysarex.ichebao.model.VehicleModel;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.RxUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * 选择车辆型号
 */
public class VehicleModelActivity extends BaseActivity {

    public static final String EXTRA_VEHICLE_MODEL = "vehicle_model";

    /**
     * Input extra keys the caller supplies; a missing one is read as null.
     */
    public static final String EXTRA_INPUT_BRAND = "brand_name";
    public static final String EXTRA_INPUT_SERIES = "series_name";
    public static final String EXTRA_INPUT_FACTORY = "factory_name";
    public static final String EXTRA_INPUT_LOGO = "brand_img";

    CompositeSubscription compositeSubscription;
    VehicleModelAdapter mAdapter;


    String mBrandName;
    String mSeriesName;
    String mFactoryName;
    String mBrandImg;

    @BindView(R.id.list_view)
    ListView mListView;

    @BindView(R.id.bar_title)
    TextView mTitle;

    @OnItemClick(R.id.list_view)
    void onItemClick(int position) {
        // position indexes the adapter's current data, which is the list built by getModelList.
        Intent intent = new Intent();
        VehicleModel model = mAdapter.getItem(position);
        // The logo is not part of the server's model data, so it is copied from the input extras
        // onto the returned model.
        model.setBrand_img(mBrandImg);//车辆logo传递
        intent.putExtra(EXTRA_VEHICLE_MODEL, model);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_model);
        ButterKnife.bind(this);

        mAdapter = new VehicleModelAdapter(this);
        mListView.setAdapter(mAdapter);

        compositeSubscription = new CompositeSubscription();
        Intent intent = getIntent();
        // Without an intent, nothing is requested and the list stays empty.
        if (intent != null) {
            mBrandName = intent.getStringExtra(EXTRA_INPUT_BRAND);
            mSeriesName = intent.getStringExtra(EXTRA_INPUT_SERIES);
            mFactoryName = intent.getStringExtra(EXTRA_INPUT_FACTORY);
            mBrandImg = intent.getStringExtra(EXTRA_INPUT_LOGO);
            // The title joins the factory and series with a space; a missing extra appears in it
            // as "null".
            mTitle.setText(mFactoryName + " " + mSeriesName);
            getModels(mBrandName, mSeriesName, mFactoryName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps a late response from setting adapter data after the screen is
        // destroyed.
        RxUtil.unsubscribe(compositeSubscription);
    }

    /**
     * Each KyxVehicleModel in each group contributes one VehicleModel per market_year entry, with
     * the entry key as the market year and its value as the model id. Example: one model with
     * market_year {k1: id1, k2: id2} yields two rows that share its sale name and model name. Null
     * maps, null group lists and null market_year maps add nothing. The outer map keys are not
     * used, and the order follows map iteration.
     */
    private List<VehicleModel> getModelList(String brandName, Map<String, List<KyxVehicleModel>> map) {
        List<VehicleModel> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, List<KyxVehicleModel>> entry : map.entrySet()) {
                List<KyxVehicleModel> kyxVehicleModelList = entry.getValue();
                if (kyxVehicleModelList != null) {
                    for (KyxVehicleModel kyxVehicleModel : kyxVehicleModelList) {
                        if (kyxVehicleModel.market_year != null) {

                            for (Map.Entry<String, String> entry1 : kyxVehicleModel.market_year.entrySet()) {
                                String key=entry1.getKey();
                                String value=entry1.getValue();

                                VehicleModel vehicleModel = new VehicleModel();
                                vehicleModel.setModel_id(value);
                                vehicleModel.setBrand_name(brandName);//品牌名称
                                vehicleModel.setMarket_year(key);//上市年款
                                vehicleModel.setSale_name(kyxVehicleModel.sale_name);//销售名称
                                vehicleModel.setModel_name(kyxVehicleModel.model_name);//车辆型号名称
                                list.add(vehicleModel);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Each name is URL-encoded as UTF-8 before it is passed to the server call. If encoding
     * throws, as URLEncoder.encode does on a null name, an empty string is sent in its place.
     */
    private void getModels(final String brandName, String seriesName, String factoryName) {
        String encodeBrandName = "";
        try {
            encodeBrandName = URLEncoder.encode(brandName, "utf-8");
        } catch (Exception e) {
        }
        String encodeFactoryName = "";
        try {
            encodeFactoryName = URLEncoder.encode(factoryName, "utf-8");
        } catch (Exception e) {
        }
        String encodeSeriesName = "";
        try {
            encodeSeriesName = URLEncoder.encode(seriesName, "utf-8");
        } catch (Exception e) {
        }

        Subscriber subscriber = new Subscriber<Map<String, List<KyxVehicleModel>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Map<String, List<KyxVehicleModel>> models) {
                // mBrandName holds the same value that onCreate passed in as brandName.
                mAdapter.setData(getModelList(mBrandName, models));
            }
        };

        // The subscriber is added before the call starts, so onDestroy can cancel it while the
        // request is in flight.
        compositeSubscription.add(subscriber);
        IchebaoServer.getInstance().getVehicleModels(subscriber, encodeBrandName, encodeFactoryName, encodeSeriesName);
    }
}
