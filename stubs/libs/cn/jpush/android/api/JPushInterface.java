// Stand-in for the JPush SDK's JPushInterface: no push service is reached.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void init(Context context) {
    }
}
