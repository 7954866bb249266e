// Stand-in for the Tencent ad SDK (not the ad service): called members only.
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();
    String getDesc();
    int getAdPatternType();
    <T> T getProperty(Class<T> cls);

    interface VideoPlayer {
        int getVideoState();
        int getDuration();
        int getCurrentPosition();
    }
}
