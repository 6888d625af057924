/*
 * Time checks against the current clock, plus a minutes-and-seconds formatter. Most methods
 * compare the day-of-year and year of a millisecond stamp with today's, using Calendar in the
 * default time zone. The class holds no state.
 */
package flex.vpn.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    public static boolean isWithinLastFiveMinutes(long date){
        Calendar now = Calendar.getInstance();
        long diff = ( date - now.getTimeInMillis() );
        // diff is the stamp minus now, so any stamp after five minutes ago passes, future ones
        // included; e.g. a stamp 4 minutes old gives -240000 > -300000.
        return diff > -(5*60*1000);
    }

    public static boolean hasDaysElapsed(int daysElapsed, long oldTime, Context context){
        // 24L makes the product a long so large day counts do not overflow int; e.g. 2 days is
        // 172800000 ms.
        if((System.currentTimeMillis()-(oldTime)) >= (daysElapsed*24L*60*60*1000))
            return true;
        return false;
    }

    public static boolean isDaysDifferenceAtLeast(long date, int days) {
        Calendar calendar = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);

        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTimeInMillis(date);
        int previousDayOfYear = previousCalendar.get(Calendar.DAY_OF_YEAR);
        int previousYear = previousCalendar.get(Calendar.YEAR);

        // Any change of year passes, whatever the real gap. Within one year, day numbers are
        // compared, so day 40 against day 37 meets days = 3.
        return (currentDayOfYear-previousDayOfYear) >= days  || (currentYear!=previousYear);

    }

    public static boolean isPreviousDayOrOtherYear(long time) {
        Calendar calendar = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);

        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTimeInMillis(time);


        int previousDayOfYear = previousCalendar.get(Calendar.DAY_OF_YEAR);
        int previousYear = previousCalendar.get(Calendar.YEAR);

        // True for exactly one day-of-year back, or for any stamp from a different year, earlier
        // or later.
        if(((currentDayOfYear-previousDayOfYear) == 1)  || (currentYear!=previousYear))
            return true;
        else
            return false;

    }

    /**
     * True when the day after the stamp is today, so a year's last day seen on the next year's
     * first gives true.
     */
    public static boolean isYesterday(long time) {
        Calendar calendar = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);

        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTimeInMillis(time);
        int previousDayOfYear = previousCalendar.get(Calendar.DAY_OF_YEAR);
        int previousYear = previousCalendar.get(Calendar.YEAR);

        // getActualMaximum gives 365 or 366 for the stamp's year, so the year-boundary case holds
        // in leap years too.
        if(((currentDayOfYear-previousDayOfYear) == 1) && currentYear == previousYear
                || currentDayOfYear == 1 && currentYear - previousYear == 1 && previousDayOfYear == previousCalendar.getActualMaximum(Calendar.DAY_OF_YEAR))
            return true;
        else
            return false;

    }

    public static String formatMinutesSeconds(long ms) {
        // e.g. 65000 ms gives minute 1 and second 5, and the branch below pads it to "1 : 05".
        long minute = (ms / 1000)/60;
        long second = (ms / 1000)%60;
        String minutesAndSeconds;
        if(second < 10)
            minutesAndSeconds = String.format(Locale.ENGLISH, "%d : 0%d", minute, second);
        else
            minutesAndSeconds = String.format(Locale.ENGLISH, "%d : %d", minute, second);
        return minutesAndSeconds;
    }

}
