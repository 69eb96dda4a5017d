/*
 * Carries one blood glucose reading: a sequence number, a glucose value and a flag bitmask. Values
 * are stored exactly as set. The static helpers test single bits of a flag passed in by the
 * caller, independent of any instance.
 */
package renbero.HRJoint;

public class GlucoseMeterDataHRJoint extends DataHRJoint {
    private int		mSequenceNum;
    private int		mBloodGlucose;
    private int		mFlag;

    /** Returns the type of data. */
    @Override
    public int getDataType() {
        // The type code 0x01 distinguishes glucose readings from pedometer (0x02) and scale (0x03)
        // data.
        return 0x01;
    }

    /**
     * Each helper tests one bit independently, so several can be true at once. A flag of 0x0A
     * makes both isPreprandial (0x02) and isFasting (0x08) true.
     */
    public static boolean isPreprandial(final int flag) {
        return ((flag & 0x02) != 0);
    }

    public static boolean isPostprandial(final int flag) {
        return ((flag & 0x04) != 0);
    }

    public static boolean isFasting(final int flag) {
        return ((flag & 0x08) != 0);
    }

    public static boolean isCasual(final int flag) {
        return ((flag & 0x10) != 0);
    }

    /** Returns the sequence number. */
    public int getSequenceNum() {
        return mSequenceNum;
    }

    /** Returns the blood glucose value. */
    public int getBloodGlucose() {
        return mBloodGlucose;
    }

    /** Returns the flag. */
    public int getFlag() {
        return mFlag;
    }

    public void setmSequenceNum(int mSequenceNum) {
        this.mSequenceNum = mSequenceNum;
    }

    public void setmBloodGlucose(int mBloodGlucose) {
        this.mBloodGlucose = mBloodGlucose;
    }

    public void setFlag(int mFlag) {
        this.mFlag = mFlag;
    }

}
