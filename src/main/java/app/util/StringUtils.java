/*
 * Provides a null-or-empty string test and a string hash helper.
 */
package app.util;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Tests if a line is <code>null</code> or empty
     */
    public static boolean isEmpty(String line) {
        return line == null || line.length() <= 0;
    }

    /**
     * Uses the same formula as String.hashCode, with int overflow wrapping. For example, "ab"
     * gives 31*97+98 = 3105 and "" gives 0, while null throws.
     */
    public static int javaHash(String line) {
        int hash = 0;
        int size = line.length();
        if (size > 0) {
            char[] val = line.toCharArray();
            for (int i = 0; i < val.length; i++) {
                hash = 31 * hash + val[i];
            }
        }
        return hash;
    }

    private static final Pattern whitespacePattern = Pattern.compile("([\t\r\n])+");
}
