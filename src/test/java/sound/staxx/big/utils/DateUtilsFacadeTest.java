/*
 * Checks DateUtilsFacade against the real clock: past and future dates, relative text for a time
 * 330 s ahead, the year of the end-date parameter, and the hour in todaysDate. For that last
 * check, the default time zone is moved so that local time falls in the 15th hour.
 */
package sound.staxx.big.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsFacadeTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Test
    public void pastFutureAndEndDatesFollowTheirArguments() {
        assertTrue(DateUtilsFacade.isDateInThePast(new Date(System.currentTimeMillis() - 3 * DAY)));
        assertFalse(DateUtilsFacade.isDateInThePast(new Date(System.currentTimeMillis() + 3 * DAY)));

        String inFive = DateUtilsFacade.getTimeTo(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(330));
        // 330 s is 5 min 30 s, which is expected to read as "in 5 min"; the actual text is the
        // failure message.
        assertTrue(inFive, inFive.toLowerCase().startsWith("in 5 min"));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(year + 3), DateUtilsFacade.getEndDtParameter(3).substring(0, 4));
    }

    @Test
    public void todaysDateTellsAfternoonFromMorning() {
        TimeZone saved = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Hours to add to UTC so that the local hour is 15. The double modulo keeps the result in
        // 0..23, e.g. utcHour 20 gives -5, then 19.
        int shift = ((15 - utcHour) % 24 + 24) % 24;
        // Shifts over 14 become negative, since GMT offsets go up to +14: 19 becomes GMT-5, and 20
        // - 5 = 15.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", shift > 14 ? shift - 24 : shift)));
        try {
            assertEquals(" 15:", DateUtilsFacade.todaysDate().substring(10, 14));
        } finally {
            // Restores the saved default zone so later tests see the original one.
            TimeZone.setDefault(saved);
        }
    }
}
