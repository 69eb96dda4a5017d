/*
 * One activity record. The superclass holds the calendar and four step counts, and this subclass
 * adds three more integers, which the readers set to -1 when their data layout lacks them. Records
 * move between processes as a Parcelable, with the superclass fields written first and these three
 * after.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * PedometerUw201NfcDataは各活動量データを表すクラスです。
 */
public class PedometerUw201NfcData extends PedometerData {

	public final int calories;
	public final int activeMinutes;
	public final int distance;

	/**
	 * コンストラクタ
	 * @hide
	 */
	public PedometerUw201NfcData(Calendar cal,
							int totalSteps,
							int horizontalSteps,
							int verticalSteps,
							int activeSteps,
							int calories,
							int activeMinutes,
							int distance) {
		super(cal, totalSteps, horizontalSteps, verticalSteps, activeSteps);
		this.calories = calories;
		this.activeMinutes = activeMinutes;
		this.distance = distance;
	}

	/** @hide */
	@Override
    public final int describeContents() {
		return 0;
	}

	/* Parcelable implementation. */

	/** @hide */
	@Override
    public final void writeToParcel(Parcel dest, int flags) {
		// The three ints must be written in the same order the Parcel constructor reads them,
		// after the superclass fields, or every later value shifts.
		super.writeToParcel(dest, flags);
		dest.writeInt(calories);
		dest.writeInt(activeMinutes);
		dest.writeInt(distance);
	}

	/** @hide */
	public static final Parcelable.Creator<PedometerUw201NfcData> CREATOR = new Parcelable.Creator<PedometerUw201NfcData>() {
		@Override
	    public PedometerUw201NfcData createFromParcel(Parcel in) {
			return new PedometerUw201NfcData(in);
		}
		@Override
	    public PedometerUw201NfcData[] newArray(int size) {
			return new PedometerUw201NfcData[size];
		}
	};

	/** @hide */
	public PedometerUw201NfcData(Parcel in) {
		// Reads the superclass fields first, mirroring writeToParcel.
		super(in);
		calories = in.readInt();
		activeMinutes = in.readInt();
		distance = in.readInt();
	}

}
