/*
 * Concatenates strings with nothing between them.
 */
package text;

/** Joins parts of a value shown as text (a date, a time, a number and its decimals). */
public final class DateTimeJoiner {
    private DateTimeJoiner() {
    }

    public static String join(String... parts) {
        // For example, ("12", ".", "5") gives "12.5". No parts gives "", and a null part becomes
        // "null".
        return String.join("", parts);
    }
}
