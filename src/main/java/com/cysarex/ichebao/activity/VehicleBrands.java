/*
 * Shows the brands from IchebaoServer in a list sorted by pinyin, with a letter header before each
 * new initial, as the first step in choosing a vehicle model. Tapping a brand opens
 * VehicleSeriesFragment in a side container. showModel starts VehicleModelActivity for a result,
 * and a RESULT_OK reply is passed straight back to this activity's own caller before it finishes.
 * The brand fetch is held in a CompositeSubscription that onDestroy cancels.
 */
package com.cysarex.ichebao.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.dt.pandora.toolkit.Screen;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.BrandAdapter;
import com.cysarex.ichebao.fragment.VehicleSeriesFragment;
import com.cysarex.ichebao.model.VehicleBrand;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.utils.RxUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class VehicleBrands extends BaseActivity {

    private static final int REQUEST_VEHICLE_MODEL = 1;

    @BindView(R.id.list_view)
    ListView mBrandListView;
    @BindView(R.id.container)
    View mContainer;
    @BindView(R.id.bar_title)
    TextView mTitle;

    /**
     * Holds the server's brands plus the inserted header entries, in the order the adapter
     * displays them, so list positions index it directly.
     */
    List<VehicleBrand> mBrandList;
    BrandAdapter mAdapter;
    /**
     * Created on the first brand tap and reused for later ones.
     */
    VehicleSeriesFragment mSeriesFragment;

    CompositeSubscription subscription;

    @OnItemClick(R.id.list_view)
    void onBrandClick(int pos) {
        VehicleBrand brand = mBrandList.get(pos);
        // type 1 marks a letter header entry
        if (brand.type != VehicleBrand.T_HEAD) {
            showSeries(brand.name, brand.logoUrl);
        }
    }

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_brand);
        ButterKnife.bind(this);

        mTitle.setText(R.string.vehicle_model_select);
        subscription = new CompositeSubscription();

        // The series panel is the screen width minus the pixels for 64 dp; for instance, a 1080 px
        // screen with a 192 px margin gives an 888 px wide container.
        int screenW = Screen.getWidth(this);
        int margin = Screen.dip2px(this, 64.0F);
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.width = screenW - margin;
        mContainer.setLayoutParams(params);

        Map<Integer, Integer> viewMap = new HashMap<>();
        // Maps each entry type to its row layout, so the adapter can draw headers and brands
        // differently.
        viewMap.put(VehicleBrand.T_HEAD, R.layout.brand_list_head_item);
        viewMap.put(VehicleBrand.T_BRAND, R.layout.brand_list_item);

        // Starts empty; getBrands fills it once the server replies.
        mAdapter = new BrandAdapter(this, new ArrayList<VehicleBrand>(), viewMap);
        mBrandListView.setAdapter(mAdapter);

        getBrands();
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
                // The data intent from VehicleModelActivity is forwarded unchanged, so the caller
                // receives the same extras.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    public void showSeries(String brand, String logoUrl) {
        mContainer.setVisibility(View.VISIBLE);

        // Arguments are set only when the fragment is first created; later brands reach an
        // attached fragment through setBrandName.
        if (mSeriesFragment == null) {
            mSeriesFragment = new VehicleSeriesFragment();
            Bundle args = new Bundle();
            args.putString("brand", brand);
            args.putString("url", logoUrl);
            mSeriesFragment.setArguments(args);
        }

        if (mSeriesFragment.isAdded()) {
            mSeriesFragment.setBrandName(brand, logoUrl);
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, 0);
        // replace runs on every tap, with a slide-in animation on entry and none on exit.
        ft.replace(R.id.container, mSeriesFragment);
        ft.commit();
    }

    public void showModel(String brand, String factory, String series, String brandImg) {
        Intent intent = new Intent(this, VehicleModelActivity.class);
        intent.putExtra("brand_name", brand);
        intent.putExtra("brand_img", brandImg);
        intent.putExtra("factory_name", factory);
        intent.putExtra("series_name", series);
        startActivityForResult(intent, REQUEST_VEHICLE_MODEL);
    }

    private void brandSort() {
        if (mBrandList == null) {
            return;
        }

        // Every brand needs a non-null, non-empty pinyin, because sorting dereferences it and the
        // header step takes its first character. The order is plain String.compareTo, so case and
        // code-point order decide it.
        Collections.sort(mBrandList, new Comparator<VehicleBrand>() {
            @Override
            public int compare(VehicleBrand brand, VehicleBrand brand1) {
                return brand.pinyin.compareTo(brand1.pinyin);
            }
        });

        // insert a header entry before each new initial letter
        String prefix = "";
        // After a header is inserted at i, the brand shifts to i + 1, so i is advanced once here
        // and once by the loop to reach the next brand. For example, aodi, baoma, benchi become A,
        // aodi, B, baoma, benchi.
        for (int i = 0; i < mBrandList.size(); i++) {
            VehicleBrand brand = mBrandList.get(i);
            String py = brand.pinyin.substring(0, 1).toUpperCase();
            if (!prefix.equals(py)) {
                VehicleBrand item = new VehicleBrand(py, VehicleBrand.T_HEAD);
                mBrandList.add(i, item);
                prefix = py;
                i++;
            }
        }
    }

    private void getBrands() {
        Subscriber<List<VehicleBrand>> subscriber = new Subscriber<List<VehicleBrand>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(List<VehicleBrand> brands) {
                // The list is sorted and grown in place, so the server must return a mutable list.
                mBrandList = brands;
                brandSort();
                // Headers are added before the refresh, so adapter positions match the mBrandList
                // indexes used by onBrandClick.
                mAdapter.refresh(mBrandList);
            }
        };

        // Added before the request, so onDestroy can cancel it while the reply is pending.
        subscription.add(subscriber);
        IchebaoServer.getInstance().getVehicleBrands(subscriber);
    }
}
