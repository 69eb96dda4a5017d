/*
 * Base for a serializable device reading with a date and a device id, both null until set. Each
 * subclass reports its kind through getDataType as one of the four codes 0 to 3 below.
 */
package renbero.HRJoint;

import java.io.Serializable;
import java.util.Calendar;

public abstract class DataHRJoint implements Serializable {
    public static final int BloodPressureData = 0;
    public static final int GlucoseMeterData = 1;
    public static final int PedometerData = 2;
    public static final int WScaleData = 3;
    Calendar date;
    String deviceSid;

    public abstract int getDataType();

    public Calendar getDate() {
        return this.date;
    }

    public String getDeviceSid() {
        return this.deviceSid;
    }

    public void setDate(Calendar calendar) {
        this.date = calendar;
    }

    public void setDeviceSid(String deviceSid) {
        this.deviceSid = deviceSid;
    }
}
