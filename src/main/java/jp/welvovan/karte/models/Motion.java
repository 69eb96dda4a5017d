/*
 * A public-field holder; the counts start at 0 and date at null until filled.
 */
package jp.welvovan.karte.models;

/**
 * One day of tb_motion: steps and walking minutes, and the medium-intensity steps and minutes.
 */
public class Motion {
    public String date;
    public int step;
    public int minutes;
    public int step2;
    public int minutes2;

    public Motion() {
    }
}
