// Stand-in for the Tencent ad SDK (not the ad service): called members only.
package com.qq.e.comm.constants;

public class AdPatternType {
    public static final int NATIVE_VIDEO = 2;
}
