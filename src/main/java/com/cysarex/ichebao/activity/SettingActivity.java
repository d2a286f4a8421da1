/*
 * Shows the account settings screen: the default vehicle's plate, the rescue-service activation
 * status, the app version with an update check, and logout. The plate and status are read in
 * onCreate, and a bus listener keeps the plate current. The bus listener raises isRefresh, and
 * onResume uses it to re-query the activation status. Returning from the rescue screen also
 * re-queries the status. Every network subscriber is added to subscription() from BaseActivity.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dt.pandora.toolkit.Version;
import com.cysarex.ichebao.BuildConfig;
import com.cysarex.ichebao.IchebaoApplication;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.model.AppVersion;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.rx.IchebaoEventFilter;
import com.cysarex.ichebao.service.ecall.CommonTransformer;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.service.kyx.VersionServer;
import com.cysarex.ichebao.utils.DownloadManager;
import com.cysarex.ichebao.utils.UIFormatUtil;
import com.cysarex.ichebao.view.ecall.LoadingDialog;
import com.cysarex.ichebao.view.ecall.UserFormBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class SettingActivity extends BaseActivity {

    /**
     * Request code for the rescue-info screen; onActivityResult checks it before re-querying
     * activation status.
     */
    public static final int REQUEST_HEALTH_LINK_CODE = 16;

    /**
     * Set by vehicle/device bus events and cleared in onPause, so only an event that arrives
     * between pause and resume makes onResume re-query the status.
     */
    boolean isRefresh = false;

    @BindView(R.id.plate)
    TextView plateView;
    @BindView(R.id.bar_title)
    TextView barTitle;
    @BindView(R.id.rescue_state)
    TextView rescueState;
    @BindView(R.id.version)
    TextView version;

    @OnClick(R.id.bar_back)
    void onBack() {
        finish();
    }

    /**
     * With no default vehicle this opens the add-vehicle screen; otherwise it opens the profile
     * and passes the vehicle under the "vehicle" key.
     */
    @OnClick(R.id.vehicle_detail)
    void onVehicle() {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        Intent i = null;
        if (vehicle == null) {
            i = new Intent(this, VehicleAddActivity.class);
            startActivity(i);
        } else {
            i = new Intent(this, VehicleProfile.class);
            i.putExtra("vehicle", vehicle);
            startActivity(i);
        }
    }

    /**
     * Started for a result so that a RESULT_OK return re-runs getHealthlinkUser and the status
     * text reflects any change.
     */
    @OnClick(R.id.rescue_rl)
    void onRescue() {
        Intent i = new Intent(this, HealthlinkUserInfoActivity.class);
        i.putExtra("result", true);
        startActivityForResult(i, REQUEST_HEALTH_LINK_CODE);
    }

    /**
     * Nothing happens until the user confirms. On confirm it clears the stored user, broadcasts
     * EVENT_LOGOUT so other subscribers can react, and only then opens the login screen.
     */
    @OnClick(R.id.settings_logout)
    void onLogout() {
        new MaterialDialog.Builder(this)
                .content("确定要退出当前帐号？").negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UserData.getInstance().clearUserData();
                        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_LOGOUT, null));
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                    }
                }).show();
    }

    /**
     * Asks VersionServer for the latest release. A null response or an error both show the
     * check-failed tip.
     */
    @OnClick(R.id.version_detail)
    void checkVersion() {
        Subscriber versionSubscriber = new Subscriber<AppVersion>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showTip(getString(R.string.version_check_failed));
            }

            @Override
            public void onNext(final AppVersion appVersion) {
                if (appVersion != null) {
                    // A positive result from Version.compareVersion is treated as the server
                    // version being newer than the installed one; zero or negative shows the
                    // already-latest tip.
                    if (Version.compareVersion(appVersion.version, Version.getAppVersion(getApplicationContext())) > 0) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(SettingActivity.this)
                                .title(R.string.found_new_version)
                                .content(appVersion.desc)
                                .negativeText(R.string.version_left)
                                .positiveText(R.string.version_right)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        ((IchebaoApplication) getApplication()).setDownloadUrl(appVersion.path);
                                        DownloadManager.getInstance().downloadApk(appVersion.path, appVersion.version);
                                    }
                                });
                        builder.show();
                    } else {
                        showTip(getString(R.string.version_latest));
                    }
                } else {
                    showTip(getString(R.string.version_check_failed));
                }
            }
        };
        // Added to the activity's subscriptions before the request starts, so it is held there for
        // the whole call.
        subscription().add(versionSubscriber);

        VersionServer.getInstance().checkLatestVersion(versionSubscriber);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Views must be bound here, before setDefaultPlate and getHealthlinkUser write to them.
        ButterKnife.bind(this);

        barTitle.setText(R.string.action_settings);
        version.setText(Version.getAppVersion(this));
        // The dev flavor overwrites the plain version text with a "dev." prefix.
        if ("dev".equals(BuildConfig.FLAVOR)) {
            version.setText("dev." + Version.getAppVersion(this));
        }

        setDefaultPlate();
        getHealthlinkUser();

        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            getHealthlinkUser();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRefresh = false;
    }

    /**
     * Listens for five vehicle and device events: add, delete and update vehicle, and device
     * active and deactive. Each event refreshes the plate right away and marks the rescue status
     * as stale.
     */
    private void registerListener() {
        List<CustomAppEvent.EVENT_TYPE> eventTypeList = new ArrayList<>();
        eventTypeList.add(CustomAppEvent.EVENT_TYPE.EVENT_ADD_VEHICLE);
        eventTypeList.add(CustomAppEvent.EVENT_TYPE.EVENT_DELETE_VEHICLE);
        eventTypeList.add(CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE);
        eventTypeList.add(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_ACTIVE);
        eventTypeList.add(CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_DEACTIVE);
        subscription().add(
                RxBus.getDefault().toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(new IchebaoEventFilter(eventTypeList))
                        .subscribe(new Action1<CustomAppEvent>() {
                            @Override
                            public void call(CustomAppEvent customAppEvent) {
                                setDefaultPlate();
                                isRefresh = true;
                            }
                        })
        );
    }

    /**
     * Clears the plate text when there is no default vehicle, so a deleted vehicle doesn't leave
     * its old plate on screen.
     */
    private void setDefaultPlate() {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();
        if (vehicle == null) {
            plateView.setText("");
        } else {
            plateView.setText(UIFormatUtil.getPlate(vehicle.getPlateNum()));
        }
    }

    private void getHealthlinkUser() {
        Vehicle vehicle = UserData.getInstance().getDefaultVehicle();

        // The query needs a vehicle, its Kyx id and a bound device. If any is missing, it returns
        // before showing the loading dialog and leaves the status text unchanged.
        if (vehicle == null || vehicle.getKyxVehicleId() == null || vehicle.getDevice() == null) {
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();

        Subscriber<KyxHttpResult<UserFormBean>> subscriber = new Subscriber<KyxHttpResult<UserFormBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Only an HTTP 404 is shown as not activated. Other errors leave the previous text
                // in place.
                if (e instanceof HttpException && ((HttpException) e).code() == 404) {
                    rescueState.setText("未激活");
                }
            }

            @Override
            public void onNext(KyxHttpResult<UserFormBean> kyxHttpResult) {
                // A null body or null data counts as not activated. Any data counts as activated.
                if (kyxHttpResult == null || kyxHttpResult.data == null) {
                    rescueState.setText("未激活");
                } else {
                    rescueState.setText("已激活");
                }
            }
        };
        subscription().add(subscriber);

        EcallServer.getApiStore().getHealthlinkUser(vehicle.getKyxVehicleId())
                .compose(new CommonTransformer<KyxHttpResult<UserFormBean>>())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dialog.dismiss();
                    }
                })
                .subscribe(subscriber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_HEALTH_LINK_CODE) {
            getHealthlinkUser();
        }
    }
}
