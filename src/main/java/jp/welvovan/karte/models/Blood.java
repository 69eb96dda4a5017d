/*
 * Holds one day's readings, keyed by a date string, in up to four slots, each made of a time plus
 * a high and a low integer. Only the date is marked non-null and every slot value may be null. The
 * accessors pass values in and out unchanged, so any range rule or pairing between time, high and
 * low is left to callers.
 */
package jp.welvovan.karte.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Blood {

    /**
     * Exposed through getId and setId; stays 0 when the no-argument constructor is used.
     */
    public int numId;
    @Nullable
    public String time;
    @NonNull
    public String date;
    @Nullable
    public Integer high;
    @Nullable
    public Integer low;

    /**
     * Slots two to four repeat the layout of the first; boxed Integer fields let an empty reading
     * stay null instead of reading as 0.
     */
    @Nullable
    public String time2;
    @Nullable
    public Integer high2;
    @Nullable
    public Integer low2;

    @Nullable
    public String time3;
    @Nullable
    public Integer high3;
    @Nullable
    public Integer low3;

    @Nullable
    public String time4;
    @Nullable
    public Integer high4;
    @Nullable
    public Integer low4;

    public Blood() {
    }

    /**
     * Fills only the id, the date and the first slot's time; all readings start null and are set
     * afterwards through the setters.
     */
    public Blood(int id, String date, String time) {
        this.numId = id;
        this.date = date;
        this.time = time;

    }

    public int getId() {
        return numId;
    }

    public void setId(int id) {
        this.numId = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getHigh() {
        return high;
    }

    public void setHigh(Integer high) {
        this.high = high;
    }

    public Integer getLow() {
        return low;
    }

    public void setLow(Integer low) {
        this.low = low;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public Integer getHigh2() {
        return high2;
    }

    public void setHigh2(Integer high2) {
        this.high2 = high2;
    }

    public Integer getLow2() {
        return low2;
    }

    public void setLow2(Integer low2) {
        this.low2 = low2;
    }

    public String getTime3() {
        return time3;
    }

    public void setTime3(String time3) {
        this.time3 = time3;
    }

    public Integer getHigh3() {
        return high3;
    }

    public void setHigh3(Integer high3) {
        this.high3 = high3;
    }

    public Integer getLow3() {
        return low3;
    }

    public void setLow3(Integer low3) {
        this.low3 = low3;
    }

    public String getTime4() {
        return time4;
    }

    public void setTime4(String time4) {
        this.time4 = time4;
    }

    public Integer getHigh4() {
        return high4;
    }

    public void setHigh4(Integer high4) {
        this.high4 = high4;
    }

    public Integer getLow4() {
        return low4;
    }

    public void setLow4(Integer low4) {
        this.low4 = low4;
    }
}
