/*
 * A public-field holder; numId starts at 0 and name at null until assigned.
 */
package jp.welvovan.karte.models;

/**
 * One row of tb_disclosed_info: numId is the partner patient id, name the disclosed party's name.
 */
public class DisclosedInfo {
    public int numId;
    public String name;

    public DisclosedInfo() {
    }
}
