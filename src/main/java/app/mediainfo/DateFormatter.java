/*
 * Turns a millisecond timestamp into display text. A date in the recorded year gets an abbreviated
 * month and day with no year, through the platform's DateUtils. Any other date gets the default
 * locale's short date format. One Calendar is created in the static block and reused by every
 * call.
 */
package app.mediainfo;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    public static final DateFormatter INSTANCE = new DateFormatter();
    private static final Calendar calendar;
    private static final int currentYear;

    private DateFormatter() {
    }

    public final String formatRelative(Context context, long millis) {
        Date date = new Date(millis);
        // setTime overwrites the shared calendar, so the year read next belongs only to this
        // call's date.
        calendar.setTime(date);
        // Dates within the current year are shown without the year
        if (calendar.get(Calendar.YEAR) == currentYear) {
            return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR);
        }
        // Earlier and later years both reach this branch, so the year stays visible in the text.
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    static {
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
    }
}
