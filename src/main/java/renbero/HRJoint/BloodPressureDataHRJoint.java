/*
 * Holds one blood pressure reading as plain ints: systolic, diastolic and mean arterial pressure,
 * pulse rate and ihb, plus the date and device id it inherits. No setter checks its value.
 */
package renbero.HRJoint;

public class BloodPressureDataHRJoint extends DataHRJoint {

    int DiastolicPressure;
    int MeanArterialPressure;
    int PulseRate;
    int SystolicPressure;
    int ihb;

    /**
     * Returns 0, the value of DataHRJoint.BloodPressureData, so callers can pick this subtype by
     * its type code.
     */
    public int getDataType() {
        return 0;
    }

    public int getDiastolicPressure() {
        return this.DiastolicPressure;
    }

    public int getIhb() {
        return this.ihb;
    }

    public int getMeanArterialPressure() {
        return this.MeanArterialPressure;
    }

    public int getPulseRate() {
        return this.PulseRate;
    }

    public int getSystolicPressure() {
        return this.SystolicPressure;
    }

    public void setDiastolicPressure(int i) {
        this.DiastolicPressure = i;
    }

    public void setIhb(int ihb) {
        this.ihb = ihb;
    }

    public void setMeanArterialPressure(int i) {
        this.MeanArterialPressure = i;
    }

    public void setPulseRate(int i) {
        this.PulseRate = i;
    }

    public void setSystolicPressure(int i) {
        this.SystolicPressure = i;
    }
}
