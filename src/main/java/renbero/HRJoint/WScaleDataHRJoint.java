/*
 * Carries one body scale reading. Setters take scaled integers and store weight, body fat rate and
 * BMI as decimals, while units and basal metabolism are kept as given. Type code 0x03 marks this
 * data kind.
 */
package renbero.HRJoint;

public class WScaleDataHRJoint extends DataHRJoint {
    /**
     * Divisors for converting raw integer inputs: weight in thousandths, and body fat rate and BMI
     * in tenths.
     */
    private static final double		CONSTANT_KG = 1000.00;
    private static final double		CONSTANT_PERCENT = 10.00;

    private int		mUnits;
    private double	mWeight;
    private double	mBodyFatRate;
    private double	mBmi;
    private int		mBasalMetabolism;

    /** Returns the type of data. */
    @Override
    public int getDataType() {
        // The type code 0x03 distinguishes scale readings from glucose (0x01) and pedometer (0x02)
        // data.
        return 0x03;
    }

    /** Returns the units. */
    public int getUnits() {
        return mUnits;
    }

    /** Returns the weight. */
    public double getWeight() {
        return mWeight;
    }

    /** Returns the body fat ratio .*/
    public double getBodyFatRate() {
        return mBodyFatRate;
    }

    /** Returns the BMI. */
    public double getBmi() {
        return mBmi;
    }

    /** Returns the basal metabolism. */
    public int getBasalMetabolism() {
        return mBasalMetabolism;
    }

    public void setUnits(int mUnits) {
        this.mUnits = mUnits;
    }

    public void setmWeight(int value) {
        // The cast to double keeps the fraction. For example, 65400 becomes 65.4, whereas integer
        // division would give 65.
        this.mWeight = (double)value / CONSTANT_KG;
    }

    public void setmBodyFatRate(int value) {
        // Stored in tenths, so a raw 225 becomes 22.5. setmBmi applies the same scale.
        this.mBodyFatRate = (double)value / CONSTANT_PERCENT;
    }

    public void setmBmi(int value) {
        this.mBmi = (double)value / CONSTANT_PERCENT;
    }

    public void setmBasalMetabolism(int mBasalMetabolism) {
        this.mBasalMetabolism = mBasalMetabolism;
    }

}
