package nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.io.IOException;
import java.util.Arrays;

/**
 * Stands in for Arkray's NFC helper (their meter library is not available here): foreground
 * dispatch of the meter's NFC-V tag to the screen, and frames to and from the meter through
 * Android's NfcV.
 */
public class NfcHelper {
    public final NfcAdapter adapter;
    public final PendingIntent pendingIntent;
    public final IntentFilter[] intentFilters = {new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
    public final String[][] techLists = {{NfcV.class.getName()}};
    public boolean dispatchEnabled;
    private NfcV meter;
    private byte[] response;

    public NfcHelper(Activity activity) {
        adapter = NfcAdapter.getDefaultAdapter(activity);
        pendingIntent = PendingIntent.getActivity(activity, 0,
                new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
    }

    public boolean isAdapterReady() {
        return adapter != null && adapter.isEnabled();
    }

    /** Takes the meter's tag from an ACTION_TAG_DISCOVERED intent. */
    public void handleIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            meter = NfcV.get(tag);
        }
    }

    /** Connects and reads the meter's first answer. */
    public void connect() throws IOException {
        meter.connect();
        response = meter.transceive(new byte[]{0});
    }

    /** Whether the meter's last answer is this control code. */
    public boolean checkResponse(int code) {
        return response != null && response.length > 0 && response[0] == code;
    }

    public void sendCommand(int code) throws IOException {
        response = meter.transceive(new byte[]{(byte) code});
    }

    /** The meter's answer to a frame, at most maxLength bytes (empty when the tag is gone). */
    public byte[] transceive(byte[] frame, int maxLength) {
        try {
            response = meter.transceive(frame);
        } catch (IOException e) {
            response = new byte[0];
        }
        return Arrays.copyOf(response, Math.min(response.length, maxLength));
    }

    public void close() throws IOException {
        meter.close();
    }
}
