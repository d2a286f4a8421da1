/*
 * One process-wide object keeps the signed-in user's result object and the last phone and vehicle
 * coordinates, and mirrors both into SharedPreferences. loadUserData restores them at start-up.
 * setUserData stores a new user, persists it and sets the WebView token cookie. The vehicle
 * methods change mUserInfo.localVehicleList in place, then rewrite the whole user JSON through
 * persistUser, and some send RxBus events. While no user is held, the vehicle and URL methods do
 * nothing or return null.
 */
package com.cysarex.ichebao.model;

import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dt.pandora.toolkit.PreferenceUtil;
import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.google.gson.Gson;
import com.cysarex.ichebao.event.CustomAppEvent;
import com.cysarex.ichebao.event.RxBus;
import com.cysarex.ichebao.service.iche.IcheCookieManager;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;
import com.cysarex.ichebao.view.city.City;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class UserData {
    private static final String USER_FILE = "user-v2";
    private static final String USER_KEY = "user-key";

    private static final String USER_PHONE = "user-phone";

    /**
     * Coordinates go to their own preference file, apart from the user JSON, so clearUserData
     * leaves them in place.
     */
    private static final String GPS_FILE = "location";
    private static final String GPS_LAT = "lat";
    private static final String GPS_LNG = "lng";

    private static final String V_GPS_LAT = "v-lat";
    private static final String V_GPS_LNG = "v-lng";

    /**
     * In-memory user. Null means none is loaded. It is stored as Gson JSON under USER_KEY.
     */
    private IchebaoHttpResult<Void> mUserInfo;
    /**
     * A value of 0 means unset: loadUserData falls back to 0, and getLastLocation skips any pair
     * with a zero.
     */
    private double mLastLat;
    private double mLastLng;
    private double mVehicleLat;
    private double mVehicleLng;

    /**
     * Sorts by create time string, largest first, with null times last: nullsFirst puts null
     * lowest and reverse then flips the order. The comparison works on strings, so "2" sorts
     * before "10".
     */
    private Ordering<Vehicle> vehicleCreateOrdering = Ordering.natural().nullsFirst().reverse().onResultOf(new Function<Vehicle, String>() {
        @Nullable
        @Override
        public String apply(@Nullable Vehicle vehicle) {
            return vehicle.getCreate_time();
        }
    });

    public void updateLastLocation(double lat, double lng) {
        mLastLat = lat;
        mLastLng = lng;
        // Stored as float, so about seven significant digits are kept. apply() writes in the
        // background and does not report failure.
        PreferenceUtil.getInstance().getSharedPreference(GPS_FILE).edit().putFloat(GPS_LAT, (float) mLastLat).putFloat(GPS_LNG, (float) mLastLng).apply();
    }

    public void updateVehicleLocation(double lat, double lng) {
        mVehicleLat = lat;
        mVehicleLng = lng;
        // Same float storage as the phone position, under the v- keys.
        PreferenceUtil.getInstance().getSharedPreference(GPS_FILE).edit().putFloat(V_GPS_LAT, (float) mVehicleLat).putFloat(V_GPS_LNG, (float) mVehicleLng).apply();
    }

    public double getLastLat() {
        return mLastLat;
    }

    public double getLastLng() {
        return mLastLng;
    }

    /**
     * Prefers the phone position and falls back to the vehicle position. A pair counts only if
     * both values are nonzero, so a point with latitude exactly 0 is treated as missing. Returns
     * null when neither pair is set.
     */
    public Location getLastLocation() {
        Location location = new Location("GPS");
        if (mLastLat != 0 && mLastLng != 0) {
            location.setLatitude(mLastLat);
            location.setLongitude(mLastLng);
        } else if (mVehicleLat != 0 && mVehicleLng != 0) {
            location.setLatitude(mVehicleLat);
            location.setLongitude(mVehicleLng);
        } else {
            return null;
        }
        return location;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, which creates the
     * single instance lazily.
     */
    private static class UserDataHolder {
        private final static UserData INSTANCE = new UserData();
    }

    public static UserData getInstance() {
        return UserDataHolder.INSTANCE;
    }

    private UserData() {
    }

    /**
     * Clears cookies, drops the in-memory user and overwrites the stored JSON with "", so later
     * loads find nothing. The stored phone and coordinates stay.
     */
    public void clearUserData() {
        IcheCookieManager.clear();
        mUserInfo = null;
        PreferenceUtil.getInstance().getSharedPreference(USER_FILE).edit().putString(USER_KEY, "").apply();
    }

    /**
     * Writes the whole user as JSON, plus the phone under its own key, so getUserPhone still works
     * after clearUserData. userInfo must not be null because its mobilePhone is read.
     */
    private void persistUser(IchebaoHttpResult<Void> userInfo) {
        String json = new Gson().toJson(userInfo);
        SharedPreferences preference = PreferenceUtil.getInstance().getSharedPreference(USER_FILE);
        preference.edit().putString(USER_KEY, json).apply();
        preference.edit().putString(USER_PHONE, userInfo.mobilePhone).apply();
    }

    /**
     * The in-memory user is replaced even by null or a user with no token, but only a user with a
     * token is persisted. The assignment must come first because getMainUrl reads mUserInfo. The
     * cookie "token=<token>" is set only when the new user's urls give a main URL, and then it is
     * synced.
     */
    public void setUserData(IchebaoHttpResult<Void> userInfo) {
        this.mUserInfo = userInfo;
        if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
            persistUser(userInfo);

            String mainUrl = getMainUrl();
            if (!TextUtils.isEmpty(mainUrl) && !TextUtils.isEmpty(userInfo.token)) {
                CookieManager.getInstance().setCookie(mainUrl, "token=" + userInfo.token);
                IcheCookieManager.sync();
            }
        }
    }


    /**
     * An empty stored JSON, after clearUserData or on first run, leaves mUserInfo as it is.
     * Missing coordinates load as 0, which getLastLocation treats as unset.
     */
    public void loadUserData() {
        String json = PreferenceUtil.getInstance().getSharedPreference(USER_FILE).getString(USER_KEY, null);
        if (!TextUtils.isEmpty(json)) {
            this.mUserInfo = new Gson().fromJson(json, IchebaoHttpResult.class);
        }
        SharedPreferences preference = PreferenceUtil.getInstance().getSharedPreference(GPS_FILE);
        mLastLat = preference.getFloat(GPS_LAT, 0f);
        mLastLng = preference.getFloat(GPS_LNG, 0f);
        mVehicleLat = preference.getFloat(V_GPS_LAT, 0f);
        mVehicleLng = preference.getFloat(V_GPS_LNG, 0f);
    }

    /**
     * Reads preferences directly, so it does not depend on mUserInfo.
     */
    public String getUserPhone() {
        return PreferenceUtil.getInstance().getSharedPreference(USER_FILE).getString(USER_PHONE, "");
    }

    /**
     * Re-reads the stored JSON and replaces mUserInfo with it, dropping any in-memory changes not
     * yet persisted. Returns null when nothing is stored.
     */
    public List<Vehicle> getLocalVehicleList() {
        String json = PreferenceUtil.getInstance().getSharedPreference(USER_FILE).getString(USER_KEY, null);
        if (!TextUtils.isEmpty(json)) {
            this.mUserInfo = new Gson().fromJson(json, IchebaoHttpResult.class);
            return mUserInfo.localVehicleList;
        }
        return null;
    }

    /**
     * Replaces the list contents with the entries whose isValidChannel is true. A null argument
     * leaves an empty list, which is then persisted.
     */
    public void syncLocalVehicle(List<Vehicle> localVehicleList) {
        if (mUserInfo == null) {
            return;
        }
        if (mUserInfo.localVehicleList == null) {
            mUserInfo.localVehicleList = new ArrayList<>();
        }
        mUserInfo.localVehicleList.clear();
        if (localVehicleList != null) {
            for (Vehicle vehicle : localVehicleList) {
                if (vehicle.isValidChannel()) {
                    mUserInfo.localVehicleList.add(vehicle);
                }
            }
        }
        persistUser(mUserInfo);
    }

    /**
     * Removes every entry with the same id and, if the new vehicle is default, clears the default
     * flag on the others. It then appends the new vehicle at the end. For example, [A, B, A'] plus
     * A gives [B, A].
     */
    public void addLocalVehicle(Vehicle vehicle) {
        if (mUserInfo == null || vehicle == null || !vehicle.isValidChannel()) {
            return;
        }
        if (mUserInfo.localVehicleList == null) {
            mUserInfo.localVehicleList = new ArrayList<>();
        }
        for (int i=0; i<mUserInfo.localVehicleList.size(); i++) {
            Vehicle v = mUserInfo.localVehicleList.get(i);
            if (vehicle.getVehicle_id().equals(v.getVehicle_id())) {
                mUserInfo.localVehicleList.remove(i);
                // After remove, the next element shifts into index i. Stepping back lets the loop
                // check it instead of skipping it.
                i--;
            } else if (vehicle.getIsDefault()){
                v.setIsDefault(false);
            }
        }
        mUserInfo.localVehicleList.add(vehicle);
        persistUser(mUserInfo);
    }

    /**
     * When the new vehicle is default, the other vehicles' flags are cleared before the match is
     * looked up. Only the first matching id is replaced, in the same position, and the list is
     * persisted only when a match is found.
     */
    public void updateLocalVehicle(Vehicle vehicle) {
        if (mUserInfo == null || mUserInfo.localVehicleList == null || mUserInfo.localVehicleList.isEmpty() || vehicle == null) {
            return;
        }

        if (vehicle.getIsDefault()) {
            for (Vehicle v : mUserInfo.localVehicleList) {
                if (!vehicle.getVehicle_id().equals(v.getVehicle_id())) {
                    v.setIsDefault(false);
                }
            }
        }

        // Replaces the entry in place, so [A, B, C] updated with B' gives [A, B', C].
        for (int index = 0; index < mUserInfo.localVehicleList.size(); index++) {
            if (vehicle.getVehicle_id().equals(mUserInfo.localVehicleList.get(index).getVehicle_id())) {
                mUserInfo.localVehicleList.remove(index);
                mUserInfo.localVehicleList.add(index, vehicle);
                persistUser(mUserInfo);
                break;
            }
        }
    }

    /**
     * Removes only the first entry with this id, then persists and sends a delete event. Nothing
     * happens when no id matches.
     */
    public void removeLocalVehicle(String vehicle_id) {
        if (mUserInfo == null || mUserInfo.localVehicleList == null || TextUtils.isEmpty(vehicle_id)) {
            return;
        }

        for (int index = 0; index < mUserInfo.localVehicleList.size(); index++) {
            if (vehicle_id.equals(mUserInfo.localVehicleList.get(index).getVehicle_id())) {
                mUserInfo.localVehicleList.remove(index);
                persistUser(mUserInfo);
                RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_DELETE_VEHICLE, null));
                break;
            }
        }
    }

    /**
     * Sets the flag on matching ids and clears it on all others. It persists and sends an update
     * event even when no id matches, which leaves every flag false.
     */
    public void setDefaultVehicle(String vehicle_id) {
        if (mUserInfo == null || mUserInfo.localVehicleList == null || TextUtils.isEmpty(vehicle_id)) {
            return;
        }

        for (int index = 0; index < mUserInfo.localVehicleList.size(); index++) {
            Vehicle vehicle = mUserInfo.localVehicleList.get(index);
            if (vehicle_id.equals(vehicle.getVehicle_id())) {
                vehicle.setIsDefault(true);
            } else {
                vehicle.setIsDefault(false);
            }
        }
        persistUser(mUserInfo);
        RxBus.getDefault().send(new CustomAppEvent(CustomAppEvent.EVENT_TYPE.EVENT_UPDATE_VEHICLE, null));
    }

    /**
     * True only when a main URL is known and the WebView cookie store returns a non-empty cookie
     * for it.
     */
    public boolean hasCookie() {
        String mainUrl = getMainUrl();
        return !TextUtils.isEmpty(mainUrl) && !TextUtils.isEmpty(CookieManager.getInstance().getCookie(mainUrl));
    }

    public String getMobile() {
        if (mUserInfo != null) {
            return mUserInfo.mobilePhone;
        }
        return null;
    }

    public String getToken() {
        if (mUserInfo != null) {
            return mUserInfo.token;
        }
        return null;
    }

    /**
     * Expects a user to be held, since mUserInfo is read without a null check.
     */
    public void setCity(City city) {
        mUserInfo.cityId = city.getCityId();
        mUserInfo.cityName = city.getCity();
        persistUser(mUserInfo);
    }

    public String getCityId() {
        if (mUserInfo != null) {
            return mUserInfo.cityId;
        }
        return null;
    }

    /**
     * The list must not be empty, because get(0) is read. getDefaultVehicle checks this first.
     */
    private Vehicle getLastCreatedVehicle(List<Vehicle> vehicleList) {
        return vehicleCreateOrdering.sortedCopy(vehicleList).get(0);
    }

    /**
     * Picks in this order: the first vehicle with a device, then the first flagged default, then
     * the latest by create time. For [A (default, no device), B (device)], B is returned.
     */
    public Vehicle getDefaultVehicle() {
        if (mUserInfo == null || mUserInfo.localVehicleList == null || mUserInfo.localVehicleList.size() <= 0 ) {
            return null;
        }

        for (Vehicle vehicle : mUserInfo.localVehicleList) {
            if (vehicle.getDevice() != null) {
                return vehicle;
            }
        }

        for (Vehicle vehicle : mUserInfo.localVehicleList) {
            if (vehicle.getIsDefault()) {
                return vehicle;
            }
        }

        return getLastCreatedVehicle(mUserInfo.localVehicleList);
    }

    public Vehicle getVehicleById(String vehicleId) {
        // Linear scan that returns the first vehicle whose id equals vehicleId, or null.
        if (vehicleId == null) return null;

        if (mUserInfo != null && mUserInfo.localVehicleList != null && mUserInfo.localVehicleList.size() > 0 ) {
            for (Vehicle vehicle : mUserInfo.localVehicleList) {
                if(vehicleId.equals(vehicle.getVehicleId()))
                    return vehicle;
            }
        }

        return null;
    }

    /**
     * Returns null when there is no default vehicle.
     */
    public String getPlateNum() {
        Vehicle vehicle = getDefaultVehicle();
        if (vehicle != null) {
            return vehicle.getPlateNum();
        }
        return null;
    }

    public String getCityName() {
        if (mUserInfo != null) {
            return mUserInfo.cityName;
        }
        return null;
    }

    /**
     * This and the following URL getters read mUserInfo.urls and return null when there is no user
     * or no URL block.
     */
    public String getMainUrl() {
        if (mUserInfo != null && mUserInfo.urls != null) {
            return mUserInfo.urls.mainUrl;
        }
        return null;
    }

    public String getGreenGoUrl() {
        if (mUserInfo != null && mUserInfo.urls != null) {
            return mUserInfo.urls.greengoUrl;
        }
        return null;
    }

    public String getVipUrl() {
        if (mUserInfo != null && mUserInfo.urls != null) {
            return mUserInfo.urls.vipUrl;
        }
        return null;
    }

    public String getInsuranceUrl() {
        if (mUserInfo != null && mUserInfo.urls != null) {
            return mUserInfo.urls.insuranceUrl;
        }
        return null;
    }

    public String getMyQrcodeUrl() {
        if (mUserInfo != null && mUserInfo.urls != null) {
            return mUserInfo.urls.myQrCodeUrl;
        }
        return null;
    }

    public String getCarCleanUrl() {
        if (mUserInfo != null && mUserInfo.urls != null) {
            return mUserInfo.urls.carCleanUrl;
        }
        return null;
    }

    public String getMaintenanceUrl() {
        if (mUserInfo != null && mUserInfo.urls != null) {
            return mUserInfo.urls.maintenanceUrl;
        }
        return null;
    }

    /**
     * Replaces the URL block and persists it. The new main URL is then used by hasCookie and by
     * later setUserData calls when they set the cookie. Nothing changes when there is no user or
     * the argument is null.
     */
    public void storeConfig(IchebaoHttpResult.Url url) {
        if (mUserInfo != null && url != null) {
            mUserInfo.urls = url;
            persistUser(mUserInfo);
        }
    }
}
