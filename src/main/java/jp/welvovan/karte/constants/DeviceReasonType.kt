/*
 * Enumerates low and high reason choices, each with a label, an index sugarRange from 0 to 7 and a
 * reasonValue that is 1 for LOW, 10 for HIGH and 999 for NONE. LOW_3 and HIGH_3 both have index 3,
 * so both fields are needed to pick out one entry.
 */
package jp.welvovan.karte.constants

enum class DeviceReasonType(

    val reason: String,

    val sugarRange: Int,

    val reasonValue: Int

) {

    LOW_0("未指定", 0, 1),

    LOW_1("その他", 1, 1),

    LOW_2("わからない", 2, 1),

    LOW_3("インスリンが多かった", 3, 1),

    LOW_4("運動しすぎた", 4, 1),

    LOW_5("食事をしていない", 5, 1),

    LOW_6("食事が少なかった", 6, 1),

    LOW_7("薬が多かった", 7, 1),

    HIGH_0("未指定", 0, 10),
    HIGH_1("その他", 1, 10),
    HIGH_2("わからない", 2, 10),
    HIGH_3("インスリン不足", 3, 10),
    HIGH_4("運動不足", 4, 10),
    HIGH_5("間食をした", 5, 10),
    HIGH_6("食事が多かった", 6, 10),
    HIGH_7("薬を飲み忘れた", 7, 10),

    NONE("", 999, 999);


    companion object

}
