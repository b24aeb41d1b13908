// Stand-in for a renamed string-concatenation helper of the Kotlin runtime.
package strings;

public final class StringUtil {
    private StringUtil() {
    }

    /** The text followed by the number. */
    public static String concat(int value, String text) {
        return text + value;
    }
}
