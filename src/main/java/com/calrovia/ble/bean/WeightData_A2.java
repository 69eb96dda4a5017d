/*
 * Holds one scale measurement as public fields that callers fill and read directly: identity
 * strings, raw weight and impedance readings, derived body-composition figures, unit, battery and
 * status codes. It can cross Android component boundaries as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor reads them back in that same order, so
 * the two must always change together. toString dumps every field, while toLogString gives a
 * shorter line for logs.
 */
package com.calrovia.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;


public class WeightData_A2 implements Parcelable {

    public String deviceSn;
    public String broadcastId; // 广播id
    public String date;
    /**
     * Starts as four zero bytes and must not be null, because writeToParcel reads its length
     * before writing the bytes.
     */
    public byte[] utcBytes = new byte[4]; // 当前上报的数据的UTC时间
    public String deviceId;
    public int userNo;
    public double weight; // 体重测量值
    public double weightDecimal; // 体重测量的小数点后两位
    public double resistance1; // 第一次阻抗值
    public double resistance2; // 第二次阻抗值
    /**
     * Defaults to the empty string rather than null, so a fresh instance prints and parcels an
     * empty unit.
     */
    public String unit = "";
    public int flag;
    public double voltageData; // 蓝牙秤电池电压
    public byte battery; // 设备的电量

    public float basalMetabolism; // 基础代谢
    public float bodyFatRatio; // 体脂率
    public float bodyWaterRatio; // 水分
    public float visceralFatLevel; // 内脏脂肪等级
    public float muscleMassRatio; // 肌肉率
    public float boneDensity; // 骨密度
    public int weightStatus; // 体重测量稳定表示
    public int impedanceStatus; // 阻抗表示
    public boolean hasAppendMeasurement; // 是否可以进行充许的测量
    public String accuracyStatus;

    public double lbWeightValue;

    public double stWeightValue;

    public int stSectionValue;

    /**
     * Leaves every other field at its Java default, with utcBytes at four zero bytes and unit
     * empty.
     */
    public WeightData_A2() {
        flag = 0;
    }

    @Override
    public final String toString() {
        // Lists every field, and passes utcBytes through Arrays.toString so the byte values are
        // printed rather than the array reference.
        return "WeightData_A2 [deviceSn=" + this.deviceSn + ", broadcastId=" + this.broadcastId + ", date=" + this.date + ", UTCbytes=" + Arrays.toString(this.utcBytes) + ", deviceId=" + this.deviceId + ", userNo=" + this.userNo + ", weight=" + this.weight + "" + this.weightDecimal + ", resistance_1=" + this.resistance1 + ", resistance_2=" + this.resistance2 + ", " + "deviceSelectedUnit=" + unit + ", flag=" + flag + ", BasalMetabolism=" + basalMetabolism + ", BodyFatRatio=" + bodyFatRatio + ", BodyWaterRatio=" + bodyWaterRatio + ", VisceralFatLevel=" + visceralFatLevel + ", MuscleMassRatio=" + muscleMassRatio + ", BoneDensity=" + boneDensity + ", Battery=" + battery + ", weightStatus=" + weightStatus + ", impedanceStatus=" + impedanceStatus + ", voltageData=" + voltageData + ", hasAppendMeasurement=" + hasAppendMeasurement + ", accuracyStatus=" + accuracyStatus + ", lbWeightValue=" + lbWeightValue + ", stWeightValue=" + stWeightValue + ", stSectionValue=" + stSectionValue + "]";
    }

    public final String toLogString() {
        // Shorter form for logs: it omits deviceSn, broadcastId, utcBytes, the weight, impedance
        // and accuracy status fields, and the lb and st values.
        String str = "WeightData [deviceId=" + deviceId + ", date=" + date + ", userNo=" + userNo + ", weight=" + weight + "" + weightDecimal + ", resistance_1=" + resistance1 + ", resistance_2=" + resistance2 + ", unit=" + unit + ", flag=" + flag + ", BasalMetabolism=" + basalMetabolism + ", BodyFatRatio=" + bodyFatRatio + ", BodyWaterRatio=" + bodyWaterRatio + ", VisceralFatLevel=" + visceralFatLevel + ", MuscleMassRatio=" + muscleMassRatio + ", BoneDensity=" + boneDensity + ", Battery=" + battery + ", voltageData=" + voltageData + ", hasAppendMeasurement=";
        str += hasAppendMeasurement;
        return str + "]";
    }

    @Override
    public final int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        // This write order is the wire format. The Parcel constructor reads the same fields in
        // exactly this order, so adding, removing or reordering a field here without the same
        // change there shifts every later field onto the wrong bytes.
        dest.writeString(deviceSn);
        dest.writeString(broadcastId);
        dest.writeString(date);
        // The length goes first so the reader can allocate a matching array, because readByteArray
        // requires the target array to be the same size as the one written.
        dest.writeInt(utcBytes.length);
        dest.writeByteArray(utcBytes);
        dest.writeString(deviceId);
        dest.writeInt(userNo);
        dest.writeDouble(weight);
        dest.writeDouble(weightDecimal);
        dest.writeDouble(resistance1);
        dest.writeDouble(resistance2);
        dest.writeString(unit);
        dest.writeInt(flag);
        dest.writeFloat(basalMetabolism);
        dest.writeFloat(bodyFatRatio);
        dest.writeFloat(bodyWaterRatio);
        dest.writeFloat(visceralFatLevel);
        dest.writeFloat(muscleMassRatio);
        dest.writeFloat(boneDensity);
        dest.writeByte(battery);
        dest.writeInt(weightStatus);
        dest.writeInt(impedanceStatus);
        // The boolean travels as a byte 1 or 0 and is restored as true for any nonzero byte.
        dest.writeByte((byte) (hasAppendMeasurement ? 1 : 0));
        dest.writeDouble(lbWeightValue);
        dest.writeDouble(stWeightValue);
        dest.writeInt(stSectionValue);
        dest.writeString(accuracyStatus);
    }

    /**
     * Android looks up this static CREATOR field when it rebuilds instances from a Parcel.
     */
    public static final Creator CREATOR = new WeightDataA2Creator();

    public WeightData_A2(Parcel source) {
        // The object starts as the no-argument constructor would leave it, and then the parceled
        // fields below overwrite their defaults.
        this.flag = 0;

        this.deviceSn = source.readString();
        this.broadcastId = source.readString();
        this.date = source.readString();
        // The array is sized from the parceled length, for example 4 for the default array, so the
        // size check inside readByteArray passes.
        int length = source.readInt();
        this.utcBytes = new byte[length];
        source.readByteArray(this.utcBytes);
        this.deviceId = source.readString();
        this.userNo = source.readInt();
        this.weight = source.readDouble();
        this.weightDecimal = source.readDouble();
        this.resistance1 = source.readDouble();
        this.resistance2 = source.readDouble();
        this.unit = source.readString();
        this.flag = source.readInt();
        this.basalMetabolism = source.readFloat();
        this.bodyFatRatio = source.readFloat();
        this.bodyWaterRatio = source.readFloat();
        this.visceralFatLevel = source.readFloat();
        this.muscleMassRatio = source.readFloat();
        this.boneDensity = source.readFloat();
        this.battery = source.readByte();
        this.weightStatus = source.readInt();
        this.impedanceStatus = source.readInt();
        this.hasAppendMeasurement = source.readByte() != 0;
        this.lbWeightValue = source.readDouble();
        this.stWeightValue = source.readDouble();
        this.stSectionValue = source.readInt();
        this.accuracyStatus = source.readString();
    }
}
