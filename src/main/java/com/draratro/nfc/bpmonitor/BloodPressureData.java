package com.draratro.nfc.bpmonitor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * <p>
 *     A class that contains a set of blood pressure measurement data.
 * </p>
 */
public class BloodPressureData implements Parcelable {

    /** Time when measured the record. */
    public final Calendar measuredAt;
    /** Systolic pressure */
    public final int systolic;
    /** Diastolic pressure */
    public final int diastolic;
    /** Pulse */
    public final int pulse;
    /** Mean pressure */
    public final int meanPressure;

    /**
     * <p>
     *     Constructs a blood pressure record.
     * </p>
     *
     * @param measuredAt Time when the record was measured
     * @param systolic Systolic pressure
     * @param diastolic Diastolic pressure
     * @param pulse Pulse
     * @param meanPressure Mean pressure
     */
    public BloodPressureData(Calendar measuredAt, int systolic, int diastolic,
            int pulse, int meanPressure) {
        this.measuredAt = measuredAt;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.meanPressure = meanPressure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence flag (1 or 0) and then six fields, so only second precision is kept.
        // MONTH is written zero-based, as Calendar returns it.
        if (measuredAt != null) {
            dest.writeInt(1);
            dest.writeInt(measuredAt.get(Calendar.YEAR));
            dest.writeInt(measuredAt.get(Calendar.MONTH));
            dest.writeInt(measuredAt.get(Calendar.DATE));
            dest.writeInt(measuredAt.get(Calendar.HOUR_OF_DAY));
            dest.writeInt(measuredAt.get(Calendar.MINUTE));
            dest.writeInt(measuredAt.get(Calendar.SECOND));
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(systolic);
        dest.writeInt(diastolic);
        dest.writeInt(pulse);
        dest.writeInt(meanPressure);
    }

    /**
     * The read order must mirror writeToParcel exactly, including the presence flag.
     */
    public BloodPressureData(Parcel in) {
        if (in.readInt() != 0) {
            int measuredAtYear = in.readInt();
            int measuredAtMonth = in.readInt();
            int measuredAtDate = in.readInt();
            int measuredAtHourOfDay = in.readInt();
            int measuredAtMinute = in.readInt();
            int measuredAtSecond = in.readInt();

            measuredAt = Calendar.getInstance();
            // Clearing first keeps milliseconds and unset fields from taking the current time.
            measuredAt.clear();
            measuredAt.set(measuredAtYear, measuredAtMonth, measuredAtDate,
                    measuredAtHourOfDay, measuredAtMinute, measuredAtSecond);
        } else {
            measuredAt = null;
        }
        systolic = in.readInt();
        diastolic = in.readInt();
        pulse = in.readInt();
        meanPressure = in.readInt();
    }

    /** A Parcelable creator implementation */
    public static final Parcelable.Creator<BloodPressureData> CREATOR
            = new Parcelable.Creator<BloodPressureData>() {
        @Override
        public BloodPressureData createFromParcel(Parcel in) {
            return new BloodPressureData(in);
        }

        @Override
        public BloodPressureData[] newArray(int size) {
            return new BloodPressureData[size];
        }
    };

    public Calendar getDate() { return measuredAt; }
    public int getSystolicPressure() { return systolic; }
    public int getDiastolicPressure() { return diastolic; }
    public int getPulseRate() { return pulse; }
    /** -1 when the device gives none. */
    public int getMeanArterialPressure() { return meanPressure; }
}
