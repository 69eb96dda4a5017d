/*
 * A plain mutable bean with a no-argument constructor and a getter and setter for each field.
 * Fields stay 0 or null until they are set.
 */
package jp.welvovan.karte.models;

/**
 * One advertisement row of tb_ad as DatabaseHelper.selectAd gives it to the ad list: type 1 is a
 * banner (image bytes), type 2 a text ad; url is the link opened on tap.
 */
public class Ads {
    private int id;
    private int type;
    private String url;
    /**
     * The array is stored and returned as it is, not copied, so changes through either reference
     * are shared.
     */
    private byte[] imageBytes;
    private String text;

    public Ads() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public byte[] getImageBytes() { return imageBytes; }
    public void setImageBytes(byte[] imageBytes) { this.imageBytes = imageBytes; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
