package unnamed;

public final class TextUtil {

    private TextUtil() {

    }

    /**
     * Upper-cases both strings before comparing; neither argument may be null.
     */
    public static boolean endsWithIgnoreCase(String s, String s1) {

        return s.toUpperCase().endsWith(s1.toUpperCase());

    }





}
