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

    /**
     * Every call reuses the one static Calendar held by this class.
     */
    public final String formatRelative(Context context, long millis) {
        String formatted;
        Date date = new Date(millis);
        Calendar shared = DateFormatter.calendar;
        shared.setTime(date);
        // Dates within the current year are shown without the year
        if (shared.get(1) == DateFormatter.currentYear) {
            formatted = DateUtils.formatDateTime(context, millis, 65544);
        } else {
            formatted = DateFormat.getDateInstance(3, Locale.getDefault()).format(date);
        }
        return formatted;
    }

    static {
        Calendar instance = Calendar.getInstance();
        calendar = instance;
        // The year is read once when the class loads and is not refreshed afterwards.
        currentYear = instance.get(1);
    }
}
