/*
 * Holds the tracker's version string and integer version, read by two getters.
 */
package com.qq.e.track;

public class c_2 {
    public static String a() {
        return a;
    }

    public static int b() {
        return b;
    }

    // 格式为 major.minor.micro
    public static final String a = "1.3.0";
    public static final int b = 4;
}
