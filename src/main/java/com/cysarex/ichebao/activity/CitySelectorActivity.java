/*
 * Lists areas fetched from the server in one ListView that serves two levels, first the provinces
 * and then one province's cities, and mProvince tells which level is shown. showAreas switches the
 * level: it sets the title, clears the rows, cancels the previous request and asks for the new
 * level, whose answer is turned into City rows. Tapping a province drills in, tapping a city
 * returns it, and back climbs from the cities to the provinces before it closes the screen.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.entity.Area;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.ChineseToEnglish;
import com.cysarex.ichebao.utils.RxUtil;
import com.cysarex.ichebao.view.city.City;
import com.cysarex.ichebao.view.city.ItemBeanAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;

/**
 * City picker in two steps on one screen: the provinces, then the cities of the one tapped, each
 * sorted by pinyin under letter headers. The chosen city comes back as the "city" extra.
 */
public class CitySelectorActivity extends BaseActivity {
    private ItemBeanAdapter<City> mCityAdapter;
    private TextView mTitle;
    /**
     * The province whose cities are shown; null while the provinces are shown.
     */
    private City mProvince;
    /**
     * The request filling the current level, kept so the next showAreas can cancel it.
     */
    private Subscriber<IchebaoHttpResult<Area>> mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_selector_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mTitle = (TextView) findViewById(R.id.bar_title);
        findViewById(R.id.bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCityAdapter = new ItemBeanAdapter<>(this, new ArrayList<City>());
        ListView listView = (ListView) findViewById(R.id.list);
        // The empty view shows whenever the list has no rows, which is while a level loads and
        // after it has failed.
        listView.setEmptyView(findViewById(R.id.citys_list_load));
        listView.setAdapter(mCityAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = mCityAdapter.getItem(position);
                // A null mProvince means the rows are provinces.
                if (mProvince == null) {
                    showAreas(city);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("city", city);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // The first level shown is the provinces.
        showAreas(null);
    }

    @Override
    public void onBackPressed() {
        // From a province's cities, back returns to the provinces.
        if (mProvince != null) {
            showAreas(null);
        } else {
            finish();
        }
    }

    /**
     * Lists the areas under the given province, or the provinces for null.
     */
    private void showAreas(City province) {
        // Set before the request, so taps and back already act on the new level.
        mProvince = province;
        mTitle.setText(province == null ? R.string.select_province : R.string.select_city);
        // Clearing the old rows keeps a province row from being tapped and returned as a city
        // while the cities load.
        mCityAdapter.updateListView(new ArrayList<City>());
        // An answer for the list left behind must not fill this one.
        RxUtil.unsubscribe(mLoading);
        Subscriber<IchebaoHttpResult<Area>> subscriber = new Subscriber<IchebaoHttpResult<Area>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showTip(R.string.city_load_failed);
            }

            @Override
            public void onNext(IchebaoHttpResult<Area> result) {
                // A failed result shows the server's message when it has one, otherwise the
                // generic load error, and leaves the list empty.
                if (result == null || !result.isSuccess() || result.list == null) {
                    showTip(result != null && !TextUtils.isEmpty(result.getErrMsg())
                            ? result.getErrMsg() : getString(R.string.city_load_failed));
                    return;
                }
                List<City> cities = new ArrayList<>();
                for (Area area : result.list) {
                    // A nameless area has no letter to file it under.
                    if (TextUtils.isEmpty(area.name)) {
                        continue;
                    }
                    City city = new City();
                    city.setCity(area.name);
                    city.setCityId(area.id);
                    // setFirstPY gets the uppercased pinyin of the whole name, and
                    // Collections.sort below orders the rows by City's own compareTo.
                    city.setFirstPY(ChineseToEnglish.getPingYin(area.name).toUpperCase());
                    cities.add(city);
                }
                Collections.sort(cities);
                mCityAdapter.updateListView(cities);
            }
        };
        mLoading = subscriber;
        // Also added to the screen's composite, so onDestroy cancels it if it is still pending.
        subscription().add(subscriber);
        // The provinces are requested with a null id, and a province's cities with that province's
        // id.
        IchebaoServer.getInstance().getCityList(subscriber, province == null ? null : province.getCityId());
    }
}
