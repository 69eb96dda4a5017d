/*
 * Pairs each timing code, "1" to "8", with a display label in timingValue, and NONE uses the code
 * "NONE".
 */
package jp.welvovan.karte.constants

enum class DeviceTimingType(

    val timing: String,

    val timingValue: String

){

    TIMING_1("1", "朝食前"),

    TIMING_2("2", "朝食後"),

    TIMING_3("3", "昼食前"),

    TIMING_4("4", "昼食後"),

    TIMING_5("5", "夕食前"),

    TIMING_6("6", "夕食後"),

    TIMING_7("7", "就寝前"),

    TIMING_8("8", "夜間"),

    NONE("NONE", "");

    companion object
}
