/*
 * Runs phone-number-plus-SMS-code login and, on success, opens MainActivity. onCreate may skip the
 * screen entirely: it does so for a duplicate launcher start, or when UserData already holds a
 * cookie. Otherwise it binds views and starts getting a location, after location permissions are
 * granted on Android M and above. The two text-change handlers and the countdown timer together
 * decide when the send and login controls are enabled. Both network calls deliver their results to
 * Subscribers registered with subscription(). On success, the server result is stored in UserData.
 */
package com.cysarex.ichebao.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.amap.api.location.AMapLocation;
import com.dt.pandora.toolkit.ToastUtil;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.map.MyLocationService;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.utils.DrawableUtil;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class LoginActivity extends BaseActivity {
    /**
     * Each flag is set separately as requestEach reports that permission; location starts only
     * once both are true.
     */
    private boolean isCoarseLocationGranted;
    private boolean isFineLocationGranted;

    @BindView(R.id.et_login_code)
    EditText mLoginCodeView;
    @BindView(R.id.et_login_mobile)
    EditText mLoginMobileView;
    @BindView(R.id.bar_title)
    TextView mTitle;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.bar_left)
    TextView mBarLeft;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.tv_login_send)
    TextView mSendCodeView;

    /**
     * Non-null only while the 60-second resend countdown is running; onFinish and onDestroy clear
     * it.
     */
    CountDownTimer mCodeTimer;
    /**
     * Set by initLocation; stays null if permissions are denied or no fix has arrived yet.
     */
    AMapLocation mLastLocation;
    String mMobile;

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    @OnClick(R.id.tv_login_send)
    void onSendCode() {
        String mobile = mLoginMobileView.getText().toString();
        // The mobile field is checked again here because the send view's clickable state only
        // reflects it as of the last text change.
        if (!isMobile(mobile)) {
            ToastUtil.getInstance().showShortToast(R.string.mobile_format_error);
            return;
        }

        getLoginCode(mobile);
    }

    @OnClick(R.id.btn_login)
    void onLogin() {
        mMobile = mLoginMobileView.getText().toString();
        if (!isMobile(mMobile)) {
            ToastUtil.getInstance().showShortToast(R.string.mobile_format_error);
            return;
        }
        String code = mLoginCodeView.getText().toString();
        // The code must be exactly 6 characters; "12345" and "1234567" are both rejected here.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtil.getInstance().showShortToast(R.string.validated_code_error);
            return;
        }
        // Without a location fix, the login still goes ahead and sends 0, 0 as latitude and
        // longitude.
        if (mLastLocation != null) {
            login(mMobile, code, mLastLocation.getLatitude(), mLastLocation.getLongitude());
        } else {
            login(mMobile, code, 0, 0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is relaunched from the launcher while a task already exists, this second
        // instance closes so the existing task is shown instead.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // A stored cookie counts as being logged in, so the layout is never inflated in that case.
        if (UserData.getInstance().hasCookie()) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        mToolbar.setBackgroundColor(Color.WHITE);
        Drawable drawable = DrawableUtil.getDrawableHintColorInt(this, R.mipmap.ic_arrow_left, Color.BLACK);
        mBarLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setText(getString(R.string.login_title));
        // Both controls start disabled; the setText below fires onMobileTextChanged, which can
        // enable them.
        setLoginButton(false);
        setSendButton(false);
        // Runtime permission prompts exist only from M onward; older versions grant at install, so
        // location can start directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            initLocation();
        }

        // Prefills the last used phone number from UserData.
        mLoginMobileView.setText(UserData.getInstance().getUserPhone());
    }

    private void checkLocationPermission() {
        // requestEach emits one Permission per name, so call runs once for coarse and once for
        // fine. initLocation runs only when the second emission finds both flags true.
        new RxPermissions(this).requestEach(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (TextUtils.equals(permission.name, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            isCoarseLocationGranted = permission.granted;
                        }
                        if (TextUtils.equals(permission.name, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            isFineLocationGranted = permission.granted;
                        }
                        if (isCoarseLocationGranted && isFineLocationGranted) {
                            initLocation();
                        }
                    }
                });
    }

    private void initLocation() {
        // getOnceLocation is subscribed for a single fix, which is cached here and also saved to
        // UserData for later use.
        Subscription subscription = MyLocationService.getInstance().getOnceLocation().subscribe(new Action1<AMapLocation>() {
            @Override
            public void call(AMapLocation mapLocation) {
                mLastLocation = mapLocation;
                UserData.getInstance().updateLastLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            }
        });
        // Registered with the activity's subscription container like the network subscribers.
        subscription().add(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
            mCodeTimer = null;
        }
    }

    @OnTextChanged(R.id.et_login_mobile)
    void onMobileTextChanged(CharSequence s, int start, int before, int count) {
        boolean isMobile = isMobile(mLoginMobileView.getText().toString());
        // Login is enabled only when both fields are valid; the same rule is repeated in
        // onCodeTextChanged so that editing either field re-evaluates it.
        if (mLoginCodeView.getText().length() == 6 && isMobile) {
            setLoginButton(true);
        } else {
            setLoginButton(false);
        }

        // While a countdown runs, the timer owns the send control, so typing must not re-enable
        // it.
        if (mCodeTimer == null) {
            setSendButton(isMobile);
        }
    }

    @OnTextChanged(R.id.et_login_code)
    void onCodeTextChanged(CharSequence s, int start, int before, int count) {
        boolean isMobile = isMobile(mLoginMobileView.getText().toString());
        if (mLoginCodeView.getText().length() == 6 && isMobile) {
            setLoginButton(true);
        } else {
            setLoginButton(false);
        }
    }

    private boolean isMobile(String mobile) {
        // Only length and prefix are checked: "13800000000" passes, while "23800000000" and
        // "1380000000" (10 chars) fail.
        return !TextUtils.isEmpty(mobile) && mobile.length() == 11 && mobile.startsWith("1");
    }

    private void setLoginButton(boolean enable) {
        // Skips rebuilding the background when the state is unchanged, which happens on most
        // keystrokes.
        if (mBtnLogin.isEnabled() == enable) {
            return;
        }
        mBtnLogin.setEnabled(enable);
        if (enable) {
            Drawable drawable = DrawableUtil.getDrawableHintColor(this, R.drawable.blue_btn, R.color.colorPrimary);
            mBtnLogin.setBackgroundDrawable(drawable);
        } else {
            Drawable drawable = DrawableUtil.getDrawableHintColorInt(this, R.drawable.blue_btn, Color.LTGRAY);
            mBtnLogin.setBackgroundDrawable(drawable);
        }
    }

    private void setSendButton(boolean enable) {
        if (enable) {
            mSendCodeView.setTextColor(0xFF333333);
        } else {
            mSendCodeView.setTextColor(0xFFAAAAAA);
        }
        // Clickable controls whether onSendCode can fire; the colour only mirrors it.
        mSendCodeView.setClickable(enable);
    }

    private void getLoginCode(String mobile) {
        Subscriber<IchebaoHttpResult<Void>> subscriber = new Subscriber<IchebaoHttpResult<Void>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.getInstance().showShortToast("验证码发送失败");
            }

            @Override
            public void onNext(IchebaoHttpResult<Void> voidIchebaoHttpResult) {
                if ((voidIchebaoHttpResult != null) && voidIchebaoHttpResult.isSuccess()) {
                    ToastUtil.getInstance().showShortToast("验证码发送成功");
                    // A running countdown is replaced rather than stacked, so only one timer ever
                    // updates the label.
                    if (mCodeTimer != null) {
                        mCodeTimer.cancel();
                    }
                    // Runs for 60000 ms and ticks every 1000 ms. For example, a tick with 59400 ms
                    // left shows 59400 / 1000 = 59 seconds in the label.
                    mCodeTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            setSendButton(false);
                            mSendCodeView.setText("获取验证码" + (millisUntilFinished / 1000) + "S");
                        }

                        @Override
                        public void onFinish() {
                            // Clearing the timer first lets onMobileTextChanged manage the send
                            // control again.
                            mCodeTimer = null;
                            mSendCodeView.setText("获取验证码");
                            setSendButton(true);
                        }
                    };
                    setSendButton(false);
                    mCodeTimer.start();
                } else {
                    ToastUtil.getInstance().showShortToast("验证码发送失败");
                }
            }
        };
        // The subscriber is registered before the request starts so it is tracked for the whole
        // call.
        subscription().add(subscriber);
        IchebaoServer.getInstance().getLoginCode(subscriber, mobile);
    }

    private void login(String mobile, String code, double lat, double lng) {
        Subscriber<IchebaoHttpResult<Void>> subscriber = new Subscriber<IchebaoHttpResult<Void>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.getInstance().showShortToast("登录失败");
            }

            @Override
            public void onNext(IchebaoHttpResult<Void> result) {
                if ((result != null) && result.isSuccess()) {
                    // The number the user typed is written into the result before it is stored, so
                    // UserData keeps it; onCreate later prefills it.
                    result.mobilePhone = mobile;
                    UserData.getInstance().setUserData(result);
                    // The vehicle list returned with the login is synced to local storage before
                    // MainActivity opens.
                    UserData.getInstance().syncLocalVehicle(result.userVehicleList);

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // A server-supplied errMsg is shown when present; otherwise a fixed failure
                    // message is used.
                    ToastUtil.getInstance().showShortToast((result == null || TextUtils.isEmpty(result.errMsg)) ? "登录失败" : result.errMsg);
                }
            }
        };
        subscription().add(subscriber);
        IchebaoServer.getInstance().login(subscriber, mobile, code, lat, lng);
    }
}
