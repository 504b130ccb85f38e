/*
 * Formats millisecond counts as zero-padded mm:ss text.
 */
package io.dcloud.uniplugin.utils;

import java.util.Locale;

public class MyUtil {

    /**
     * 毫秒转 "mm:ss"，如 125900 → "02:05"
     */
    public static String getTimeStr(int ms) {
        // Integer division drops leftover milliseconds, so 999 gives 00:00. Minutes are not
        // capped, so one hour gives 60:00.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 视频时长 "mm:ss"（分钟 ':' 秒），CommonTimeHintDialog 按此格式解析
     */
    public static String getTimeVideoStr(int ms) {
        return getTimeStr(ms);
    }
}
