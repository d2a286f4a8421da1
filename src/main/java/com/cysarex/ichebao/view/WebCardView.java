/*
 * Hosts a WebView inside a given parent and ties it to the app: load state, timeouts and errors,
 * in-app links, file choosing, image saving, and payments started by page script. Script calls
 * through the Icb and KyxPay bridges come back here as listener methods. Payment requests are
 * re-sent on RxBus and handled in onEvent on the main thread, which calls the server, launches
 * WeChat or Alipay, and answers the page by loading javascript built by JsBuilder. The
 * WebViewClient turns aichebao:, ichebao:, tel: and geo: links into activities or intents, and
 * opens other links in a new WebviewActivity. The owner must forward onResume and
 * onActivityResult, and call close when done.
 */
package com.cysarex.ichebao.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.GeolocationPermissions;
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
import android.widget.Toast;
import android.support.v7.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.dt.pandora.toolkit.ToastUtil;
import com.dt.pandora.toolkit.Toolkit;
import com.dt.pandora.toolkit.Version;
import com.google.gson.Gson;
import com.cysarex.ichebao.IchebaoApplication;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activation.FillDetailActivity;
import com.cysarex.ichebao.activity.RescueAct;
import com.cysarex.ichebao.activity.HealthlinkUserInfoActivity;
import com.cysarex.ichebao.activity.InsuranceWebActivity;
import com.cysarex.ichebao.activity.LocationAct;
import com.cysarex.ichebao.activity.TripAct;
import com.cysarex.ichebao.activity.TripDetail;
import com.cysarex.ichebao.activity.VehicleAddActivity;
import com.cysarex.ichebao.activity.VehicleProfile;
import com.cysarex.ichebao.activity.WebviewActivity;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.js.IcbJsBridge;
import com.cysarex.ichebao.js.JsBuilder;
import com.cysarex.ichebao.js.JsFuncKey;
import com.cysarex.ichebao.js.KyxPayBridge;
import com.cysarex.ichebao.model.IchePayRequest;
import com.cysarex.ichebao.model.IchePayResp;
import com.cysarex.ichebao.model.Trip;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.pay.AliPayResult;
import com.cysarex.ichebao.pay.PayRecordManager;
import com.cysarex.ichebao.pay.PayResultCode;
import com.cysarex.ichebao.service.iche.DownloadApi;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.utils.ImgUtils;
import com.cysarex.ichebao.utils.MapUtil;
import com.cysarex.ichebao.utils.RxUtil;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Hashtable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements both bridge listener interfaces, so the bridge objects created in initWebView call
 * straight back into this instance from page script.
 */
public class WebCardView implements IcbJsBridge.BridgeEventListener, KyxPayBridge.PayEventListener {
    /**
     * Set to null by close, which also drops mView; a second close then skips the detach step.
     */
    ViewGroup mParent;
    View mView;
    @BindView(R.id.web_view)
    WebView mWebView;
    @BindView(R.id.loading_progress_bar)
    LoadingProgressBar loadingProgressBar;
    @BindView(R.id.tv_error)
    TextView errorTv;
    Context mContext;
    /**
     * Only stored and read back through getRefreshEnabled; pages change it through the bridge's
     * setRefreshEnabled.
     */
    boolean mRefreshEnabled;
    /**
     * Set by setErrorView and cleared by reload and loadUrl; while it is set, onPageFinished
     * leaves the error view up instead of showing the web view again.
     */
    boolean loadFailed;
    /**
     * Set when a link opens an activity that may change vehicle or rescue data, so onResume
     * reloads the page once on return.
     */
    boolean mReloadPageOnResume;
    /**
     * Per payment kind, holds the page's callback names in the order success, failed, submit, as
     * stored by registerWxPayReq and registerAliPayReq; a new registration replaces the old one.
     */
    Hashtable<JsFuncKey, String[]> mCallbackTable;
    /**
     * Raw JSON of this page's latest WeChat request. Bus events are acted on only when their
     * content equals it, so several WebCardView instances ignore each other's payments.
     */
    String mWxPayReq;
    String mAliPayReq;
    /**
     * Created lazily on the first matching WeChat pay request.
     */
    IWXAPI wxApi = null;
    PayTask mAliPayTask;
    CompositeSubscription mSubscriptionList;
    OnPageLoadListener mListener;
    /**
     * Load timeout for the current page; null when none is running.
     */
    CountDownTimer countDownTimer;

