// Stand-in for Umeng's analytics SDK (not the service): session calls are only logged, tag "Umeng".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onResume(Context context) {
        Log.i("Umeng", "session resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("Umeng", "session pause " + context.getClass().getSimpleName());
    }
}
