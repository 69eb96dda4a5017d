/*
 * Fixed search radii, each pairing a display label with its number, for example "1km" with 1_000.
 */
package jp.welvovan.karte.models.medical_institution

enum class Distance(val display: String, val range: Int) {
    RANGE_100("100m", 100),
    RANGE_200("200m", 200),
    RANGE_500("500m", 500),
    RANGE_1000("1km", 1_000),
    RANGE_2000("2km", 2_000),
    RANGE_3000("3km", 3_000),
    RANGE_5000("5km", 5_000)
}
