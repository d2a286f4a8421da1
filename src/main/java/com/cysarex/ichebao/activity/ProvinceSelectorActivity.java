/*
 * First step of a province-then-city picker. onCreate sets up an empty list, then asks
 * InsuranceServer.getAreaCodes for the provinces; onNext fills each one's uppercase pinyin, sorts
 * them and refreshes the list. A tapped province with several cities opens
 * ProvinceCitySelectorActivity for a result, while one with a single city returns that city at
 * once. Either way the caller receives RESULT_OK with a "city" extra carrying the province code
 * and name. The subscriber is unsubscribed in onDestroy.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.dt.pandora.toolkit.ToastUtil;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.ListAdapter;
import com.cysarex.ichebao.model.GBCity;
import com.cysarex.ichebao.model.GBProvince;
import com.cysarex.ichebao.service.insurance.InsuranceServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.utils.ChineseToEnglish;
import com.cysarex.ichebao.utils.RxUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;

public class ProvinceSelectorActivity extends BaseActivity {
    /**
     * Tags the city screen request so onActivityResult only acts on that screen's result.
     */
    private static final int C_CITY_REQUEST = 100;
    @BindView(R.id.list)
    ListView listView;
    ListAdapter<GBProvince> mProvinceAdapter;
    @BindView(R.id.bar_title)
    TextView mTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    // 定义输入法管理器
    InputMethodManager inputMethodManager;
    @OnItemClick(R.id.list)
    void onListViewItem(int index) {
        // Cases by city count: null or 0 does nothing, 1 returns that city directly, 2 or more
        // opens the city screen; e.g. a province with 3 cities goes to the city screen.
        GBProvince province = mProvinceAdapter.getItem(index);
        if(province.cities == null)
            return;
        if(province.cities.size() > 1) {
            Intent i = new Intent(this, ProvinceCitySelectorActivity.class);
            // The province is passed as a Serializable extra, which the city screen reads back
            // under the same "province" key.
            i.putExtra("province", province);
            startActivityForResult(i, C_CITY_REQUEST);
        } else if(province.cities.size() == 1) {
            GBCity city = province.cities.get(0);
            // Filled in here because the single-city path skips the city screen, which would
            // otherwise set these.
            city.provinceName = province.name;
            city.provinceCode = province.code;
            Intent i = new Intent();
            i.putExtra("city", city);
            setResult(RESULT_OK, i);
            finish();
        }



    }
    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }
    /**
     * Starts empty so the adapter has a list before the data arrives; onNext replaces it with the
     * server's list.
     */
    List<GBProvince> mProvinceList = new ArrayList<GBProvince>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_selector_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        mTitle.setText(R.string.select_province);
        // init must come before getProvinces so the adapter exists when onNext calls refresh.
        init();
        getProvinces();
    }
    /**
     * Kept as a field so onDestroy can unsubscribe and stop callbacks to a closed screen.
     */
    Subscriber<List<GBProvince>> subscriber;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtil.unsubscribe(subscriber);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A city chosen on the city screen is passed up as this screen's RESULT_OK and this screen
        // closes; backing out of the city screen leaves this one open.
        if(requestCode == C_CITY_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    protected void init() {
        // The adapter starts on the empty list and is later given new data through refresh.
        mProvinceAdapter = new ListAdapter<GBProvince>(this, mProvinceList, R.layout.select_city_item) {

            @Override
            protected void setItem(View view, GBProvince province, int i) {
                TextView nameText = (TextView) getChildView(view, R.id.column_title);
                // A province without a name shows as an empty row.
                nameText.setText(province.name == null ? "" : province.name);


            }
        };
        // The loading view stays visible while the list is empty; onError hides it.
        listView.setEmptyView(findViewById(R.id.citys_list_load));
        listView.setAdapter(mProvinceAdapter);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 使用触摸事件，来隐藏输入法
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && getCurrentFocus() != null) {
                    // Hidden only when a view has focus, since its window token is needed.
                    inputMethodManager.hideSoftInputFromWindow(
                            ProvinceSelectorActivity.this
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // The touch is not consumed, so scrolling and item taps still work.
                return false;
            }
        });

    }
    private void getProvinces() {
        subscriber = new Subscriber<List<GBProvince>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Hiding the loading view on failure leaves an empty list plus the error toast
                // instead of an endless loading state.
                findViewById(R.id.citys_list_load).setVisibility(View.GONE);
                ToastUtil.getInstance().showShortToast(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(List<GBProvince> gbProvinces) {
                if(gbProvinces != null) {
                    for (GBProvince province : gbProvinces) {
                        // Pinyin is filled for every province before sorting.
                        province.pinyin = ChineseToEnglish.getPingYin(province.name).toUpperCase();
                    }
                    Collections.sort(gbProvinces);
                }
                // The field is replaced with the new list rather than copied into the old one.
                mProvinceList = gbProvinces;

                mProvinceAdapter.refresh(mProvinceList);
            }
        };
        InsuranceServer.getInstance().getAreaCodes(subscriber, true);
    }
}
