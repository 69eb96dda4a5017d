/*
 * Holds up to eight integer readings for one date string, in numbered slots glucose1 to glucose8.
 * Each slot is a boxed Integer, so a missing reading stays null and is distinct from a stored 0.
 * The getters and setters read and write the fields directly, with no range checks.
 */
package jp.welvovan.karte.models;

public class Glucose {
    public String date;
    /**
     * Slot order is fixed by the field number; nothing here ties a slot to a time of day or sorts
     * the values.
     */
    public Integer glucose1;
    public Integer glucose2;
    public Integer glucose3;
    public Integer glucose4;
    public Integer glucose5;
    public Integer glucose6;
    public Integer glucose7;
    public Integer glucose8;

    public Glucose() {
    }

    /**
     * Leaves all eight slots null; callers fill them one by one.
     */
    public Glucose(String date) {

        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getGlucose1() {
        return glucose1;
    }

    public void setGlucose1(Integer glucose1) {
        this.glucose1 = glucose1;
    }

    public Integer getGlucose2() {
        return glucose2;
    }

    public void setGlucose2(Integer glucose2) {
        this.glucose2 = glucose2;
    }

    public Integer getGlucose3() {
        return glucose3;
    }

    public void setGlucose3(Integer glucose3) {
        this.glucose3 = glucose3;
    }

    public Integer getGlucose4() {
        return glucose4;
    }

    public void setGlucose4(Integer glucose4) {
        this.glucose4 = glucose4;
    }

    public Integer getGlucose5() {
        return glucose5;
    }

    public void setGlucose5(Integer glucose5) {
        this.glucose5 = glucose5;
    }

    public Integer getGlucose6() {
        return glucose6;
    }

    public void setGlucose6(Integer glucose6) {
        this.glucose6 = glucose6;
    }

    public Integer getGlucose7() {
        return glucose7;
    }

    public void setGlucose7(Integer glucose7) {
        this.glucose7 = glucose7;
    }

    public Integer getGlucose8() {
        return glucose8;
    }

    public void setGlucose8(Integer glucose8) {
        this.glucose8 = glucose8;
    }
}
