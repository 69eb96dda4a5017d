/*
 * Holds one dated set of left and right values: for each side a float measurement, an age string,
 * an age text and a second float. Fields are public and boxed, so any value can stay null, and the
 * accessors pass values through unchanged.
 */
package jp.welvovan.karte.models;

public class Cavi {
    public String date;
    /**
     * Left-side group; caviR through caviAbiR mirror it for the right side.
     */
    public Float caviL;
    /**
     * Kept as a String rather than a number, so no parsing or range check happens here.
     */
    public String caviLAge;
    public String caviLAgeText;
    public Float caviAbiL;
    public Float caviR;
    public String caviRAge;
    public String caviRAgeText;
    public Float caviAbiR;

    public Cavi() {
    }

    /**
     * Sets only the date; every left and right value stays null until its setter runs.
     */
    public Cavi(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Float getCaviL() {
        return caviL;
    }

    public void setCaviL(Float caviL) {
        this.caviL = caviL;
    }

    public String getCaviLAge() {
        return caviLAge;
    }

    public void setCaviLAge(String caviLAge) {
        this.caviLAge = caviLAge;
    }

    public String getCaviLAgeText() {
        return caviLAgeText;
    }

    public void setCaviLAgeText(String caviLAgeText) {
        this.caviLAgeText = caviLAgeText;
    }

    public Float getCaviAbiL() {
        return caviAbiL;
    }

    public void setCaviAbiL(Float caviAbiL) {
        this.caviAbiL = caviAbiL;
    }

    public Float getCaviR() {
        return caviR;
    }

    public void setCaviR(Float caviR) {
        this.caviR = caviR;
    }

    public String getCaviRAge() {
        return caviRAge;
    }

    public void setCaviRAge(String caviRAge) {
        this.caviRAge = caviRAge;
    }

    public String getCaviRAgeText() {
        return caviRAgeText;
    }

    public void setCaviRAgeText(String caviRAgeText) {
        this.caviRAgeText = caviRAgeText;
    }

    public Float getCaviAbiR() {
        return caviAbiR;
    }

    public void setCaviAbiR(Float caviAbiR) {
        this.caviAbiR = caviAbiR;
    }
}
