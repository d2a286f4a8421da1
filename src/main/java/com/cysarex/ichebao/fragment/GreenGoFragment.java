/*
 * Hosts the GreenGo web page inside a pull-to-refresh layout. onCreateView wraps the layout in a
 * WebCardView and loads the stored url with the last position and city appended. It also fetches
 * the server config so fresh urls are stored, and listens on RxBus for vehicle and device events
 * that reload the page. Pull refresh and those events call loadGreenGoUrl again, and the load
 * callbacks stop the spinner. Both subscriptions live in compositeSubscription, which
 * onDestroyView unsubscribes after closing the web card.
 */
package com.cysarex.ichebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.RxUtil;
import com.cysarex.ichebao.view.WebCardView;

import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class GreenGoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        WebCardView.OnPageLoadListener{
    private WebCardView mWebCard;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Holds the config request and the bus subscription, so one unsubscribe ends both.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * Kept so the very same listener instance can be removed in onDestroyView.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSwipeLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.main_page, container, false);
        mSwipeLayout.setOnRefreshListener(this);
        // The spinner stays on until onLoadFinished or onLoadError clears it, or loadGreenGoUrl
        // finds no url to load.
        mSwipeLayout.setRefreshing(true);

        mWebCard = new WebCardView(getContext(), mSwipeLayout);
        mWebCard.setOnPageLoadListener(this);

        mSwipeLayout.getViewTreeObserver().addOnScrollChangedListener(mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh works only while the page is scrolled to its top, so scrolling
                // up inside the page never starts a reload.
                if (mWebCard.isTop()) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        });

        // Loads from whatever url UserData holds now. getSysConfig below only stores new urls and
        // does not reload, so a changed url shows on the next refresh or event.
        loadGreenGoUrl();

        // Must exist before getSysConfig and startEventListen, since both add their subscriptions
        // to it.
        compositeSubscription = new CompositeSubscription();

        getSysConfig();

        startEventListen();

        return mSwipeLayout;
    }

    @Override
    public void onDestroyView() {
        // The scroll listener sits on the window's observer, so it is removed while the view is
        // still attached.
        mSwipeLayout.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDestroyView();

        if (mWebCard != null) {
            mWebCard.close();
        }

        RxUtil.unsubscribe(compositeSubscription);
    }

    private void getSysConfig() {
        Subscriber<IchebaoHttpResult<Void>> subscriber = new Subscriber<IchebaoHttpResult<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(IchebaoHttpResult<Void> voidIchebaoHttpResult) {
                // Stores urls only from a successful result that carries them. Errors and failed
                // results leave the stored config unchanged.
                if (voidIchebaoHttpResult != null && voidIchebaoHttpResult.isSuccess() && voidIchebaoHttpResult.urls != null ) {
                    UserData.getInstance().storeConfig(voidIchebaoHttpResult.urls);
                }
            }
        };
        compositeSubscription.add(subscriber);
        IchebaoServer.getInstance().getConfig(subscriber);
    }

    private void loadGreenGoUrl() {
        String url = UserData.getInstance().getGreenGoUrl();
        if (!TextUtils.isEmpty(url)) {
            double lat = UserData.getInstance().getLastLat();
            double lng = UserData.getInstance().getLastLng();
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            // The url is expected to have no query yet, since '?' starts one here. Locale.US keeps
            // a dot as the decimal mark, so lat 1.5 and lng 2.25 give
            // "?latitude=1.500000&longitude=2.250000".
            builder.append(String.format(Locale.US, "?latitude=%.6f&longitude=%.6f", lat, lng));

            String cityId = UserData.getInstance().getCityId();
            // The cityId parameter is added only when a city id is stored.
            if (!TextUtils.isEmpty(cityId)) {
                builder.append("&cityId=");
                builder.append(cityId);
            }
            mWebCard.loadUrl(builder.toString());
        } else {
            // Nothing loads, so no load callback would turn the spinner off.
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        loadGreenGoUrl();
    }

    @Override
    public void onReceiveTitle(String url, String title) {

    }

    @Override
    public void onLoadFinished(String url, String title) {
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onLoadError(String url) {
        mSwipeLayout.setRefreshing(false);
    }


    private void startEventListen() {
        Subscription subscription = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof CustomAppEvent) {
                            CustomAppEvent event = (CustomAppEvent) o;

                            // Other event types, and objects that are not CustomAppEvent, are
                            // ignored.
                            if (event.type == CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE ||
                                    event.type == CustomAppEvent.EVENT_TYPE.EVENT_ADD_VEHICLE ||
                                    event.type  == CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_ACTIVE ||
                                    event.type == CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_DEACTIVE) {
                                loadGreenGoUrl();
                            }

                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume on to the web card.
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
