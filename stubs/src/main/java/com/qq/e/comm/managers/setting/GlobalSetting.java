// Stand-in for the Tencent ad SDK (not the ad service): called members only.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int channel;

    public static void setChannel(int value) {
        channel = value;
    }
}
