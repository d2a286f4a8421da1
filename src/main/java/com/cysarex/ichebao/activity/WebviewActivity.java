/*
 * Opens a web page in a WebCardView built over a SwipeRefreshLayout with pull-to-refresh turned
 * off, and forwards lifecycle calls, back presses and activity results to it. The bar title comes
 * from the "title" value read in initData. When that value is empty, titles reported through
 * onReceiveTitle fill the bar instead. mWebview is created in onCreate, and onResume calls it
 * without a null check.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.utils.StringUtil;
import com.cysarex.ichebao.view.WebCardView;

/**
 * Shows the page of the "url" extra in a WebCardView. The bar shows the "title" extra, or the
 * page's own title when none is given.
 */
public class WebviewActivity extends BaseActivity implements WebCardView.OnPageLoadListener {
    TextView mTitle;
    WebCardView mWebview;
    private String mFixedTitle;

    @Override
    protected void initData(Bundle bundle) {
        // A missing key gives null; onCreate shows that as empty text, and page titles are then
        // allowed through.
        mFixedTitle = bundle.getString("title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mTitle = (TextView) findViewById(R.id.bar_title);
        findViewById(R.id.bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SwipeRefreshLayout container = (SwipeRefreshLayout) findViewById(R.id.web_container);
        // With the layout disabled, the pull gesture does nothing and the layout only contains the
        // web view.
        container.setEnabled(false);
        mWebview = new WebCardView(this, container);
        mWebview.setOnPageLoadListener(this);
        mTitle.setText(mFixedTitle == null ? "" : mFixedTitle);

        String url = getIntent().getStringExtra("url");
        // An empty or missing url leaves the view blank, because nothing else in this class loads
        // a page.
        if (!TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen from the first page.
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            finish();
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
        // The null check lets onDestroy run even when mWebview was never assigned.
        if (mWebview != null) {
            mWebview.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page's file chooser answers through here.
        if (mWebview != null) {
            mWebview.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoadError(String url) {
    }

    @Override
    public void onLoadFinished(String url, String title) {
    }

    @Override
    public void onReceiveTitle(String url, String title) {
        // Titles that are only the page address are left out.
        if (TextUtils.isEmpty(mFixedTitle)) {
            // E.g. with no fixed title, a page titled "Help" shows "Help", while a title that
            // StringUtil.isUrl accepts leaves the bar empty.
            mTitle.setText(title == null || StringUtil.isUrl(title) ? "" : title);
        }
    }
}
