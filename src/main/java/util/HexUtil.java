package util;

/** Hex helpers of the glucose meter screens. */
public final class HexUtil {

    private HexUtil() {
    }

    /** The bits of a hex number, e.g. "0B" gives "1011". */
    public static String toBinaryString(String hex) {
        return Integer.toBinaryString(Integer.parseInt(hex, 16));
    }

    /** Same as {@link #toBinaryString}. */
    public static String hexToBinary(String hex) {
        return toBinaryString(hex);
    }
}
