package gt7510;

import java.util.Arrays;

/**
 * Stands in for the GT-7510 maker's 32-byte salt of the device key (ByteUtils.salt), which the code
 * does not show: a plain fixed value, shared with the stand-in meter (stubs/java/standin/Gt7510Meter).
 */
public final class MeterKeySalt {

    private MeterKeySalt() {
    }

    public static byte[] bytes() {
        byte[] salt = new byte[32];
        Arrays.fill(salt, (byte) 0x5A);
        return salt;
    }
}
