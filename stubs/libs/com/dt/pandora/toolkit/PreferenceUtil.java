// Stand-in for the pandora toolkit's PreferenceUtil: hands out the app's private
// SharedPreferences files by name.
package com.dt.pandora.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static final PreferenceUtil INSTANCE = new PreferenceUtil();
    private Context mContext;

    public static PreferenceUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public SharedPreferences getSharedPreference(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
