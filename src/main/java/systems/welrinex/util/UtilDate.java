/*
 * Formats the current time, an epoch timestamp or a yyyy-MM-dd date into fixed display strings,
 * and converts time strings between two patterns. The three formatters are static and shared by
 * all callers. Failures are logged through Log.e and answered with the input or an empty string
 * instead of an exception.
 */
package systems.welrinex.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilDate
{
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es_EC"));
    public static final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", new Locale("es_EC"));
    /**
     * Gives the day-name abbreviation, day of month and month abbreviation on three lines; ndm
     * drops any dots the locale puts in abbreviations and uppercases the result.
     */
    public static final SimpleDateFormat formatNdm = new SimpleDateFormat("EEE\ndd\nMMM", new Locale("es", "EC"));

    /**
     * timeStamp is epoch milliseconds, shown in the default time zone.
     */
    public static String getTimeStamp(long timeStamp)
    {
        final Date currentTime = new Date(timeStamp);
        return format.format(currentTime);
    }

    public static String now()
    {
        final Date currentTime = new Date();
        return format.format(currentTime);
    }

    public static String nowDate()
    {
        final Date currentTime = new Date();
        return formatDate.format(currentTime);
    }

    public static String ndm()
    {
        return formatNdm.format(new Date()).replace(".", "").toUpperCase();
    }

    /**
     * date must be in yyyy-MM-dd; anything unparsable is logged and returned unchanged.
     */
    public static String ndm(String date)
    {
        try
        {
            Date currentTime = formatDate.parse(date);
            return formatNdm.format(currentTime).replace(".", "").toUpperCase();
        }
        catch (ParseException e)
        {
            Log.e(e);
        }
        return date;
    }

    /**
     * Both patterns use Locale.US, so English AM/PM markers and names are expected; an empty time
     * or a parse failure gives "".
     */
    public static String parseTimeFormat(String format, String time, String format1)
    {
        String dateString = "";
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        DateFormat outputFormat = new SimpleDateFormat(format1, Locale.US);

        if (!time.equals(""))
        {
            try
            {
                dateString = outputFormat.format(dateFormat.parse(time));
            }
            catch (Exception e)
            {
                Log.e(e);
            }
        }
        return dateString;
    }
}
