package standin;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Stands in for an Arkray or Sanwa GT-1840 glucose meter's NFC-V tag: it opens with ENQ, answers
 * the handshake, names its model ("1840A" Arkray, "1840B" Sanwa) and gives the readings a run or
 * test puts on it as 24 hex digits each, as the meter reader (stubs/java/nfc) asks for them.
 */
public final class Gt1840Meter {

    private Gt1840Meter() {
    }

    /** A meter of this model holding readings {sequence no, glucose mg/dL, year, month, day, hour, minute}. */
    public static Tag of(String model, int[]... readings) {
        return DeviceTag.of(new byte[]{(byte) 0xe0, 4, 1, 2, 3, 4, 5, 6}, TagTechnology.NFC_V, new Bundle(), frame -> {
            String text = new String(frame);
            if (frame.length == 1) {
                return new byte[]{(byte) (frame[0] == 0 ? 5 : frame[0] == 21 ? 4 : frame[0] == 5 ? 6 : 21)};
            } else if (text.equals("R|P|")) {
                return ("R|P|" + model + "|").getBytes();
            } else if (text.startsWith("R|D|")) {
                int i = Integer.parseInt(text.substring(4));
                if (i >= readings.length) {
                    return new byte[0];
                }
                int[] r = readings[i];
                return String.format("%04x%02x%02x%02d%02d%02d%02d%02d000000", r[0], r[1] & 0xff, r[1] >> 8,
                        r[6], r[5], r[4], r[3], r[2] % 100).getBytes();
            }
            return Arrays.copyOf(frame, 0);
        });
    }
}
