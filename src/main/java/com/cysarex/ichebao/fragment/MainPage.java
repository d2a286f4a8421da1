/*
 * Shows a web page in a WebCardView inside a pull-to-refresh layout, building its address from the
 * stored main URL, the last known latitude and longitude and, when set, the city id. The spinner
 * runs while a load is in progress and stops when the page reports it finished or failed. Pulling
 * down, or a city-change event from RxBus, reloads the page, and a config request made on creation
 * stores any URLs the server returns. Both RxJava subscriptions live in one CompositeSubscription
 * that onDestroyView ends along with the scroll listener and the WebCardView.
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

public class MainPage extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, WebCardView.OnPageLoadListener {

    /**
     * Root of the inflated layout; it is also passed to the WebCardView constructor.
     */
    SwipeRefreshLayout mSwipeLayout;
    WebCardView mWebCard;
    /**
     * Created in onCreateView before getSysConfig and startEventListen, both of which add to it,
     * and ended in onDestroyView.
     */
    CompositeSubscription compositeSubscription;
    /**
     * Kept so onDestroyView can remove exactly this listener from the observer.
     */
    ViewTreeObserver.OnScrollChangedListener mScrollListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mSwipeLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.main_page, container, false);
        mSwipeLayout.setOnRefreshListener(this);
        // The spinner starts on; onLoadFinished or onLoadError turn it off, or loadMainUrl when no
        // main URL is stored.
        mSwipeLayout.setRefreshing(true);

        mWebCard = new WebCardView(getActivity(), mSwipeLayout);
        mWebCard.setOnPageLoadListener(this);

        // Pull-to-refresh is allowed only while mWebCard.isTop() reports true, so dragging down
        // inside a scrolled page scrolls it instead of starting a refresh; the check runs on every
        // scroll change in the tree.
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

        // Must exist before the next two calls add their subscriptions to it.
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

    @Override
    public void onRefresh() {
        loadMainUrl();
    }

    /**
     * Only turns the spinner off when no main URL is stored; cityId is appended only when non-empty.
     */
    private void loadMainUrl() {
        final String mainUrl = UserData.getInstance().getMainUrl();
        if (TextUtils.isEmpty(mainUrl)) {
            mSwipeLayout.setRefreshing(false);
            return;
        }
        double lat = UserData.getInstance().getLastLat();
        double lng = UserData.getInstance().getLastLng();

        // Locale.US forces a dot as decimal separator. With lat 31.2 and lng 121.5 this appends
        // "?latitude=31.200000&longitude=121.500000", and a city id of 42 then adds "&cityId=42".
        String url = mainUrl + String.format(Locale.US, "?latitude=%.6f&longitude=%.6f", lat, lng);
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

    /**
     * Errors and completion are ignored. A successful result with non-null urls is stored in
     * UserData, which affects the next loadMainUrl but does not reload the current page.
     */
    private void getSysConfig() {

        Subscriber s = new Subscriber<IchebaoHttpResult<Void>>() {


            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(IchebaoHttpResult<Void> httpResult) {
                if (httpResult != null && httpResult.isSuccess()) {
                    if (httpResult.urls != null) {
                        UserData.getInstance().storeConfig(httpResult.urls);
                    }
                }
            }
        };
        // Adding the subscriber before the request starts lets onDestroyView cancel it if the view
        // goes away first.
        compositeSubscription.add(s);

        IchebaoServer.getInstance().getConfig(s);
    }

    private void startEventListen() {
        // observeOn moves delivery to the main thread, which loadMainUrl needs because it touches
        // the swipe layout and web view. Every event except a CustomAppEvent of type
        // EVENT_CITY_CHANGE is ignored.
        Subscription s = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        if (event instanceof CustomAppEvent) {
                            if (((CustomAppEvent) event).type == CustomAppEvent.EVENT_TYPE.EVENT_CITY_CHANGE) {
                                // Unlike a pull, this reload does not turn the spinner on first.
                                loadMainUrl();
                            }
                        }
                    }
                });
        compositeSubscription.add(s);
    }

    @Override
    public void onReceiveTitle(String url, String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the web view is resumed; the page is not reloaded here.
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
