// Stand-in for FFmpegKit ReturnCode (not served): 0 is success, anything else failure.
package com.arthenica.ffmpegkit;

public class ReturnCode {
    public static final int SUCCESS = 0;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
