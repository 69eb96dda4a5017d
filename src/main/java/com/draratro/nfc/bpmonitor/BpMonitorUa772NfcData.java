/*
 * Adds a movement flag to the base blood pressure record and parcels it right after the base
 * fields.
 */
package com.draratro.nfc.bpmonitor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * <p>
 *     A class that contains a blood pressure measurement record.
 * </p>
 *
 * @see com.draratro.nfc.bpmonitor.BpMonitorUa772Nfc
 */
public class BpMonitorUa772NfcData extends BloodPressureData {

    /** Movement flags of the measurement. */
    public final int movementFlag;

    /**
     * meanPressure is passed through as given, unlike the -1 that the EsH700D record forces;
     * BpMonitorUa772Nfc fills movementFlag with a value from 0 to 5.
     */
    public BpMonitorUa772NfcData(Calendar measuredAt, int systolic, int diastolic, int pulse,
                                 int meanPressure, int movementFlag) {
        super(measuredAt, systolic, diastolic, pulse, meanPressure);
        this.movementFlag = movementFlag;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The base fields must come first because the Parcel constructor calls super(in) before it
        // reads movementFlag.
        super.writeToParcel(dest, flags);
        dest.writeInt(movementFlag);
    }

    public BpMonitorUa772NfcData(Parcel in) {
        super(in);
        movementFlag = in.readInt();
    }

    /** A Parcelable creator implementation */
    public static final Parcelable.Creator<BpMonitorUa772NfcData> CREATOR
            = new Parcelable.Creator<BpMonitorUa772NfcData>() {
        @Override
        public BpMonitorUa772NfcData createFromParcel(Parcel in) {
            return new BpMonitorUa772NfcData(in);
        }

        @Override
        public BpMonitorUa772NfcData[] newArray(int size) {
            return new BpMonitorUa772NfcData[size];
        }
    };
}
