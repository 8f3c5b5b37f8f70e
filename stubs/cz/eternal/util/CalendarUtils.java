// Stand-in for the maker's cz.eternal library: date arithmetic and formatting in the default time
// zone and locale.
package cz.eternal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class CalendarUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private CalendarUtils() {
    }

    public static Date now() {
        return new Date();
    }

    /** Today at 00:00:00.000. */
    public static Date dayStart() {
        return dayStart(now());
    }

    /** That day at 00:00:00.000. */
    public static Date dayStart(Date date) {
        return atTime(date, 0, 0, 0, 0);
    }

    /** That day at 23:59:59.999. */
    public static Date dayEnd(Date date) {
        return atTime(date, 23, 59, 59, 999);
    }

    private static Date atTime(Date date, int hour, int minute, int second, int millis) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millis);
        return c.getTime();
    }

    public static Date shiftDays(Date date, int days) {
        return shift(date, Calendar.DAY_OF_YEAR, days);
    }

    public static Date shiftYears(Date date, int years) {
        return shift(date, Calendar.YEAR, years);
    }

    private static Date shift(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    /** False when either date is null. */
    public static boolean is1Before2(Date date1, Date date2) {
        return date1 != null && date2 != null && date1.before(date2);
    }

    /** False when either date is null. */
    public static boolean is1After2(Date date1, Date date2) {
        return date1 != null && date2 != null && date1.after(date2);
    }

    /**
     * Whole days from one date to the other, rounded down and counted on the wall clock, so a
     * daylight saving change does not add or lose a day.
     */
    public static long getDifferenceInDays(Date from, Date to) {
        TimeZone zone = TimeZone.getDefault();
        long diff = (to.getTime() + zone.getOffset(to.getTime())) - (from.getTime() + zone.getOffset(from.getTime()));
        long days = diff / DAY_MILLIS;
        return diff % DAY_MILLIS < 0 ? days - 1 : days;
    }

    /** Null for a null date. */
    public static String format(Date date, String pattern) {
        return date != null ? new SimpleDateFormat(pattern).format(date) : null;
    }
}
