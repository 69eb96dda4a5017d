/*
 * Opens an NFC reader for health-device tags and passes each decoded reading to ResultListener,
 * which stops the reader and finishes this activity with the result. onCreate first requires an
 * NFC adapter that is switched on; otherwise it returns RESULT_CODE and finishes. It then builds
 * one detector array and tries reader mode through AndroidNfcTagManager, falling back to
 * MfcNfcTagManager when that manager cannot be created or when startDetect rejects its mode. In
 * reader mode, tags arrive on tagCallback and are read on a ReadThread that locks nfcReader, and
 * stopReader is the shared way to end detection.
 */
package jp.welvovan.karte.devices.renbero;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.draratro.nfc.AndroidNfcTagManager;
import com.draratro.nfc.MfcNfcTagManager;
import com.draratro.nfc.MfcPermit;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTagDetector;
import com.draratro.nfc.NfcTagDetectorUtil;
import com.draratro.nfc.NfcTagManager;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagIllegalModeException;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.base.BaseActivity;

import nfcbloodpressure.BloodPressureTagFilter;

import nfcfilter.GlucoseTagFilter;
import nfcfilter.WScaleTagFilter;

import nfcpedometer.PedometerTagFilter;

import nfcscale.ScaleTagFilter;

import nfcsphygmo.SphygmoTagFilter;

import nfcthermometer.ThermometerTagFilter;

import renbero.HRJoint.MyPermits;

import util.ToastHelper;

public class GetNFCDataActivity extends BaseActivity {
    /**
     * Returned when NFC is unavailable or back is pressed; its value 0 equals
     * Activity.RESULT_CANCELED, so a caller that waits for RESULT_OK treats it as no data.
     */
    public static final int RESULT_CODE = 0;
    /**
     * Passed to setType3SelectTimeout on the MfcNfcTagManager fallback.
     */
    public final int timeout = 30;
    /**
     * Passed to setType3Timeout on the MfcNfcTagManager fallback.
     */
    public final int pollInterval = 200;
    public Handler handler;
    public NfcTagManager nfcReader;
    /**
     * The same object as this, passed as the context for AndroidNfcTagManager.
     */
    public final GetNFCDataActivity self = this;
    /**
     * Built once in onCreate and shared by startDetect and every ReadThread, so both detection
     * paths recognise the same devices.
     */
    public NfcTagDetector[] readerFilters;
    /**
     * A single listener for both managers; it holds this activity so it can set the result, finish
     * and call stopReader.
     */
    public final ResultListener listener = new ResultListener(this);
    public ReadThread readThread;
    /**
     * Reader-mode callback, called once for each discovered tag. It starts a read only while
     * nfcReader is still an AndroidNfcTagManager, because ReadThread casts to that type and
     * nfcReader may have been replaced by the MfcNfcTagManager fallback.
     */
    public final AndroidNfcTagManager.ReaderCallback tagCallback = new AndroidNfcTagManager.ReaderCallback() {
        @Override
        public void onTagDiscovered(Tag tag) {
            if (tag != null
                    && nfcReader != null
                    && AndroidNfcTagManager.class
                    .isAssignableFrom(nfcReader.getClass())) {
                // Each tag gets its own thread; the field keeps only the most recent one.
                readThread = new ReadThread(tag);
                readThread.start();
            }
        }
    };
    /**
     * Reads one tag away from the callback thread and reports the outcome to listener.
     */
    public final class ReadThread extends Thread {
        public final Tag tag;

        public ReadThread(Tag t) {
            tag = t;
        }

