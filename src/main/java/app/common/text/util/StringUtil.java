/*
 * Small string helpers: a builder seeded with text, and file names made by plain concatenation of
 * three parts.
 */
package app.common.text.util;

public class StringUtil {

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static String formatFileName(String prefix, String stamp, String suffix) {
        return prefix + stamp + suffix;
    }
}
