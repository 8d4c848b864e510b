/*
 * Formats and compares dates for display and for request parameters. The pattern constants feed
 * getDateInFormat, which builds a new SimpleDateFormat in the default locale on each call. The
 * "OrToday" and "OrTimeAgoIfToday" variants test isToday first and fall back to that formatter.
 * Relative labels come from Android's DateUtils. The difference helpers drive the before, after
 * and past checks, so their truncation toward zero decides every boundary case.
 */
package sound.staxx.big.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtilsFacade {

    /**
     * LLL is the stand-alone month-name form, and the trailing space becomes part of the output.
     */
    public static final String DATE1 = "LLL. dd, yyyy ";
    public static final String DATE2 = "EEE MMM d, yyyy";

    public static final String DATE_TIME1 = "EEE MMM d, yyyy | h:mm a";
    public static final String DATE_TIME2 = "EEE, MMM d | h:mm a";
    public static final String DATE_TIME3 = "LLL dd E. - hh:mm a";
    public static final String DATE_TIME5 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String DATE_TIME6 = "yyyy-MM-dd, h:mm a";
    public static final String DATE_TODAY = "yyyy-MM-dd HH:mm:ss";

    public static final String TIME2 = "h:mm a";

    public static final String DATE_BIRTHDAY = "dd MMM yyyy";
    public static final String DATE_PROFILE_PAYMENT = "EEE, MMM dd, yyyy";
    public static final String DATE_PROFILE_DAY = "dd";
    public static final String STANDARD_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Android picks past or future wording from the sign of regDt minus now, at minute resolution,
     * so getTimeTo gives identical text for the same input.
     */
    public static String getTimeAgo(Long regDt) {
        return DateUtils.getRelativeTimeSpanString(regDt,
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String getTimeAgoOrNow(Long regDt) {
        // Minutes truncate toward zero, so a time 59,999 ms ago, or any future time, gives 0 or
        // less and shows "Now". A time 60,000 ms ago gives 1 and goes to getTimeAgo.
        if (DateUtilsFacade.getDifferenceMins(new Date(regDt), new Date()) < 1) {
            return "Now";
        } else {
            return DateUtilsFacade.getTimeAgo(regDt);
        }
    }

    public static String getDateInFormat(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getDateInFormat(String format, Long unixDate) {
        Date date = new Date(unixDate);
        return getDateInFormat(format, date);
    }

    public static String getDateInFormatOrToday(String format, Date date) {
        // "Today" covers any moment on the current calendar day in the default time zone, not a
        // rolling 24-hour window.
        if (isToday(date)) {
            return "Today";
        } else {
            return getDateInFormat(format, date);
        }
    }

    public static String getDateInFormatOrToday(String format, Long unixDate) {
        if (isToday(unixDate)) {
            return "Today";
        } else {
            return getDateInFormat(format, unixDate);
        }
    }

    /**
     * Same-day timestamps become relative text through getTimeAgoOrNow, and other days use the
     * given pattern.
     */
    public static String getDateInFormatOrTimeAgoIfToday(String format, Long unixDate) {
        if (isToday(unixDate)) {
            return getTimeAgoOrNow(unixDate);
        } else {
            return getDateInFormat(format, unixDate);
        }
    }

    public static String todaysDate() {
        // Fixing Locale.CANADA keeps this 24-hour pattern independent of the device locale, while
        // the time zone stays the default one.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TODAY, Locale.CANADA);
        return dateFormat.format(new Date());
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        } else {

            // Both dates are reduced to day-month-year strings, so the time of day is ignored:
            // 23:59 and 00:01 the next day differ, but 00:01 and 23:59 on the same day match.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d-M-yyyy", Locale.CANADA);
            String currentDate = dateFormat.format(new Date());
            String givenDate = dateFormat.format(date);

            if (currentDate.equals(givenDate)) {
                return true;
            }
            return false;
        }
    }

    public static boolean isSameDate(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        } else {

            // This uses the same day-level comparison as isToday, so swapping date1 and date2
            // gives the same answer.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d-M-yyyy", Locale.CANADA);
            String currentDate = dateFormat.format(date2);
            String givenDate = dateFormat.format(date1);

            if (currentDate.equals(givenDate)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Only the Long overloads above call this.
     */
    private static boolean isToday(Long unixDate) {
        return isToday(new Date(unixDate));
    }

    /**
     * Relative label such as "In 5 minutes" for a time still to come.
     */
    public static String getTimeTo(Long regDt) {
        return DateUtils.getRelativeTimeSpanString(regDt,
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static Long getDifferenceDays(Date d1, Date d2) {
        // The sign follows d2 minus d1, and TimeUnit truncates toward zero: 47 hours gives 1 day,
        // and minus 23 hours gives 0.
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static Long getDifferenceMins(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * This is true only when secondDate is a full minute or more before firstDate; 30 seconds
     * earlier truncates to 0 and returns false.
     */
    public static boolean isSecondDateBeforeFirst(Date firstDate, Date secondDate) {
        if (getDifferenceMins(firstDate, secondDate) < 0) {
            return true;
        } else return false;
    }

    public static boolean isSecondDatePastFirst(Date firstDate, Date secondDate) {
        if (getDifferenceMins(firstDate, secondDate) > 0) {
            return true;
        } else return false;
    }

    public static long getDifferenceHours(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static String getDateBeforeOrAfter(String format, int dd) {
        // The default locale is used. dd shifts the current moment by calendar days and keeps the
        // time of day; -1 gives yesterday.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, dd);
        return dateFormat.format(now.getTime());
    }

    public static boolean isDateInThePast(Date date) {
        // Truncation means a date 23 hours ago gives 0 days and counts as not past; it must be at
        // least 24 hours earlier.
        Long diff = getDifferenceDays(new Date(), date);
        return diff < 0;
    }

    /**
     * STANDARD_DATE includes milliseconds and a numeric zone offset such as -0500.
     */
    public static String getStartDtParameter() {
        Date date = new Date();
        return getDateInFormat(STANDARD_DATE, date);
    }

    public static String getEndDtParameter() {
        Date date = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add clamps invalid days, so Feb 29 plus one year lands on Feb 28.
        c.add(Calendar.YEAR, 1);
        date = c.getTime();

        return getDateInFormat(STANDARD_DATE, date);
    }

    public static String getEndDtParameter(int add) {
        Date date = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // A negative add moves back that many years.
        c.add(Calendar.YEAR, add);
        date = c.getTime();

        return getDateInFormat(STANDARD_DATE, date);
    }
}