        @Override
        public void run() {
            try {
                // Locking on the shared manager stops two tags that arrive close together from
                // running readTag on it at the same time.
                synchronized (nfcReader) {
                    ((AndroidNfcTagManager)nfcReader).readTag(tag, readerFilters,
                            listener);
                }
            } catch (NfcTagException e) {
                Log.e("GetNFCDataActivity", "Error:" + e);
            }
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_nfc_data);
        handler = new Handler();
        //NFCが有効かどうか
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A device without NFC hardware (null adapter) and a device with NFC turned off both take
        // this branch.
        if(nfcAdapter == null || nfcAdapter.isEnabled() != true) {
            ToastHelper.showMessage(this, "NFCをONにしてください");
            Intent intent = new Intent();
            setResult(RESULT_CODE, intent);
            finish();
            onDestroy();
        } else{
            // The library's regular detectors; append places them after the device-specific
            // filters and before the dynamic detector.
            final NfcTagDetector[] systemFilters = NfcTagDetectorUtil.getRegularDetectors();
            final NfcTagDetector[] tmpFilter =
                    {
                            new BloodPressureTagFilter(),
                            new ScaleTagFilter(0),
                            new PedometerTagFilter(10),
                            new ThermometerTagFilter(),
                            new GlucoseTagFilter(),
                            new WScaleTagFilter(),
                            new SphygmoTagFilter(2),
                    };
            final NfcTagDetector[] extFilter =
                    {
                            new NfcDynamicTagDetector(),
                    };
            readerFilters = NfcTagDetectorUtil.append(tmpFilter, systemFilters, extFilter);

            // Starts from null so that the check below can tell whether reader mode was set up.
            nfcReader = null;
            try {
                final AndroidNfcTagManager androidNfcTagManager = new AndroidNfcTagManager(self);
                androidNfcTagManager.setReaderMode(tagCallback);
                // Assigned only after setReaderMode succeeds, so any NfcTagException leaves
                // nfcReader null and selects the MfcNfcTagManager path.
                nfcReader = androidNfcTagManager;
            } catch (final NfcTagException e) {
            }

            final MfcPermit[] readerOptions = MyPermits.PERMITS;
            if (nfcReader == null) {
                try {
                    nfcReader = new MfcNfcTagManager(this, readerOptions);
                    // Both timeouts are set before startDetect below.
                    nfcReader.setType3SelectTimeout(timeout);
                    nfcReader.setType3Timeout(pollInterval);
                } catch (final NfcTagException e) {
                }
            }
            if (nfcReader != null) {
                try {
                    nfcReader.startDetect(readerFilters, listener);
                } catch (final NfcTagIllegalModeException e) {
                    // Only the reader-mode manager gets a second chance. An MfcNfcTagManager that
                    // rejects the mode stays in nfcReader without detection running.
                    if (AndroidNfcTagManager.class.isAssignableFrom(nfcReader.getClass())) {
                        try {
                            final MfcNfcTagManager androidNfcReader
                                    = new MfcNfcTagManager(this, readerOptions);
                            androidNfcReader.setType3SelectTimeout(timeout);
                            androidNfcReader.setType3Timeout(pollInterval);
                            androidNfcReader.startDetect(readerFilters, listener);
                            // Replaced only after startDetect succeeds. After the swap,
                            // tagCallback's type check no longer starts reads from reader-mode
                            // tags.
                            nfcReader = androidNfcReader;
                        } catch (NfcTagException e2) {
                            Log.e("GetNFCDataActivity", "Error:" + e2);
                        }
                    }
                } catch (final NfcTagException e) {
                    Log.e("GetNFCDataActivity", "Error:" + e);
                }
            } else {
                // Reached when neither manager could be created.
                ToastHelper.showError(this, "ぬるぽ");
            }
        }
    }

    //タブレットの戻るボタン
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event){
        // Back returns RESULT_CODE with an empty intent, the same as the no-NFC path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_CODE, intent);
            finish();
            onDestroy();
        }
        // Every key, back included, is reported as not handled.
        return false;
    }

    //NFCのデータ取得を終了
    public static void stopReader(GetNFCDataActivity act) {
        // nfcReader is null when neither manager could be created, so the null check is needed.
        // Detection errors are only logged.
        if (act.nfcReader != null) {
            try {
                act.nfcReader.stopDetect();
            } catch (NfcTagException e) {
                Log.e("GetNFCDataActivity", "Error:" + e);
            }
        }
    }
}
