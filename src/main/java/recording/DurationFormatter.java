package recording;

import java.util.Locale;

/** Recording time as text: "mm:ss", or "HH:mm:ss" with hours. */
public class DurationFormatter {
    /**
     * @param ms        the time in milliseconds
     * @param withHours always show the hours (else only when there are any)
     * @param pad       two digits for each field
     */
    public static String format(long ms, boolean withHours, boolean pad) {
        long total = Math.max(0, ms) / 1000;
        long h = total / 3600, m = total % 3600 / 60, s = total % 60;
        String f = pad ? "%02d" : "%d";
        if (withHours || h > 0) {
            return String.format(Locale.US, f + ":%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, f + ":%02d", m, s);
    }

    private DurationFormatter() {
    }
}
