// Stands in for Google Play services' LocationRequest: interval and priority.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval = 3_600_000L;
    private int priority = 102;
    public long getInterval() { return interval; }
    public void setInterval(long millis) { interval = millis; }
    public int getPriority() { return priority; }
    public void setPriority(int p) { priority = p; }
}
