package standin;

import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Stands in for an NFC device with a FeliCa (Type 3) tag, such as the Terumo meters: an Android
 * Tag whose tag service answers the FeliCa read command from the 16-byte blocks a run or test
 * puts on it. A run hands the tag to the app as the NFC service would (reader-mode callback or
 * an ACTION_TAG_DISCOVERED intent).
 */
public final class FelicaDeviceTag {

    private FelicaDeviceTag() {
    }

    /** A tag with this IDm (8 bytes) holding these blocks. */
    public static Tag of(byte[] idm, byte[] blocks) {
        Bundle extras = new Bundle();
        extras.putByteArray(NfcF.EXTRA_PMM, new byte[8]);
        extras.putByteArray(NfcF.EXTRA_SC, new byte[]{(byte) 0x12, (byte) 0xfc});
        return DeviceTag.of(idm, TagTechnology.NFC_F, extras, cmd -> answer(idm, blocks, cmd));
    }

    /** The answer to a Read Without Encryption command (0x06), or null for any other command. */
    private static byte[] answer(byte[] idm, byte[] blocks, byte[] cmd) {
        if (cmd.length < 14 || cmd[1] != 0x06) {
            return null;
        }
        int n = cmd[13] & 0xff;
        byte[] out = new byte[13 + n * 16];
        out[0] = (byte) out.length;
        out[1] = 0x07;
        System.arraycopy(idm, 0, out, 2, 8);
        out[12] = (byte) n;
        for (int i = 0, p = 14; i < n; i++) {
            int block = (cmd[p] & 0x80) != 0 ? cmd[p + 1] & 0xff : (cmd[p + 1] & 0xff) | (cmd[p + 2] & 0xff) << 8;
            p += (cmd[p] & 0x80) != 0 ? 2 : 3;
            // Blocks are read whatever service codes the command names, and a block past the
            // stored data comes back as zeros with a success status, where a FeliCa card reports
            // an error in its status flags.
            byte[] data = Arrays.copyOfRange(blocks, Math.min(block * 16, blocks.length), Math.min(block * 16 + 16, blocks.length));
            System.arraycopy(data, 0, out, 13 + i * 16, data.length);
        }
        return out;
    }
}