    //30秒后显示重新加载
    private static final int TIME_EXPIRED = 30000;

    /**
     * Reloads once after returning from an activity opened by a vehicle-create, vehicle-modify or
     * ecall-activate link, then clears the flag so later resumes don't reload.
     */
    public void onResume() {

        if(mReloadPageOnResume) {
            mReloadPageOnResume = false;
            reload();
        }

    }

    /**
     * The error text takes the page's place, so tapping it stops any half-done load and starts
     * again.
     */
    @OnClick(R.id.tv_error)
    void clickError() {
        mWebView.stopLoading();
        reload();
    }

    /**
     * Runs when the load timer ends: stops loading and shows the timeout text. Because
     * setErrorView sets loadFailed, a later onPageFinished keeps the error shown.
     */
    private void timeout() {
        mWebView.stopLoading();
        setErrorView("请求超时，请点击屏幕重试");
        stopTimer();
    }

    /**
     * Cancelling before dropping the reference keeps a pending onFinish from calling timeout on a
     * page that has already finished or been closed.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Optional observer set through setOnPageLoadListener; every call comes from a WebView
     * callback, and onLoadError only from main-frame errors reported by the newer onReceivedError.
     */
    public interface OnPageLoadListener {
        void onLoadError(String url);
        void onLoadFinished(String url, String title);
        void onReceiveTitle(String url, String title);
    }

    /**
     * Order matters: ButterKnife must bind mView before initWebView touches mWebView, and
     * mSubscriptionList must exist before startEventListener adds to it.
     */
    public WebCardView(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
        mRefreshEnabled = false;
        mReloadPageOnResume = false;

        mCallbackTable = new Hashtable<JsFuncKey, String[]>();
        // Inflated without a root, so the layout root's own layout attributes are ignored and
        // mParent supplies default layout params in addView.
        mView = LayoutInflater.from(context).inflate(R.layout.web_view, null);
        ButterKnife.bind(this, mView);
        initWebView(context);
        mParent.addView(mView);

        mSubscriptionList = new CompositeSubscription();
        startEventListener();
        setWebViewSize();
    }

    /**
     * After the first layout pass, pins the view's layout height to the height it was given, then
     * removes the listener so this runs only once. The returned height is read at call time,
     * before the listener has run, and the constructor ignores it.
     */
    private int setWebViewSize() {
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                layoutParams.height = mView.getHeight();
                mView.setLayoutParams(layoutParams);
                // removeOnGlobalLayoutListener exists from API 16; older releases only have the
                // removeGlobalOnLayoutListener spelling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        return mView.getMeasuredHeight();
    }

    /**
     * Clears loadFailed first so the coming onPageFinished may show the web view again after an
     * error.
     */
    public void reload() {
        loadFailed = false;
        mWebView.reload();
    }

    /**
     * True when the page is scrolled to its very top.
     */
    public boolean isTop() {
        return mWebView.getScrollY() == 0;
    }

