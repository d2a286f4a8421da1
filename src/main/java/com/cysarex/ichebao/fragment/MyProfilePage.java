/*
 * Displays the stored VIP page in a WebCardView inside a pull-to-refresh layout, with the same
 * location and city query as MainPage. The page is reloaded on a pull, on every resume and on any
 * of five vehicle or device events from RxBus. The spinner stops when the page reports it finished
 * or failed. The bus subscription is held in a CompositeSubscription that onDestroyView ends
 * first, before removing the scroll listener and closing the WebCardView.
 */
package com.cysarex.ichebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.rx.IchebaoEventFilter;
import com.cysarex.ichebao.utils.RxUtil;
import com.cysarex.ichebao.view.WebCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class MyProfilePage extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, WebCardView.OnPageLoadListener {

    SwipeRefreshLayout mSwipeLayout;
    WebCardView mWebCard;
    /**
     * Created in registerListener, which onCreateView calls, so it is non-null by the time
     * onDestroyView unsubscribes it.
     */
    CompositeSubscription compositeSubscription;
    ViewTreeObserver.OnScrollChangedListener mScrollListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the same main_page layout as MainPage; only the URL source and the reload triggers
        // differ.
        mSwipeLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.main_page, container, false);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setRefreshing(true);

        mWebCard = new WebCardView(getActivity(), mSwipeLayout);
        mWebCard.setOnPageLoadListener(this);

        // As in MainPage, pull-to-refresh is enabled only while mWebCard.isTop() is true.
        mSwipeLayout.getViewTreeObserver().addOnScrollChangedListener(mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mWebCard.isTop()) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        });

        loadMainUrl();

        registerListener();

        return mSwipeLayout;
    }

    @Override
    public void onDestroyView() {
        RxUtil.unsubscribe(compositeSubscription);
        // The scroll listener sits on the window's observer, so it is removed while the view is
        // still attached.
        mSwipeLayout.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDestroyView();
        if (mWebCard != null) {
            mWebCard.close();
        }
    }

    @Override
    public void onRefresh() {
        loadMainUrl();
    }

    private void registerListener() {
        // These types go to IchebaoEventFilter, whose output reaches the subscriber as
        // CustomAppEvent values: vehicle added, deleted or updated, and device activated or
        // deactivated.
        List<CustomAppEvent.EVENT_TYPE> eventTypes = new ArrayList<>();
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_ADD_VEHICLE);
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_DELETE_VEHICLE);
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE);
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_ACTIVE);
        eventTypes.add(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_DEACTIVE);


        compositeSubscription = new CompositeSubscription();
        Subscription s = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new IchebaoEventFilter(eventTypes))
                .subscribe(new Action1<CustomAppEvent>() {
                    @Override
                    public void call(CustomAppEvent event) {
                        // The spinner is turned on before reloading; if no VIP URL is stored,
                        // loadMainUrl turns it straight off again.
                        mSwipeLayout.setRefreshing(true);
                        loadMainUrl();
                    }
                }
                );

        compositeSubscription.add(s);
    }

    private void loadMainUrl() {
        // Only turns the spinner off when no VIP URL is stored; the query is built the same way as
        // in MainPage.
        final String vipUrl = UserData.getInstance().getVipUrl();
        if (TextUtils.isEmpty(vipUrl)) {
            mSwipeLayout.setRefreshing(false);
            return;
        }
        double lat = UserData.getInstance().getLastLat();
        double lng = UserData.getInstance().getLastLng();

        // With lat 31.2, lng 121.5 and city id 42 the result is vipUrl followed by
        // "?latitude=31.200000&longitude=121.500000&cityId=42".
        String url = vipUrl + String.format(Locale.US, "?latitude=%.6f&longitude=%.6f", lat, lng);
        String cityId = UserData.getInstance().getCityId();
        if (!TextUtils.isEmpty(cityId)) {
            url += ("&cityId=" + cityId);
        }
        mWebCard.loadUrl(url);
    }

    @Override
    public void onLoadFinished(String url, String title) {
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onLoadError(String url) {
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onReceiveTitle(String url, String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one right after onCreateView has already
        // started a load, so a changed VIP URL, location or city shows up when the page returns.
        // The spinner is not turned on for this load.
        loadMainUrl();
        mWebCard.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page's file chooser answers through here.
        if (mWebCard != null) {
            mWebCard.onActivityResult(requestCode, resultCode, data);
        }
    }
}
