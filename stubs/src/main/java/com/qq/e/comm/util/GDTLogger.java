// Stand-in for the Tencent ad SDK (not the ad service): called members only.
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    public static void i(String message) {
        Log.i("GDT", message);
    }
}
