package jp.welvovan.karte.models;

/**
 * One day of tb_weight: numId is the row id; weight is the text shown, empty when none is stored.
 */
public class Weight {
    public int numId;
    public String date;
    public String time;
    public String weight;
}
