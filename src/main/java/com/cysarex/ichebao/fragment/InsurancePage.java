/*
 * Shows the insurance web page in a pull-to-refresh layout, built like the GreenGo page but with
 * the insurance url and no config fetch or event listening. onCreateView turns the spinner on,
 * wraps the layout in a WebCardView, enables refresh only while the page is at its top, and loads
 * a url built from the stored url, last position and city. Refresh reloads the same way, load
 * callbacks stop the spinner, and onBuyInsurance opens InsuranceActivity.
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
import com.cysarex.ichebao.activity.InsuranceActivity;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.view.WebCardView;

import java.util.Locale;

public class InsurancePage extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        WebCardView.OnPageLoadListener {


    SwipeRefreshLayout mSwipeLayout;
    WebCardView mWebCard;

    void onBuyInsurance() {
        startActivity(new Intent(getActivity().getApplicationContext(), InsuranceActivity.class));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSwipeLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.main_page, container, false);
        mSwipeLayout.setOnRefreshListener(this);
        // The spinner stays on until onLoadFinished or onLoadError turns it off.
        mSwipeLayout.setRefreshing(true);

        // Uses the activity as the web card's context.
        mWebCard = new WebCardView(getActivity(), mSwipeLayout);
        mWebCard.setOnPageLoadListener(this);

        mSwipeLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Enables pull-to-refresh only while the page is scrolled to its top.
                if (mWebCard.isTop()) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        });

        loadMainUrl();
        return mSwipeLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closing the web card releases it together with the fragment's view.
        if (mWebCard != null) {
            mWebCard.close();
        }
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

    @Override
    public void onRefresh() {
        loadMainUrl();
    }

    private void loadMainUrl() {
        String url = UserData.getInstance().getInsuranceUrl();
        if (!TextUtils.isEmpty(url)) {
            double lat = UserData.getInstance().getLastLat();
            double lng = UserData.getInstance().getLastLng();
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            // Appends the position with six decimals in Locale.US; for example, lat 1.5 and lng
            // 2.25 give "?latitude=1.500000&longitude=2.250000", and cityId follows only when one
            // is stored.
            builder.append(String.format(Locale.US, "?latitude=%.6f&longitude=%.6f", lat, lng));

            String cityId = UserData.getInstance().getCityId();
            if (!TextUtils.isEmpty(cityId)) {
                builder.append("&cityId=");
                builder.append(cityId);
            }
            mWebCard.loadUrl(builder.toString());
        }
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
