/*
 * Lets the user pick one city of a province passed in as the "province" extra, and returns the
 * choice to the caller. onCreate fills each city's uppercase pinyin, sorts the cities by their
 * natural order and shows their names in a list. Tapping a row copies the province's code and name
 * onto that city and finishes with RESULT_OK and a "city" extra. Touching the list hides the soft
 * keyboard.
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

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.ListAdapter;
import com.cysarex.ichebao.model.GBCity;
import com.cysarex.ichebao.model.GBProvince;
import com.cysarex.ichebao.utils.ChineseToEnglish;
import com.cysarex.ichebao.utils.RxUtil;

import java.util.Collections;
import java.util.List;

import rx.Subscriber;

public class ProvinceCitySelectorActivity extends BaseActivity {
    @BindView(R.id.list)
    ListView listView;
    ListAdapter<GBCity> mCityAdapter;
    @BindView(R.id.bar_title)
    TextView mTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    // 定义输入法管理器
    InputMethodManager inputMethodManager;
    @OnItemClick(R.id.list)
    void onListViewItem(int index) {
        // The index comes from the list tap; the city is taken from the adapter's current data.
        GBCity city = mCityAdapter.getItem(index);
        Intent i = new Intent();
        // The province code and name are copied onto the city so the caller gets both from one
        // "city" extra.
        city.provinceCode = mProvince.code;
        city.provinceName = mProvince.name;
        i.putExtra("city", city);
        setResult(RESULT_OK, i);
        finish();

    }
    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    GBProvince mProvince;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_selector_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        mTitle.setText(R.string.select_city);

        mProvince = (GBProvince) getIntent().getSerializableExtra("province");
        // Without a province there is nothing to list, so the screen closes; the return keeps the
        // rest of onCreate from using the null.
        if(mProvince == null) {
            finish();
            return;
        }
        if (mProvince.cities != null) {
            for (GBCity city : mProvince.cities) {
                // Pinyin is set on every city before the sort.
                city.pinyin = ChineseToEnglish.getPingYin(city.name).toUpperCase();
            }
            Collections.sort(mProvince.cities);
        }
        mCityAdapter = new ListAdapter<GBCity>(this, mProvince.cities, R.layout.select_city_item) {

            @Override
            protected void setItem(View view, GBCity city, int i) {
                TextView nameText = (TextView) getChildView(view, R.id.column_title);
                // A city without a name shows as an empty row instead of passing null to setText.
                nameText.setText(city.name == null ? "" : city.name);


            }
        };
        init();

    }
    Subscriber<List<GBProvince>> subscriber;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtil.unsubscribe(subscriber);
    }

    protected void init() {

        // The loading view stands in for the list while it has no rows.
        listView.setEmptyView(findViewById(R.id.citys_list_load));
        listView.setAdapter(mCityAdapter);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 使用触摸事件，来隐藏输入法
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is hidden only when a view has focus, since its window token is
                // needed for the call.
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            ProvinceCitySelectorActivity.this
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item taps.
                return false;
            }
        });

    }
}
