/*
 * Parses timestamps of the form yyyy-MM-dd HH:mm:ss.SSS as GMT times.
 */
package subtitle;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimestampParser {
    private static final  SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static  Date parseTimestamp(String timestamp) throws ParseException {
        // Each call works on a clone, because SimpleDateFormat keeps parse state in the instance
        // and one shared instance cannot serve concurrent calls.
        DateFormat format = (DateFormat) DATE_FORMAT.clone();
        format.setTimeZone(TimeZone.getTimeZone("GMT0"));
        return format.parse(timestamp);
    }}
