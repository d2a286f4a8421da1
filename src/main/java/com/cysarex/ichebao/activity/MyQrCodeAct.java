/*
 * Shows the user's QR code page in a WebCardView placed inside a SwipeRefreshLayout. onCreate
 * builds the web view, then loads the URL from UserData only when it is non-empty. Pull-to-refresh
 * is enabled only while the page is scrolled to the top and the web view allows refreshing, and
 * each load result stops the refresh spinner. The back button walks the web history before closing
 * the screen, and a purchase-scan app event closes it too.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.view.WebCardView;

public class MyQrCodeAct extends BaseActivity implements WebCardView.OnPageLoadListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.bar_title)
    TextView mTitle;
    @BindView(R.id.web_container)
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Created in onCreate rather than bound, so it is null until then; onDestroy and
     * onActivityResult check for null.
     */
    WebCardView mWebview;


    @OnClick(R.id.bar_left)
    void onBack(){
        // Back steps through the page history first; the screen closes only when there is nothing
        // to go back to.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onAppEvent(CustomAppEvent event) {
        super.onAppEvent(event);
        // Any other event type leaves the screen open.
        if(event.type == CustomAppEvent.EVENT_TYPE.EVENT_PURCHASE_SCAN)
            finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // Starts disabled; the scroll listener below turns it on only at the top of the page, so a
        // downward swipe inside a scrolled page is not taken as a refresh.
        mSwipeLayout.setEnabled(false);
        mWebview = new WebCardView(this, mSwipeLayout);
        mWebview.setOnPageLoadListener(this);
        mTitle.setText(R.string.my_qr_code);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Re-checked on every scroll change, e.g. scrolling back to the top with refresh
                // allowed re-enables the swipe.
                if (mWebview.isTop() && mWebview.getRefreshEnabled())
                    mSwipeLayout.setEnabled(true);
                else {
                    mSwipeLayout.setEnabled(false);
                }

            }
        });


        String url = UserData.getInstance().getMyQrcodeUrl();
        // TextUtils.isEmpty is true for null and "", so with no URL the page stays blank.
        if(!TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebview != null)
            mWebview.close();
    }

    @Override
    public void onLoadFinished(String url, String title) {
        // Both finish and error stop the spinner, so a failed reload does not leave it running.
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
    public void onRefresh() {
        mWebview.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the web view, e.g. for a file chooser it opened.
        if(mWebview != null)
            mWebview.onActivityResult(requestCode, resultCode, data);
    }
}
