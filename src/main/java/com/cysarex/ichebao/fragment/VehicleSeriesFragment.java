/*
 * Shows the car series of one brand as a list grouped under factory headers, and hands a tapped
 * series to the hosting activity. The brand comes from the "brand" argument when the view is
 * created, or later from setBrandName. getSeries then requests the series over Rx, flattens the
 * reply with getSeriesList and gives the rows to the adapter. The subscription container is
 * created in onCreateView and emptied in onDestroyView, so a request runs only while the view
 * exists.
 */
package com.cysarex.ichebao.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.dt.pandora.toolkit.ToastUtil;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.VehicleBrands;
import com.cysarex.ichebao.adapter.SeriesAdapter;
import com.cysarex.ichebao.model.VehicleSeries;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.utils.RxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class VehicleSeriesFragment extends Fragment {

    @BindView(R.id.list_view)
    ListView mListView;

    SeriesAdapter mSeriesAdapter;
    String mBrandName;
    String mBrandImg;
    CompositeSubscription subscription;

    @OnItemClick(R.id.list_view)
    void onSeriesClick(int pos) {
        VehicleSeries item = mSeriesAdapter.getItem(pos);
        if (!item.category) {
            ((VehicleBrands) getActivity()).showModel(mBrandName, item.factory, item.name, mBrandImg);
        }
    }

    /**
     * The image is set before the request, so clicks on the new rows carry this brand's image.
     */
    public void setBrandName(String name, String url) {
        mBrandImg = url;
        getSeries(name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused by each new list view in onCreateView.
        mSeriesAdapter = new SeriesAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vehicle_series, container, false);
        ButterKnife.bind(this, v);
        mListView.setAdapter(mSeriesAdapter);
        subscription = new CompositeSubscription();
        // Both values are read from the arguments, so the fragment needs a Bundle with "brand" and
        // "url" before its view is created.
        getSeries(getArguments().getString("brand"));
        mBrandImg = getArguments().getString("url");
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxUtil.unsubscribe(subscription);
    }

    /**
     * Flattens the reply into adapter rows: each map entry gives a header row for its factory key,
     * then one row per series name carrying that factory. For [{"A": ["x", "y"]}] the result is
     * header A, x (A), y (A). An empty key adds no header, and a null name list adds only the
     * header. Null input or null maps give fewer or no rows, not an exception.
     */
    public List<VehicleSeries> getSeriesList(List<Map<String, List<String>>> seriesMaps) {
        List<VehicleSeries> seriesList = new ArrayList<>();
        if (seriesMaps != null) {
            for (Map<String, List<String>> seriesMap : seriesMaps) {
                if (seriesMap == null) {
                    continue;
                }
                for (Map.Entry<String, List<String>> seriesEntry : seriesMap.entrySet()) {
                    String factory = seriesEntry.getKey();
                    List<String> seriesType = seriesEntry.getValue();
                    //add category
                    if (!TextUtils.isEmpty(factory)) {
                        VehicleSeries separator = new VehicleSeries();
                        separator.category = true;
                        separator.factory = factory;
                        seriesList.add(separator);
                    }
                    //add category's items
                    if (seriesType != null) {
                        for (String typeName : seriesType) {
                            VehicleSeries series = new VehicleSeries();
                            series.category = false;
                            series.factory = factory;
                            series.name = typeName;
                            seriesList.add(series);
                        }
                    }
                }
            }
        }
        return seriesList;
    }

    private void getSeries(String brandName) {
        // Stored before the request so onSeriesClick sends the brand that the shown rows belong
        // to.
        mBrandName = brandName;
        // A failed request shows its error and empties the list, so no row of the previous brand
        // is sent with this brand's name.
        Subscriber subscriber = new Subscriber<List<Map<String, List<String>>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.getInstance().showShortToast(ErrorUtil.getErrorMsg(e));
                mSeriesAdapter.setDataList(new ArrayList<VehicleSeries>());
            }

            @Override
            public void onNext(List<Map<String, List<String>>> seriesMaps) {
                List<VehicleSeries> seriesList = getSeriesList(seriesMaps);
                mSeriesAdapter.setDataList(seriesList);
            }
        };
        // The previous brand's request is cancelled, so its late reply cannot replace this list.
        // Registered before the request starts, so onDestroyView can cancel it.
        subscription.clear();
        subscription.add(subscriber);
        IchebaoServer.getInstance().getVehicleSeries(subscriber, mBrandName);
    }

}
