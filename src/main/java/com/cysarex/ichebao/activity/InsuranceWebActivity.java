/*
 * Fetches an insurance purchase entry for the stored mobile number and default vehicle, loads its
 * URL in a WebView, and hands payment links on that page to external apps. After each page
 * finishes, a script hooks window.onhashchange to the KyxJsi bridge, so hash changes reach
 * MyJsListener on the UI thread. On a hash containing "quote" the page body text is captured into
 * insuranceChoice. On one containing "paySuccess" that text is posted with entry.requestId through
 * InsuranceServer. The upload needs both a stored entry and a captured choice, so it happens only
 * after the fetch, a quote page and then a pay-result page.
 */
package com.cysarex.ichebao.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dt.pandora.toolkit.Version;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.InsuranceEntry;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.insurance.InsuranceServer;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.StringUtil;
import com.cysarex.ichebao.view.WebCardView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Closing through the bar button or the system back key always goes through a confirmation dialog
 * rather than finishing at once.
 */
public class InsuranceWebActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.bar_title)
    TextView mTitle;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.bar_left)
    TextView mBarLeft;
    @BindView(R.id.web_container)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.pay_webview)
    WebView mWebView;
    /**
     * Set in getEntry only when the response carries a non-empty URL; while it stays null,
     * updateInsuranceChoice uploads nothing.
     */
    private InsuranceEntry entry;
    /**
     * Raw result of evaluateJavascript on a quote page, which is the body text as a JSON-encoded
     * string. It is replaced on every visit to a quote hash.
     */
    private String insuranceChoice;

    /**
     * The negative button carries the confirm label and is the one that closes the activity. The
     * positive button carries the cancel label and has no callback, so it leaves the activity
     * open.
     */
    @OnClick(R.id.bar_left)
    void onBack() {
        new MaterialDialog.Builder(this)
                .content(R.string.quit_insurance_tip)
                .negativeText(R.string.confirm)
                .positiveText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never leaves directly and never steps back through
        // WebView history; it always shows the confirmation.
        onBack();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_webview);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        mTitle.setText("车险购买");
        mBarLeft.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_close, 0, 0, 0);

        // Turns off the pull gesture, so scrolling the page up does not trigger onRefresh.
        mSwipeLayout.setEnabled(false);

        initWebView(this);

        // Runs after the WebView is configured, because onNext loads the fetched URL into it.
        getEntry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's native resources once the activity is torn down.
        mWebView.destroy();
    }

    /**
     * Sets up JavaScript, storage, geolocation, the user agent, the JS bridge and both clients. It
     * must run before any loadUrl so that the first page gets these settings.
     */
    private void initWebView(Context context) {
        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        String version = Version.getAppVersion(context);
        // Appends a token made of "Ichebao/" and the app version to the stock user agent string.
        settings.setUserAgentString(settings.getUserAgentString() + " Ichebao/" + version);

        // Exposes MyJsListener to page scripts under the global name KyxJsi; only its
        // @JavascriptInterface method can be called.
        mWebView.addJavascriptInterface(new MyJsListener(), "KyxJsi");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Skips empty titles and titles that StringUtil.isUrl treats as URLs, so the bar
                // keeps its previous title.
                if (!TextUtils.isEmpty(title) && !StringUtil.isUrl(title)) {
                    mTitle.setText(title);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Passes the origin and callback to WebCardView.askGeolocation and then also runs
                // the default handler.
                WebCardView.askGeolocation(InsuranceWebActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // mWvc is set by a field initializer, so it already exists when onCreate reaches this
        // line.
        mWebView.setWebViewClient(mWvc);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //chrome dev tools
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = getApplicationInfo();
            // Remote debugging is switched on only for builds whose application flags mark them
            // debuggable, and only from KitKat on, where the API exists.
            if (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        //cache
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Payment schemes are sent to external apps; every other URL is loaded again inside this
     * WebView.
     */
    WebViewClient mWvc = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, and nothing is shown to the user.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL starting with alipay, including the alipays: scheme, goes to the system as an
            // ACTION_VIEW intent. If no app can take it, startActivity throws and the dialog
            // offers to open a download page in a browser.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(InsuranceWebActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }
                // Every branch returns true, which tells the WebView not to load the URL itself.
                return true;
            }
            if (url.contains("weixin://")) {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (Exception ex) {
                    new AlertDialog.Builder(InsuranceWebActivity.this)
                            .setMessage("未检测到微信客户端，请安装后重试。")
                            .setPositiveButton("知道了", null)
                            .show();
                }
                return true;
            }
            // the WeChat H5 pay check page is loaded with an explicit Referer header
            if (url.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                Map<String, String> extraHeaders = new HashMap<>();
                // Only this check page gets the fixed Referer; every other URL loads with no extra
                // headers.
                extraHeaders.put("Referer", "https://www.zhongan.com");
                view.loadUrl(url, extraHeaders);
            } else {
                view.loadUrl(url);
            }
            return true;//true 自己处理
        }

        @Override
        @TargetApi(19)
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        @TargetApi(19)
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The hook is installed again after every page, because a new document drops the old
            // window handler. It reports document.location.hash, for example "#/quote", to
            // KyxJsi.onUrlHashChange.
            webView.loadUrl("javascript:" +
                    "window.onhashchange = function() { KyxJsi.onUrlHashChange(document.location.hash); };");
            // Uses the same empty and URL filter as onReceivedTitle.
            String title = webView.getTitle();
            if (!TextUtils.isEmpty(title) && !StringUtil.isUrl(title)) {
                mTitle.setText(title);
            }
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }
    };

    @Override
    public void onRefresh() {
        mWebView.reload();
    }

    /**
     * Runs the request on an IO thread and delivers the result on the main thread, where the
     * WebView must be used.
     */
    private void getEntry() {
        Subscriber<InsuranceEntry> subscriber = new Subscriber<InsuranceEntry>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showTip(e.toString());
            }

            @Override
            public void onNext(InsuranceEntry entry) {
                // There are three outcomes. A URL is loaded and the entry kept. Otherwise a server
                // errMsg is shown. Otherwise, when the entry is null or has neither field, a
                // generic link-error tip is shown.
                if (entry != null && !TextUtils.isEmpty(entry.url)) {
                    mWebView.loadUrl(entry.url);
                    InsuranceWebActivity.this.entry = entry;
                } else if (entry != null && !TextUtils.isEmpty(entry.errMsg)) {
                    showTip(entry.errMsg);
                } else {
                    showTip("购买保单链接错误");
                }
            }
        };
        subscription().add(subscriber);

        String userMobile = UserData.getInstance().getMobile();
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        // With no default vehicle the plate is sent as an empty string, not null. The first
        // argument is always empty.
        String vehicleNum = vehicle != null ? vehicle.getPlate_num() : "";
        IchebaoServer.getInstance().getService()
                .getInsuranceEntry("", userMobile, vehicleNum)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Page JavaScript calls this on a WebView background thread, which is why the work is posted
     * to the UI thread before mWebView is used.
     */
    private class MyJsListener {
        @JavascriptInterface
        public void onUrlHashChange(final String hash) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Below KitKat, evaluateJavascript is not available, so hash changes are
                    // ignored and nothing is captured or uploaded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The quote test runs first, so a hash containing both "quote" and
                        // "paySuccess" counts as a quote page.
                        if (isInsuranceChoicePage(hash)) {
                            mWebView.evaluateJavascript(
                                    "(function() { return (document.getElementsByTagName('body')[0].innerText); })();",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            // Overwrites any earlier capture, so the last quote
                                            // page seen before payment is the one uploaded.
                                            insuranceChoice = value;
                                        }
                                    });
                        } else if (isPayResultPage(hash)) {
                            updateInsuranceChoice();
                        }
                    }

                }
            });
        }
    }

    /**
     * Null-tolerant substring match; for example "#/paySuccess?id=1" matches.
     */
    private boolean isPayResultPage(String hash) {
        return hash != null && hash.contains("paySuccess");
    }

    /**
     * Null-tolerant substring match on "quote", checked before the pay-result test.
     */
    private boolean isInsuranceChoicePage(String hash) {
        return hash != null && hash.contains("quote");
    }

    /**
     * Does nothing unless both an entry and a captured choice exist. The text is sent as a
     * text/plain body keyed by entry.requestId; the reply is ignored and errors are only printed.
     */
    private void updateInsuranceChoice() {
        if (entry != null && insuranceChoice != null) {
            Subscriber subscriber = new Subscriber<KyxHttpResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(KyxHttpResult result) {
                }
            };
            subscription().add(subscriber);
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), insuranceChoice);
            InsuranceServer.getInstance()
                    .updateInsuranceDetail(subscriber, entry.requestId, body);
        }
    }
}
