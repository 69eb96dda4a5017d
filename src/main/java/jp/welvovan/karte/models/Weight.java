/*
 * A public-field holder; weight is kept as text, so callers parse it themselves.
 */
package jp.welvovan.karte.models;

/**
 * One day of tb_weight: time of measurement and the weight as text ("" when none was stored).
 */
public class Weight {
    public int numId;
    public String date;
    public String time;
    public String weight;

    public Weight() {
    }
}
