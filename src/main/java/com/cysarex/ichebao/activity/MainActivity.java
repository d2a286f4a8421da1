/*
 * Hosts the app's four tab pages in a pager that cannot be swiped, and keeps the toolbar's left
 * city text, title and right icon in step with the chosen tab. Camera and QR-scan taps go through
 * MainActivityPermissionsDispatcher before the scanner opens. On creation it warns when GPS is
 * off, checks for a newer app version, and tags crash reports with the city and default vehicle.
 * After one location fix it asks the server which city those coordinates are in, and offers a
 * switch if that differs from the stored one. City changes from the picker or that offer are saved
 * to UserData and broadcast as EVENT_CITY_CHANGE on RxBus. selectedTab is the state shared by tab
 * clicks, the right bar button and the title refresh on vehicle events.
 */
package com.cysarex.ichebao.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.dt.pandora.toolkit.Version;
import com.google.gson.Gson;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.MyFragmentPagerAdapter;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.fragment.GreenGoFragment;
import com.cysarex.ichebao.fragment.InsurancePage;
import com.cysarex.ichebao.fragment.MainPage;
import com.cysarex.ichebao.fragment.MyProfilePage;
import com.cysarex.ichebao.map.MyLocationService;
import com.cysarex.ichebao.model.AppVersion;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.model.Vehicle;
import com.cysarex.ichebao.rx.IchebaoTransformer;
import com.cysarex.ichebao.service.iche.IcheCookieManager;
import com.cysarex.ichebao.service.iche.IcheResultFunc;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.kyx.VersionServer;
import com.cysarex.ichebao.utils.DialogUtils;
import com.cysarex.ichebao.utils.DownloadManager;
import com.cysarex.ichebao.utils.PermissionUtil;
import com.cysarex.ichebao.utils.UIFormatUtil;
import com.cysarex.ichebao.view.CustomViewPager;
import com.cysarex.ichebao.view.city.City;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

@RuntimePermissions
public class MainActivity extends BaseActivity {

	/**
	 * Passed to startActivityForResult for the city picker; onActivityResult acts only on this
	 * code paired with RESULT_OK.
	 */
	private static final int REQUEST_CITY_CODE = 1; //城市选择

	/**
	 * Passed to startActivityForResult when showCamera opens the scanner.
	 */
	private static final int REQUEST_QR_CODE = 10; //二维码扫描

	@BindView(R.id.view_pager)
	CustomViewPager viewPager;

	@BindView(R.id.bar_left)
	TextView barLeftText;

	@BindView(R.id.bar_title)
	TextView barTitle;