    /**
     * Asks the user whether a page's origin may have the location; the answer is not kept for
     * later sessions.
     */
    public static void askGeolocation(Context context, final String origin, final GeolocationPermissions.Callback callback) {
        new AlertDialog.Builder(context)
                .setMessage(origin + " 请求获取您的位置信息，是否允许？")
                .setCancelable(false)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                }).show();
    }

    /**
     * Stops the timer first so it cannot fire on a destroyed view. Afterwards mView is null and
     * the WebView is destroyed, so this object must not be used again. Unsubscribing the composite
     * ends the bus listener and any pay request still in flight.
     */
    public void close() {
        stopTimer();
        if(mParent != null) {
            mParent.removeView(mView);
            mView = null;
            mParent = null;
        }
        mWebView.destroy();
        RxUtil.unsubscribe(mSubscriptionList);
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void onPause() {

    }

    /**
     * Null or empty URLs are ignored and leave loadFailed untouched.
     */
    public void loadUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return;
        }

        loadFailed = false;
        mWebView.loadUrl(url);
    }

    /**
     * Listens to the app-wide RxBus until close. Events are observed on the main thread, so
     * onEvent can touch the WebView directly; only CustomAppEvent objects are passed on.
     */
    private void startEventListener() {
        Subscription s = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        if(obj instanceof CustomAppEvent) {
                            onEvent((CustomAppEvent)obj);
                        }
                    }
                });

        mSubscriptionList.add(s);
    }

    /**
     * Drives both payment flows. A REQ event starts a payment only when its content equals this
     * page's stored request. A SUBMIT event passes the order id to the page's submit callback at
     * index 2. A RESULT event whose record.req equals the stored request runs the page's success
     * or failure callback.
     */
    private void onEvent(CustomAppEvent event) {
        switch (event.type) {
            case EVENT_WX_PAY_REQ:
                String req = (String)event.content;
                // Equality with mWxPayReq shows the event came from this page's registerWxPayReq,
                // since every instance sees every bus event.
                if(req != null && req.equals(mWxPayReq)) {
                    if(wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(mContext, null);
                        wxApi.registerApp("YOUR_WX_APP_ID");
                    }

                    // Without an installed WeChat app that supports the API, the payment never
                    // starts and the page gets no callback, only the toast.
                    if(!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
                        Toast.makeText(mContext, R.string.wx_unsupported, Toast.LENGTH_SHORT).show();
                    }
                    else
                        getWxPayInfo(req);
                }
                break;
            case EVENT_WX_PAY_RESULT:
                PayRecordManager.PayRecord record = (PayRecordManager.PayRecord)event.content;
                if(record == null) {
                    break;
                }

                // Result records carry the request string they were made for, so only the page
                // that asked gets the answer.
                if(mWxPayReq != null && mWxPayReq.equals(record.req)) {
                    String[] cbs = mCallbackTable.get(JsFuncKey.WX_PAY);
                    if(cbs == null) {
                        break;
                    }

                    // WeChat results go through a single script built from the order number, the
                    // result code and both the success and failed callback names.
                    String js = JsBuilder.getPayResult(new JsBuilder.PayResult(record.orderNo, record.resultCode),  cbs[0], cbs[1]);

                    mWebView.loadUrl(js);
                }
                break;
            case EVENT_WX_PAY_SUBMIT:
                String orderId = (String)event.content;
                String[] cbs = mCallbackTable.get(JsFuncKey.WX_PAY);

                if(!TextUtils.isEmpty(orderId) && cbs != null) {
                    String js = JsBuilder.getPaySubmit(orderId, cbs[2]);
                    mWebView.loadUrl(js);
                }

                break;
            case EVENT_ALI_PAY_REQ:
                String aliReq = (String)event.content;
                if(mAliPayReq != null && mAliPayReq.equals(aliReq)) {
                    // Precondition: mContext must be an Activity for this cast, because PayTask is
                    // built from one.
                    if(mAliPayTask == null) {
                        mAliPayTask = new PayTask((Activity)mContext);
                    }
                    getAliPayInfo(aliReq);
                }
                break;
            case EVENT_ALI_PAY_RESULT:
                record = (PayRecordManager.PayRecord)event.content;
                if(record == null) {
                    break;
                }

                if(mAliPayReq != null && mAliPayReq.equals(record.req)) {
                    cbs = mCallbackTable.get(JsFuncKey.ALI_PAY);
                    if(cbs == null) {
                        break;
                    }

                    String js = null;
                    // Alipay success calls the first callback with the order id; any other code
                    // calls the second with resultMsg.
                    if(record.resultCode ==  PayResultCode.C_OK) {
                        js = JsBuilder.onPaySuccess(cbs[0], record.orderId);
                    }
                    else {
                        js = JsBuilder.onPayFailed(cbs[1], record.resultMsg);
                    }

                    mWebView.loadUrl(js);
                }
                break;
            case EVENT_ALI_PAY_SUBMIT:
                // Same as the WeChat submit case, but reads the Alipay callbacks.
                orderId = (String)event.content;
                cbs = mCallbackTable.get(JsFuncKey.ALI_PAY);

                if(!TextUtils.isEmpty(orderId) && cbs != null) {
                    String js = JsBuilder.getPaySubmit(orderId, cbs[2]);
                    mWebView.loadUrl(js);
                }

                break;
        }
    }

    /**
     * Sends the page's request to the server and turns every outcome into an EVENT_ALI_PAY_RESULT
     * on the bus, which onEvent then reports to the page. reqStr is parsed for action and paras,
     * and is also kept verbatim in each record so the result can be matched against mAliPayReq.
     */
    private void getAliPayInfo(final String reqStr) {
        final IchePayRequest payRequest = new Gson().fromJson(reqStr, IchePayRequest.class);

        Subscriber<IchePayResp> subscriber = new Subscriber<IchePayResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Network or server failure gives a failed record with the error text as its
                // message.
                PayRecordManager.PayRecord r = new PayRecordManager.PayRecord(payRequest.paras, reqStr);
                r.resultCode = PayResultCode.C_FAILED;
                r.resultMsg = ErrorUtil.getErrorMsg(e);

                RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_ALI_PAY_RESULT, r));
            }

            @Override
            public void onNext(final IchePayResp resp) {
                // A non-empty alipay order string means real payment is needed. The submit event
                // goes out first, so the page learns the order id before the payment screen opens.
                if(resp != null && !TextUtils.isEmpty(resp.alipay)) {

                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_ALI_PAY_SUBMIT, resp.orderId));
                    // PayTask.pay blocks until the user finishes, so it runs on its own thread.
                    // The result is sent on the bus, and this class observes the bus on the main
                    // thread.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            String result = mAliPayTask.pay(resp.alipay, true);
                            // AliPayResult splits the raw result into a code and a memo, which
                            // become the record's resultCode and message.
                            AliPayResult payResult = new AliPayResult(result);
                            PayRecordManager.PayRecord r = new PayRecordManager.PayRecord(payRequest.paras, reqStr);
                            r.resultCode = payResult.getResultCode();
                            r.orderId = resp.orderId;
                            r.resultMsg = payResult.getMemo();

                            RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_ALI_PAY_RESULT, r));
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                }
                else {
                    // No order string but isZeroPay means nothing to pay, so success is reported
                    // straight away with the order id.
                    if(resp != null && resp.isZeroPay) {
                        PayRecordManager.PayRecord r = new PayRecordManager.PayRecord(payRequest.paras, reqStr);
                        r.resultCode = PayResultCode.C_OK;
                        r.orderId = resp.orderId;

                        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_ALI_PAY_RESULT, r));
                    }
                    else {
                        // Any other reply is a failure carrying the server's errMsg.
                        PayRecordManager.PayRecord r = new PayRecordManager.PayRecord(payRequest.paras, reqStr);
                        r.resultCode = PayResultCode.C_FAILED;
                        r.orderId = resp.orderId;
                        r.resultMsg = resp.errMsg;

                        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_ALI_PAY_RESULT, r));
                    }
                }
            }
        };

        // Added to the composite so close cancels a request still in flight.
        mSubscriptionList.add(subscriber);

        // paras goes unchanged as a form-urlencoded body, with action passed alongside it to the
        // service call.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), payRequest.paras);
        // Network work runs on the io scheduler, and the subscriber's callbacks run on the main
        // thread.
        IchebaoServer.getInstance()
                .getService()
                .aliPayRequest(payRequest.action, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * WeChat counterpart of getAliPayInfo. It sends a result event only on failure or for a
     * zero-amount order. A successful hand-off to WeChat sends none here; the page then waits for
     * an EVENT_WX_PAY_RESULT whose record matches mWxPayReq.
     */
    private void getWxPayInfo(final String reqStr) {
        final IchePayRequest payRequest = new Gson().fromJson(reqStr, IchePayRequest.class);

        Subscriber<IchePayResp> subscriber = new Subscriber<IchePayResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failure records from this path carry no message, unlike the Alipay ones.
                PayRecordManager.PayRecord r = new PayRecordManager.PayRecord(payRequest.paras, reqStr);
                r.resultCode = PayResultCode.C_FAILED;

                RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_WX_PAY_RESULT, r));
            }

            @Override
            public void onNext(IchePayResp resp) {
                if(resp != null && resp.info != null) {
                    PayReq request = new PayReq();

                    // The partner id from the server is overwritten with a fixed value before it
                    // is copied into the request.
                    resp.info.parterId = "YOUR_WX_PARTNER_ID";
                    request.appId = resp.info.appId;
                    request.partnerId = resp.info.parterId;
                    // The server's orderId is used as the prepay id.
                    request.prepayId= resp.orderId;
                    request.packageValue = resp.info.packageValue;
                    request.nonceStr = resp.info.nonceStr;
                    request.timeStamp = resp.info.timeStamp;
                    request.sign = resp.info.paySign;

                    // The pending payment is recorded with PayRecordManager before the hand-off,
                    // and the submit event tells the page the order id.
                    PayRecordManager.getInstance().addRecord(new PayRecordManager.PayRecord(payRequest.paras, reqStr));
                    RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_WX_PAY_SUBMIT, resp.orderId));
                    // Re-registers wxApi under the app id the server returned before sending the
                    // request.
                    wxApi.registerApp(resp.info.appId);
                    // sendReq returning false means WeChat never got the request, so failure is
                    // reported at once.
                    if(!wxApi.sendReq(request)) {
                        PayRecordManager.PayRecord r = new PayRecordManager.PayRecord(payRequest.paras, reqStr);
                        r.resultCode = PayResultCode.C_FAILED;
                        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_WX_PAY_RESULT, r));
                    }
                }
                else {
                    // A zero-amount order reports success without opening WeChat, and its record
                    // has no order id.
                    if(resp != null && resp.isZeroPay) {
                        PayRecordManager.PayRecord r = new PayRecordManager.PayRecord(payRequest.paras, reqStr);
                        r.resultCode = PayResultCode.C_OK;
                        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_WX_PAY_RESULT, r));
                    }
                    else {
                        PayRecordManager.PayRecord r = new PayRecordManager.PayRecord(payRequest.paras, reqStr);
                        r.resultCode = PayResultCode.C_FAILED;
                        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_WX_PAY_RESULT, r));
                    }
                }
            }
        };

        // Tracked like the Alipay subscriber, so close cancels it.
        mSubscriptionList.add(subscriber);

        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), payRequest.paras);
        IchebaoServer.getInstance()
                .getService()
                .wxPayRequest(payRequest.action, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Called from page script through the bridge; the value is only stored here.
     */
    @Override
    public void setRefreshEnabled(boolean b) {
        mRefreshEnabled = b;
    }

    /**
     * Keeps the local vehicle list in step after the page deletes a vehicle.
     */
    @Override
    public void onVehicleDeleted(String vehicleId) {
        UserData.getInstance().removeLocalVehicle(vehicleId);
    }

    @Override
    public void onDefaultVehicleChanged(String vehicleId) {
        UserData.getInstance().setDefaultVehicle(vehicleId);
    }

    /**
     * Stores the request and the callback names as success, failed, submit, the index order
     * onEvent reads. Then it goes through the bus instead of paying directly, so the work reaches
     * onEvent on the main thread.
     */
    @Override
    public void registerWxPayReq(String req, String submitCB, String successCB, String failedCB) {
        mWxPayReq = req;

        mCallbackTable.put(JsFuncKey.WX_PAY, new String[]{successCB, failedCB, submitCB});
        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_WX_PAY_REQ, req));
    }

    /**
     * A second call before the first finishes replaces both the request and its callbacks, so the
     * earlier payment's result no longer matches and is dropped.
     */
    @Override
    public void registerAliPayReq(String req, String submitCB, String successCB, String failedCB) {
        mAliPayReq = req;
        mCallbackTable.put(JsFuncKey.ALI_PAY, new String[]{successCB, failedCB, submitCB});
        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_ALI_PAY_REQ, req));
    }

    public boolean getRefreshEnabled() {
        return mRefreshEnabled;
    }

    public void setOnPageLoadListener(OnPageLoadListener l) {
        mListener = l;
    }

    private void setErrorView() {
        setErrorView(null);
    }

    /**
     * Hides the page and the progress bar and shows the tappable error text, using the default
     * retry text when msg is null. Setting loadFailed stops onPageFinished from undoing this.
     */
    private void setErrorView(final String msg) {
        loadFailed = true;
        loadingProgressBar.setVisibility(View.GONE);
        errorTv.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        errorTv.setText(msg == null ? "加载错误，请点击屏幕重试" : msg);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context) {
        WebSettings ws = mWebView.getSettings();
        // Script is needed for the bridges added below. DOM storage and geolocation let pages use
        // those web APIs, with location still gated by askGeolocation.
        ws.setJavaScriptEnabled(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setAllowFileAccess(true);
        String version = Version.getAppVersion(context);
        // Appends " Ichebao/" plus the app version to the default user agent, so servers and pages
        // can tell requests come from this app.
        ws.setUserAgentString(ws.getUserAgentString() + " Ichebao/" + version);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, https pages may not load http sub-resources.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        IcbJsBridge icbBridge = new IcbJsBridge(context, this);
        // Page script sees these as window.Icb and window.KyxPay; both call back into this object
        // through its listener interfaces.
        mWebView.addJavascriptInterface(icbBridge, "Icb");

        KyxPayBridge kyxBridge = new KyxPayBridge(context, this);
        mWebView.addJavascriptInterface(kyxBridge, "KyxPay");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger.d("onReceivedTitle " + title);
                // Exact, case-sensitive match on the title; listeners still receive the title
                // afterwards.
                if (TextUtils.equals("User ReLogin", title)) {
                    //登录过期统一处理
                    IchebaoApplication.getInstance().logout();
                }

                if(mListener != null) {
                    mListener.onReceiveTitle(view.getUrl(), title);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Shows a dialog whose buttons answer the callback.
                askGeolocation(mContext, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // Hidden callback used by older WebView versions
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // Keeps the single-Uri callback; onActivityResult answers it when the chooser
                // returns.
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            // Hidden callback used by older WebView versions
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Returning true tells WebView the chooser is handled here, so this callback must
                // be answered later in onActivityResult.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        mWebView.setWebViewClient(mWvc);


        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only for debuggable builds.
            if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        //WebView cache
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Checked once at setup: when offline, cached pages are used even if stale, and the mode
        // is not revisited when the network returns.
        if (!Toolkit.isNetworkAvailable(context)) {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Pending chooser callbacks: uploadMessage for the older single-Uri hook, uploadMessageAboveL
     * for onShowFileChooser. Each is answered once and then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code that ties the chooser's result back to onActivityResult.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * Opens a system picker for any image type. With a non-Activity context nothing opens, and the
     * pending callback stays unanswered.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(Intent.createChooser(i, "图片选择"), FILE_CHOOSER_RESULT_CODE);
        }
    }

    /**
     * Must be forwarded by the hosting activity. A cancelled pick or a missing intent gives a null
     * result, which is still delivered so the pending callback is released.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == this.uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null when cancelled, which tells WebView nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Multiple picks arrive as ClipData, one Uri per item; two chosen images give a
            // two-element array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // When a data string is present, it replaces the array with that one Uri.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Handles loading, errors and navigation for mWebView. shouldOverrideUrlLoading returns true
     * on every path, so a link loads in this view only where that method calls loadUrl itself.
     */
    WebViewClient mWvc = new WebViewClient() {

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page on any certificate error, and the error view is shown.
            handler.cancel();
            setErrorView();
        }

        // Newer error callback; only main-frame failures show the error view and notify mListener.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A missing image or script leaves the page itself on show.
            if(!request.isForMainFrame()) {
                return;
            }
            setErrorView();
            if(mListener != null) {
                mListener.onLoadError(view.getUrl());
            }
        }

        // Older, pre-Marshmallow error callback; it shows the error view but does not notify
        // mListener.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            setErrorView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Logger.d("shouldOverrideUrlLoading url " + url);

            Log.i("url-------", url);

            if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(uri);
                // The dialer is started only if some activity can handle the intent; the link is
                // consumed either way.
                if (intent.resolveActivityInfo(mContext.getPackageManager(), intent.getFlags()) != null) {
                    mContext.startActivity(intent);// 调起通话
                }
                return true;
            } else if(!TextUtils.isEmpty(url) && url.startsWith("geo:")) {
                try {
                    // Decoded first so MapUtil sees a plain geo: string; if decoding fails, the
                    // raw URL is kept.
                    url =  URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // MapUtil gets the first try; a generic ACTION_VIEW is tried only when it returns
                // false.
                if(MapUtil.startMap(mContext, url)) {
                    return true;
                }

                Uri uri = Uri.parse(url);
                Intent map = new Intent(Intent.ACTION_VIEW);
                map.setData(uri);
                if (map.resolveActivityInfo(mContext.getPackageManager(), map.getFlags()) != null) {
                    mContext.startActivity(map);
                }
                return true;
            } else if ("aichebao://buy?insurances".equalsIgnoreCase(url)) {
                //购买保险
                Intent intent = new Intent(mContext.getApplicationContext(), InsuranceWebActivity.class);
                mContext.startActivity(intent);
                return true;
            } else if("aichebao://vehicle/create".equalsIgnoreCase(url)) {
                //创建车
                mReloadPageOnResume = true;
                Intent intent = new Intent(mContext.getApplicationContext(), VehicleAddActivity.class);
                mContext.startActivity(intent);
                return true;
            } else if(url.startsWith("aichebao://vehicle/modify/")) {
                //修改车
                mReloadPageOnResume = true;
                Intent intent = new Intent(mContext.getApplicationContext(), VehicleProfile.class);
                intent.putExtra("vid", url.substring(26));//aichebao://vehicle/modify/xx
                mContext.startActivity(intent);
                return true;
            } else if (url.startsWith("aichebao://ecall/activate")) {
                //激活紧急救援
                mReloadPageOnResume = true;
                Intent intent = new Intent(mContext.getApplicationContext(), HealthlinkUserInfoActivity.class);
                mContext.startActivity(intent);
                return true;
            } else if ("aichebao://scan/buy".equalsIgnoreCase(url)) {
                // Only posts the event to the bus; nothing is opened here.
                RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_PURCHASE_SCAN, null));
                return true;
            } else if(url != null && url.startsWith("aichebao://vehicle/map")) {
                String[] params = url.split("\\?");
                String signleParam = params[1].split("&")[1];
                String[] kv = signleParam.split("=");
                if(kv.length > 1 && !TextUtils.isEmpty(kv[1])) {
                    getTripById(kv[1]);
                    return true;
                }

                return true;
            } else if(url != null && url.startsWith("aichebao://device/activate?")) {
                // A null Vehicle, from a parse failure, just consumes the link without opening
                // FillDetailActivity.
                Vehicle vehicle = joinData(url);
                if(null == vehicle) {
                    return true;
                }
                FillDetailActivity.start(mContext,vehicle);
                return true;
            } else {
                // Clears this view's back history, then loads the URL in place.
                WebView.HitTestResult hit = view.getHitTestResult();
                if (hit != null && hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE
                        && !url.startsWith("aichebao://") && !url.startsWith("ichebao://")) {
                    view.clearHistory();
                    view.loadUrl(url);
                    return true;
                }
            }

            // Opens the trip list with the current time as its date extra.
            if ("aichebao://vehicle/routes".equalsIgnoreCase(url)) {//历史轨迹
                    Date d = new Date(System.currentTimeMillis());
                    Intent i = new Intent(mContext.getApplicationContext(), TripAct.class);
                    i.putExtra("date", d);
                    mContext.startActivity(i);
                    return true;
            } else if("aichebao://vehicle/sos".equalsIgnoreCase(url)) {
                //sos
                Intent sos = new Intent(mContext.getApplicationContext(), RescueAct.class);
                mContext.startActivity(sos);
                return true;
            } else if("aichebao://vehicle/position".equalsIgnoreCase(url)) {//车位置
                 Intent intent = new Intent(mContext.getApplicationContext(), LocationAct.class);
                 mContext.startActivity(intent);
                 return true;
            } else if (url.startsWith("ichebao://images/save")) {
                Uri uri = Uri.parse(url);
                String imageUrl = uri.getQueryParameter("url");
                checkWritePermission(imageUrl);
                return true;
            }

            // Fallback: any other link, including unknown aichebao: and ichebao: links, opens in a
            // new WebviewActivity with the URL as its extra.
            Intent web_Intent = new Intent(mContext, WebviewActivity.class);
            web_Intent.putExtra("url", url);
            mContext.startActivity(web_Intent);

            return true;
        }

        // Copies the plate, VIN, engine number, vehicle ids, model id and model name query values
        // into a new Vehicle; a missing parameter leaves that field null. Returns null only if
        // parsing throws.
        private Vehicle joinData(String url) {
            Vehicle vehicle = new Vehicle();
            try {
                Uri uri = Uri.parse(url);
                vehicle.setPlateNum(uri.getQueryParameter("plate"));
                vehicle.setVin(uri.getQueryParameter("vin"));
                vehicle.setEngine_num(uri.getQueryParameter("engineNo"));
                vehicle.setVehicle_id(uri.getQueryParameter("vehicleId"));
                vehicle.setKyxVehicleId(uri.getQueryParameter("kyxVehicleId"));
                vehicle.setModel_id(uri.getQueryParameter("modelId"));
                vehicle.setModelName(uri.getQueryParameter("modelName"));

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return vehicle;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The web view itself is not made visible here; that waits for onPageFinished.
            loadingProgressBar.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.GONE);
            stopTimer();
            // The interval equals the total, so onTick does nothing and onFinish fires once after
            // TIME_EXPIRED. That happens unless onPageFinished, close or the next page start
            // cancels it first.
            countDownTimer = new CountDownTimer(TIME_EXPIRED, TIME_EXPIRED) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    timeout();
                }
            }.start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            stopTimer();
            // After a failure the error view stays up until reload or loadUrl clears loadFailed.
            if (!loadFailed) {
                loadingProgressBar.setVisibility(View.GONE);
                errorTv.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

            // The listener hears of every finished load, failed or not.
            if(mListener != null) {
                mListener.onLoadFinished(url, view.getTitle());
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    };

    /**
     * Fetches one trip and opens TripDetail with it. The activity starts from the application
     * context, which needs FLAG_ACTIVITY_NEW_TASK. Errors only show a toast with the message.
     */
    private void getTripById(String tripId){
        Subscriber subscriber = new Subscriber<IchebaoHttpResult<Trip>>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e!=null){
                    ToastUtil.getInstance().showShortToast(e.getMessage());
                }

            }

            @Override
            public void onNext(IchebaoHttpResult<Trip> trip) {
                Intent i = new Intent(IchebaoApplication.getInstance(), TripDetail.class);
                i.putExtra("trip", trip.data);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IchebaoApplication.getInstance().startActivity(i);
            }
        };

        IchebaoServer.getInstance().getTripsInfoByTripId(subscriber, tripId);
    }

    /**
     * @param view 要截图的view
     */
    private boolean captureWebview(WebView view) {
        // RGB_565 uses two bytes per pixel and drops alpha. The bitmap is recycled as soon as
        // saveImageToGallery returns.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        boolean success = ImgUtils.saveImageToGallery(mContext, bitmap);
        bitmap.recycle();
        return success;
    }

    /**
     * Needs an Activity for RxPermissions; from any other context the save is skipped without
     * notice. requestEach emits one Permission per requested name, and the download starts only
     * when storage write is granted.
     */
    private void checkWritePermission(final String url) {
        if (!(mContext instanceof Activity)) {
            return;
        }

        RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Permission>() {
            @Override
            public void call(Permission permission) {
                    if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission.name)) {
                        if (permission.granted) {
                            downloadImageFile(url);
                        } else {
                            ToastUtil.getInstance().showShortToast("没有相册访问权限");
                        }
                    }

            }
        });
    }

    /**
     * Downloads on the io scheduler and streams the body to a timestamped .jpg in an "ichebao"
     * folder on external storage. Then, on the main thread, it asks the media scanner to index the
     * file and shows a toast. A failure in the download or the write ends in onError with a toast.
     */
    public void downloadImageFile(String url) {
        // A fresh Retrofit and OkHttp client are built per call; Retrofit refuses to build without
        // a base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://ichebao.example")
                .client(new OkHttpClient.Builder().build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        DownloadApi downloadApi = retrofit.create(DownloadApi.class);
        downloadApi.downloadFile(url)
                .flatMap(new Func1<Response<ResponseBody>, Observable<File>>() {
                    @Override
                    public Observable<File> call(final Response<ResponseBody> responseBodyResponse) {
                        return Observable.create(new Observable.OnSubscribe<File>() {
                            @Override
                            public void call(Subscriber<? super File> subscriber) {
                                try {
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ichebao";
                                    File file = new File(path);
                                    if (!file.exists()) {
                                        // Creates the folder on first use.
                                        file.mkdir();
                                    }
                                    // Named by the current time in milliseconds, so saves a
                                    // millisecond or more apart get distinct names.
                                    String name = System.currentTimeMillis() + ".jpg";
                                    File image = new File(file, name);
                                    BufferedSink sink = Okio.buffer(Okio.sink(image));
                                    try {
                                        sink.writeAll(responseBodyResponse.body().source());
                                    } finally {
                                        sink.close();
                                        responseBodyResponse.body().close();
                                    }
                                    subscriber.onNext(image);
                                    subscriber.onCompleted();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.getInstance().showShortToast(ErrorUtil.getErrorMsg(e));
                    }

                    @Override
                    public void onNext(File file) {
                        Uri uri = Uri.fromFile(file);
                        // The media scan broadcast makes the new file show up in gallery apps.
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        ToastUtil.getInstance().showShortToast("保存成功");
                    }
                });
    }

}
