/*
 * Formats times as short Chinese display strings. One method gives a month-day label some days
 * ahead of the device clock. The other labels a timestamp relative to the server clock, switching
 * between clock time, month-day and full date by its distance from today.
 */
package com.ixlelor.bluecollarloan.tools;

import com.ixlelor.bluecollarloan.network.base.ServerTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    /**
     * 获取指定天数之后的日期（MM月dd日，去掉开头的0）
     * @param days 向后偏移的天数
     */
    public static String getDayOfMonthAfter(int days) {
        Calendar cal = Calendar.getInstance();
        Date d = new Date();
        cal.setTime(d);
        // add rolls over month and year boundaries, and a negative count moves backward.
        cal.add(Calendar.DAY_OF_MONTH, days);
        Date m = cal.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        String strDate = df.format(m);
        // Splitting on the year character leaves the month-day part at index 1. Only the month's
        // leading zero is removed, so 03月05日 becomes 3月05日 while the day keeps its zero.
        String dateStr[] = strDate.split("年");
        String monthDay = dateStr[1];
        if(monthDay.startsWith("0"))
            monthDay = monthDay.substring(1);
        return monthDay;
    }

    /**
     * 格式日期
     */
    public static String formatRelativeTime(long sendTime) {

        // 当前时间
        long currentTime = ServerTime.getServerTime();

        // Adding 8 hours before taking the remainder of a day gives milliseconds since midnight at
        // UTC+8. So todayTime is that midnight whatever the device time zone is.
        long start = currentTime + 8 * 60 * 60 * 1000;
        long dayMillis = 24 * 60 * 60 * 1000;
        long time = start % (dayMillis);
        long todayTime = currentTime - time;

        // 发送消息的时间与今天相差天数
        long offsetTime = todayTime - sendTime;
        // Integer division truncates toward zero, so any sendTime within one day either side of
        // todayTime gives dayOffset 0. For example, 3 hours before midnight (+3h) and 5 hours
        // after (-5h) both give 0, while 30 hours before gives 1.
        long dayOffset = offsetTime / (24 * 60 * 60 * 1000);

        // 日期格式
        SimpleDateFormat targetSDF = null;
        // 需要格式化的日期
        Date targetDate = new Date(sendTime);

        Date nowDate;
        // This year check uses the device's default zone, unlike the fixed UTC+8 midnight above.
        SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.CHINA);
        String dateTargetStr = df.format(targetDate);
        nowDate = new Date(currentTime);
        String dateNow = df.format(nowDate);

        String prefix = "";

        // 和今天是同一年
        if (dateTargetStr.equals(dateNow)) {
            if (dayOffset == 0) {
                // 今天或昨天
                targetSDF = new SimpleDateFormat("H:mm", Locale.CHINA);
                // offsetTime >= 0 means sendTime is at or before todayTime. Later times in the
                // same band get the clock format with no prefix.
                if (offsetTime >= 0) {
                    prefix = "昨天";
                }
            }  else if (dayOffset == 1) {
                // 前天
                targetSDF = new SimpleDateFormat("H:mm", Locale.CHINA);
                if (offsetTime >= 0) {
                    prefix = "前天";
                }
            } else {
                // Reached for two or more days back, or when dayOffset is negative, which means
                // more than a day after todayTime.
                targetSDF = new SimpleDateFormat("M月d日", Locale.CHINA);
            }
        } else {
            // 和今天不是同一年，日期格式包含年份
            targetSDF = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
        }

        String dateStr = targetSDF.format(targetDate);
        dateStr = prefix + dateStr;
        return dateStr;
    }
}
