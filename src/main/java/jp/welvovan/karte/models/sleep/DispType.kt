package jp.welvovan.karte.models.sleep

/**
 * Maps each display type to its lowercase string: stages, classic, manual.
 */
enum class DispType(val dispType: String) {
    STAGES("stages"),
    CLASSIC("classic"),
    MANUAL("manual")
}
