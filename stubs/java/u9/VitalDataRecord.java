// Stands in for the OMRON connect SDK's vital data record (the SDK cannot be had here).
package u9;

public class VitalDataRecord {
    public int indexId;
    public long startDate;
    public int measurement;
    public int exponent;
}
