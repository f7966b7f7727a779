/*
 * Clock and parsing helpers: the current Unix time in whole seconds, and string-to-Long parsing
 * that yields null instead of throwing.
 */
package center.tech.zlsg.common.util;

import org.apache.commons.lang3.StringUtils;

public class Utils {

    public static int currentSecond() {
        // The narrowing cast stays exact only while the seconds fit in an int.
        return (int) currentSecondL();
    }

    public static long currentSecondL() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * null when blank or not a number
     */
    public static Long valueOfLong(String value) {
        try {
            // Trims first, so " 42 " gives 42, while "4.2" or "abc" gives null.
            return StringUtils.isBlank(value) ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
