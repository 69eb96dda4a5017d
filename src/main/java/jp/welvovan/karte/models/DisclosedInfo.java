package jp.welvovan.karte.models;

/**
 * One disclosure (information-sharing) partner from tb_disclosed_info: numId is its patient_id.
 */
public class DisclosedInfo {
    public int numId;
    public String name;
}
