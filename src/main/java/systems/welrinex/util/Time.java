/*
 * Converts date-time strings between SimpleDateFormat patterns and classifies a marker time of day
 * against the current time as one of three float values. The parse helpers use the default locale
 * and time zone and report failures by printing the stack trace rather than throwing, and
 * getSemaphoreMarkerColor builds on parseStringToDate.
 */
package systems.welrinex.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Time
{
    /**
     * Parses date with pattern format and rewrites it with pattern format1; any failure, including
     * an unparsable date, yields "".
     */
    public static String parseDateTimeFormat(String format, String date, String format1)
    {
        String dateString = "";
        DateFormat dateFormat = new SimpleDateFormat(format);
        DateFormat outputFormat = new SimpleDateFormat(format1);

        try
        {
            Date t = dateFormat.parse(date);
            dateString = outputFormat.format(t);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Returns null when dateString does not match format.
     */
    public static Date parseStringToDate(String dateString, String format)
    {
        Date result = null;
        DateFormat outputFormat = new SimpleDateFormat(format);

        try
        {
            result = outputFormat.parse(dateString);
        }
        catch (ParseException p)
        {
            p.printStackTrace();
        }

        return result;
    }

    /**
     * current must be in "yyyy-MM-dd HH:mm:ss" and marker in "HH:mm:ss"; an empty marker returns
     * 0.
     */
    public static float getSemaphoreMarkerColor(String current, String marker)
    {
        Date date = parseStringToDate(current, "yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        long differenceInMillis = 0;
        if (!marker.equals(""))
        {
            String[] datePieces = marker.split(":");
            Calendar calendar = Calendar.getInstance();
            // The marker time is placed on the calendar day of current, not on today.
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(datePieces[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(datePieces[1]));
            calendar.set(Calendar.SECOND, Integer.parseInt(datePieces[2]));
            Date markerDate = calendar.getTime();
            // Absolute, so a marker 40 minutes ahead of or behind now gives 2,400,000 ms either
            // way.
            differenceInMillis = Math.abs(now.getTime() - markerDate.getTime());
            Calendar midnight = Calendar.getInstance();
            midnight.add(Calendar.DATE, 0);
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            Date midnightAsDate = midnight.getTime();

            // A current value from before today's midnight returns 0 whatever the marker;
            // otherwise a marker within one hour (3,600,000 ms) gives 60 and anything farther
            // gives 120, e.g. marker 14:30:00 with now at 15:10 today gives 60.
            if (date.before(midnightAsDate))
            {
                return 0.0F;
            }
            else if (differenceInMillis <= 3600000)
            {
                return 60.0F;
            }
            return 120.0F;
        }
        return 0.0F;
    }
}