	@BindView(R.id.bar_right)
	TextView barRightText;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.circle_shadow)
	View circleShadow;

	/**
	 * Built once in initDialog, which must run before checkGprs shows it.
	 */
	private Dialog mGprsDialog;

	@BindView(R.id.tab)
	RadioGroup tabGroup;

	@BindView(R.id.tab_main)
	RadioButton tabMain;

	/**
	 * Id of the last tab other than the camera tab. It starts as tab_main, so the right bar button
	 * opens the QR code page even before the delayed first tab click.
	 */
	private int selectedTab = R.id.tab_main;

	@OnClick(R.id.bar_left)
	void onLeftButton() {
		Intent intent = new Intent(this, CitySelectorActivity.class);
		startActivityForResult(intent, REQUEST_CITY_CODE);
	}

	/**
	 * The action depends on selectedTab: settings on the my tab, the user's QR code on the main
	 * tab, and nothing on the others.
	 */
	@OnClick(R.id.bar_right)
	void onRightButton() {
		if (selectedTab == R.id.tab_my) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		} else if (selectedTab == R.id.tab_main) {
			Intent i = new Intent(this, MyQrCodeAct.class);
			startActivity(i);
		}
	}

	/**
	 * Vehicle and device changes can change the default plate, so the title is rebuilt, but only
	 * on the main and trip tabs, the two that show the plate. When there is no plate they fall
	 * back to different strings: plate_num on main, car_guard on trip.
	 */
	@Override
	protected void onAppEvent(CustomAppEvent event) {
		super.onAppEvent(event);
		if (CustomAppEvent.EVENT_TYPE.EVENT_PURCHASE_SCAN == event.type) {
			//需要扫码
			onCameraScan();
		} else if  (CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE == event.type ||
                CustomAppEvent.EVENT_TYPE.EVENT_ADD_VEHICLE == event.type ||
                CustomAppEvent.EVENT_TYPE.EVENT_DELETE_VEHICLE == event.type ||
                CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_ACTIVE == event.type ||
                CustomAppEvent.EVENT_TYPE.EVENT_DEVICE_DEACTIVE == event.type) {

			if (selectedTab == R.id.tab_main) {
				String plateNum = UserData.getInstance().getPlateNum();
				if (!TextUtils.isEmpty(plateNum)) {
					barTitle.setText(UIFormatUtil.getPlate(plateNum));
				} else {
					barTitle.setText(R.string.plate_num);
				}
			} else if (selectedTab == R.id.tab_trip) {
				String plateNum = UserData.getInstance().getPlateNum();
				if (!TextUtils.isEmpty(plateNum)) {
					barTitle.setText(UIFormatUtil.getPlate(plateNum));
				} else {
					barTitle.setText(R.string.car_guard);
				}
			}
		}
	}

	/**
	 * Order matters here: views are bound before use, and initDialog runs before checkGprs because
	 * the GPS dialog must exist before it can be shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);
		initDialog();
		checkGprs();

		checkVersion(); //检测是否有新的app版本

		UserData data = UserData.getInstance();
		if (data != null) {
			// The city id is joined with an empty string, so a null id is stored as the text
			// "null".
			CrashReport.putUserData(this, "cid", data.getCityId() + "");
			Vehicle vehicle = data.getDefaultVehicle();
			if (vehicle != null) {
				// The default vehicle goes into the crash report as a Gson JSON string.
				CrashReport.putUserData(this, "vid", new Gson().toJson(vehicle));
			}
		}

		initTitleBar();
		initPages();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			circleShadow.setBackgroundResource(R.drawable.shape_qrcode_shadow);
		} else {
			circleShadow.setBackgroundResource(R.mipmap.ic_circle_shadow);
		}

		// Selects the main tab after 500 ms by calling the click handler directly, which fills in
		// the city, plate title and QR icon.
		toolbar.postDelayed(new Runnable() {
			@Override
			public void run() {
				onTabClick(tabMain);
			}
		}, 500);

		// first() keeps only the first fix, so the city lookup runs at most once per creation. The
		// subscription is kept in subscription() next to the version check.
		Subscription sub = MyLocationService.getInstance().getOnceLocation().first()
				.subscribe(new Action1<AMapLocation>() {
					@Override
					public void call(AMapLocation aMapLocation) {
						UserData.getInstance().updateLastLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude());

						getCity(aMapLocation.getLatitude(), aMapLocation.getLongitude());
					}
				});

		subscription().add(sub);
	}

	/**
	 * Cancel only closes the dialog; OK closes it and opens the system location settings.
	 */
	private void initDialog() {
		View customView = LayoutInflater.from(this).inflate(R.layout.dialog_gprs,
				null, false);
		mGprsDialog = DialogUtils.getInstance().setCenterDialog(this,
				customView, false);
		mGprsDialog.findViewById(R.id.common_dialog_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mGprsDialog != null) {
							mGprsDialog.dismiss();
						}
					}
				});
		mGprsDialog.findViewById(R.id.common_dialog_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mGprsDialog != null) {
							mGprsDialog.dismiss();
						}
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
	}

	/**
	 * Only the GPS provider is checked, so the dialog still appears when network location is on
	 * but GPS is off.
	 */
	private void checkGprs() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// 判断GPS模块是否开启，如果没有则提示开启
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mGprsDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		IcheCookieManager.sync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// BaseActivity hands the result to the tab pages, whose web pages' file choosers answer
		// through it. Here only the city picker result is handled.
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns its choice as the serializable extra "city". It is saved, shown in
		// the left bar text and broadcast, the same three steps the switch dialog in
		// showCitySwitchTip takes.
		if (requestCode == REQUEST_CITY_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				City city = (City) data.getSerializableExtra("city");
				UserData.getInstance().setCity(city);
				barLeftText.setText(city.getCity());
				RxBus.getDefault().send(new CustomAppEvent(
						CustomAppEvent.EVENT_TYPE.EVENT_CITY_CHANGE,  city));
			}
		}
	}

	private void initTitleBar() {
		setSupportActionBar(toolbar);
		// The built-in title is cleared because the barTitle TextView shows the title.
		getSupportActionBar().setElevation(0);
		getSupportActionBar().setTitle("");
	}

	private void initPages() {
		List<Fragment> pages = new ArrayList<Fragment>();

		MainPage mainPage = new MainPage();
		pages.add(mainPage);

		GreenGoFragment greenGo = new GreenGoFragment();
		pages.add(greenGo);

		InsurancePage insurance = new InsurancePage();
		pages.add(insurance);

		MyProfilePage myProfile = new MyProfilePage();
		pages.add(myProfile);

		MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), this, pages
		);

		viewPager.setAdapter(myFragmentPagerAdapter);
		// With paging off, only onTabClick changes pages. A limit of 3 keeps the current page and
		// the other three alive, so all four pages stay in memory.
		viewPager.setPagingEnabled(false);
		viewPager.setOffscreenPageLimit(3);
	}

	/**
	 * Both bar buttons are hidden first, and each case turns on only what its tab needs. Page
	 * indexes follow the order in initPages: 0 main, 1 green-go (trip tab), 2 insurance, 3
	 * profile. The camera tab changes no page; it puts back the visibility read before the hiding.
	 */
	@OnClick({R.id.tab_main, R.id.tab_trip, R.id.tab_camera, R.id.tab_insurance, R.id.tab_my})
	void onTabClick(RadioButton tab) {
		int leftVis = barLeftText.getVisibility();
		int rightVis = barRightText.getVisibility();
		barLeftText.setVisibility(View.GONE);
		barRightText.setVisibility(View.GONE);

		switch (tab.getId()) {
			case R.id.tab_main:
				viewPager.setCurrentItem(0, false);
				barLeftText.setVisibility(View.VISIBLE);
				barRightText.setVisibility(View.VISIBLE);
				barRightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap
								.ic_nav_my_qrcode,
						0);
				{
					String cityName = UserData.getInstance().getCityName();
					if (!TextUtils.isEmpty(cityName)) {
						barLeftText.setText(cityName);
					} else {
						barLeftText.setText(R.string.city);
					}
					String plateNum = UserData.getInstance().getPlateNum();
					if (!TextUtils.isEmpty(plateNum)) {
						barTitle.setText(UIFormatUtil.getPlate(plateNum));
					} else {
						barTitle.setText(R.string.plate_num);
					}
				}
				break;
			case R.id.tab_trip:
				viewPager.setCurrentItem(1, false);
				{
					String plateNum = UserData.getInstance().getPlateNum();
					if (!TextUtils.isEmpty(plateNum)) {
						barTitle.setText(UIFormatUtil.getPlate(plateNum));
					} else {
						barTitle.setText(R.string.car_guard);
					}
				}
				break;
			case R.id.tab_camera:
				// Opens the scanner through the permission check instead of switching pages.
				MainActivityPermissionsDispatcher.showCameraWithPermissionCheck(this);
				//恢复
				barLeftText.setVisibility(leftVis);
				barRightText.setVisibility(rightVis);
				break;
			case R.id.tab_insurance:
				viewPager.setCurrentItem(2, false);
				barTitle.setText(R.string.car_insurance);
				break;
			case R.id.tab_my:
				viewPager.setCurrentItem(3, false);
				barTitle.setText(R.string.car_my);
				barRightText.setVisibility(View.VISIBLE);
				barRightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap
								.ic_setting,
						0);
				break;
			default:
				break;
		}

		// the camera tab only opens the scanner, so keep the previous tab checked
		if (tab.getId() == R.id.tab_camera) {
			tabGroup.check(selectedTab);
		} else {
			// selectedTab changes only here. For example, main then camera leaves it at tab_main.
			selectedTab = tab.getId();
		}
	}

	@OnClick(R.id.tab_qr_scan)
	void onCameraScan() {
		MainActivityPermissionsDispatcher.showCameraWithPermissionCheck(this);
	}

	/**
	 * Even with the permission granted, the camera may not open. In that case the same settings
	 * dialog as the never-ask-again case is shown.
	 */
	@NeedsPermission(Manifest.permission.CAMERA)
	void showCamera() {
		if (PermissionUtil.isCameraCanUse()) {
			Intent intent = new Intent(this, QrcodeScanActivity.class);
			startActivityForResult(intent, REQUEST_QR_CODE);
		} else {
			showNeverAskForCamera();
		}
	}

	/**
	 * Reject calls request.cancel, which ends in the denied toast; Permit calls request.proceed,
	 * which shows the system permission prompt.
	 */
	@OnShowRationale(Manifest.permission.CAMERA)
	void showRationaleForCamera(final PermissionRequest request) {
		new MaterialDialog.Builder(this)
				.title(R.string.permission_title)
				.content(R.string.permission_content)
				.negativeText(R.string.reject)
				.positiveText(R.string.permit)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull
							DialogAction dialogAction) {
						request.cancel();
					}
				})
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull
							DialogAction dialogAction) {
						request.proceed();
					}
				})
				.build()
				.show();
	}

	@OnPermissionDenied(Manifest.permission.CAMERA)
	void showDeniedForCamera() {
		Toast.makeText(this, R.string.permission_denied_tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Setting opens the app's detail page in system settings; cancel only closes the dialog.
	 */
	@OnNeverAskAgain(Manifest.permission.CAMERA)
	void showNeverAskForCamera() {
		new MaterialDialog.Builder(this)
				.title(R.string.permission_title)
				.content(R.string.permission_content)
				.negativeText(R.string.cancel)
				.positiveText(R.string.setting)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull
							DialogAction dialogAction) {
						PermissionUtil.openAppDetail(getApplicationContext());
					}
				})
				.build()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The dispatcher turns the camera result into showCamera, the toast or the settings
		// dialog.
		MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * 根据坐标获取当前所在的城市对应的 cityId
	 */
	private void getCity(double latitude, double longitude) {
		// Coordinates are formatted with Locale.US and six decimals, so the decimal mark is always
		// '.' whatever the device locale; 31.2304 becomes "31.230400". A failed lookup shows
		// nothing.
		IchebaoServer.getInstance().getService().getCity(String.format(Locale.US, "%.6f", latitude),
				String.format(Locale.US, "%.6f", longitude))
				.map(new IcheResultFunc<Void>())
				.compose(new IchebaoTransformer<IchebaoHttpResult<Void>>())
				.subscribe(new Action1<IchebaoHttpResult<Void>>() {
					@Override
					public void call(IchebaoHttpResult<Void> result) {
						// The switch offer appears only for a successful result that has both a
						// city name and id, and whose id differs from the stored one.
						if (result != null && result.isSuccess() &&
								!TextUtils.isEmpty(result.cityName) &&
								!TextUtils.isEmpty(result.cityId)) {

							String cityId = UserData.getInstance().getCityId();
							if (!result.cityId.equals(cityId)) {
								showCitySwitchTip(result.cityId, result.cityName);
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
					}
				});
	}

	/**
	 * Dismissing does nothing. Switching builds a City from the server's id and name, then shows,
	 * saves and broadcasts it like a picker result.
	 */
	private void showCitySwitchTip(final String cityId, final String cityName) {
		new MaterialDialog.Builder(this)
				.title(R.string.city_change_title)
				.content("发现您当前在" + cityName + "，是否切换城市？")
				.negativeText("取消")
				.positiveText("切换")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull
							DialogAction dialogAction) {
					}
				})
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull
							DialogAction dialogAction) {
						City newCity = new City();
						newCity.setCity(cityName);
						newCity.setCityId(cityId);
						barLeftText.setText(cityName);
						UserData.getInstance().setCity(newCity);
						RxBus.getDefault().send(new CustomAppEvent(
								CustomAppEvent.EVENT_TYPE.EVENT_CITY_CHANGE,  newCity));
					}
				})
				.build()
				.show();
	}

	/**
	 * The subscriber is added to subscription() before the request starts. A compareVersion result
	 * above zero means the server's version is newer. The positive button opens appVersion.path
	 * with ACTION_VIEW. Errors and an absent version show nothing.
	 */
	void checkVersion() {
		Subscriber subscriber = new Subscriber<AppVersion>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(final AppVersion appVersion) {
				if (appVersion != null) {
					int code = Version.compareVersion(appVersion.version, Version.getAppVersion
							(getApplicationContext()));
					if (code > 0) {//有新版本
						new MaterialDialog.Builder(MainActivity.this)
								.title(R.string.found_new_version)
								.content(appVersion.desc)
								.negativeText(R.string.version_left)
								.positiveText(R.string.version_right)
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										Intent webintent = new Intent();
										Uri contentUrl = Uri.parse
												(appVersion.path);
										webintent.setData(contentUrl);
										webintent.setAction(Intent.ACTION_VIEW);
										startActivity(webintent);

										dialog.dismiss();
									}
								})
								.show();
					}
				}
			}
		};

		subscription().add(subscriber);
		VersionServer.getInstance().checkLatestVersion(subscriber);
	}

	/**
	 * Requests storage write access and downloads the APK at appVersion.path only if it is
	 * granted. The name check limits the callback to this one requested permission.
	 */
	public void checkPerssion(final AppVersion appVersion) {

		RxPermissions mRxPermissions = new RxPermissions(this);
		mRxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(new Action1<com.tbruyelle.rxpermissions.Permission>() {
					@Override
					public void call(com.tbruyelle.rxpermissions.Permission permission) {
						if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission.name)) {
							if (permission.granted) {
								DownloadManager.getInstance().downloadApk(appVersion.path,appVersion.version);
							}
						}
					}
				});

	}
}
