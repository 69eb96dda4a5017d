/*
 * Carries one pedometer record of step, activity, calorie, ex and distance counters as plain ints.
 * Each setter stores its argument unchanged, and each getter returns it. Type code 0x02 marks this
 * data kind.
 */
package renbero.HRJoint;

public class PedometerDataHRJoint extends DataHRJoint {

    /**
     * All counters are stored as given, with no unit conversion or range checks, and default to 0
     * until set.
     */
    private int		mStep;
    private int		mActiveStep;
    private int		mModintMin;
    private int		mTotalCalorie;
    private int		mCalorie;
    private int		mEx;
    private int		mDistance;

    /** Returns the type of data. */
    @Override
    public int getDataType() {
        // The type code 0x02 distinguishes pedometer records from glucose (0x01) and scale (0x03)
        // data.
        return 0x02;
    }

    /** Returns the step. */
    public int getStep() {
        return mStep;
    }

    /** Returns the active step. */
    public int getActiveStep() {
        return mActiveStep;
    }

    /** Returns the modint minute. */
    public int getModintMin() {
        return mModintMin;
    }

    /** Returns the total calorie. */
    public int getTotalCalorie() {
        return mTotalCalorie;
    }

    /** Returns the calorie. */
    public int getCalorie() {
        return mCalorie;
    }

    /** Returns the ex. */
    public int getEx() {
        return mEx;
    }

    /** Returns the distance. */
    public int getDistance() {
        return mDistance;
    }

    /**
     * Setters perform no validation, so negative or overflowed values pass through unchanged.
     */
    public void setmStep(int mStep) {
        this.mStep = mStep;
    }

    public void setActiveStep(int mActiveStep) {
        this.mActiveStep = mActiveStep;
    }

    public void setmModintMin(int mModintMin) {
        this.mModintMin = mModintMin;
    }

    public void setmTotalCalorie(int mTotalCalorie) {
        this.mTotalCalorie = mTotalCalorie;
    }

    public void setCalorie(int mCalorie) {
        this.mCalorie = mCalorie;
    }

    public void setEx(int mEx) {
        this.mEx = mEx;
    }

    public void setmDistance(int mDistance) {
        this.mDistance = mDistance;
    }

}
