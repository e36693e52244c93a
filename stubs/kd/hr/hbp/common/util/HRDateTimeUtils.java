/* Stand-in for the HR layer's date utilities. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    /** 解析 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss，null 时为 null */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    public static Date addSecond(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    /** a 的日期晚于 b 的日期；任一为空时为 false */
    public static boolean dayAfter(Date a, Date b) {
        return a != null && b != null && day(a).isAfter(day(b));
    }

    /** 系统最大日期 2999-12-31 */
    public static Date getSysMaxDate() {
        return Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate day(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** 去掉时间部分 */
    public static Date truncateDate(Date date) {
        return date == null ? null : Date.from(day(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** 去掉时间部分 */
    public static Date dateFormatDate(Date date) {
        return truncateDate(date);
    }
}
