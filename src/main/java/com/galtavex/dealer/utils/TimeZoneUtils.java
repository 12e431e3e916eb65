/*
 * Shifts a Date between time zones so that its wall-clock reading carries over, and tests whether
 * the default zone's standard offset is GMT+8.
 */
package com.galtavex.dealer.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时区工具类
 * 
 */
public final class TimeZoneUtils {

    public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 时区转换。
     * 
     * @param time
     *            时间
     * @param oldZone
     *            旧时区
     * @param newZone
     *            新时区
     * @return 转换后的时间。如果time参数值为null，将返回null。
     */
    public static Date convertTimeZone(final Date time, final TimeZone oldZone, final TimeZone newZone) {
        Date result = null;
        if (time != null) {
            // Both offsets are taken at the given instant, so DST counts. From GMT+8 to UTC the
            // delta is 8 hours, and the result is 8 hours earlier.
            int delta = oldZone.getOffset(time.getTime()) - newZone.getOffset(time.getTime());
            result = new Date(time.getTime() - delta);
        }
        return result;
    }

    /**
     * 判断当前系统默认时区是否为GMT+8
     */
    public static boolean isDefaultGmt8() {
        // Compares raw offsets only, which ignore DST, so any zone whose standard offset is +8
        // passes.
        return TimeZone.getDefault().getRawOffset() == TimeZone.getTimeZone("GMT+08").getRawOffset();
    }

}
