/*
 * Case-insensitive suffix test that compares upper-cased copies of both strings.
 */
package unnamed;

public final class TextUtil {

    private TextUtil() {

    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {

        return text.toUpperCase().endsWith(suffix.toUpperCase());

    }





}
