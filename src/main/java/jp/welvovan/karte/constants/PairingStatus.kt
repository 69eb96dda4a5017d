/*
 * Encodes pairing as status 0 for unpaired and 1 for paired.
 */
package jp.welvovan.karte.constants

enum class PairingStatus(val status: Int) {

    UN_PAIRING(0),  // 未ペアリング
    PAIRING(1); // ペアリング済み
}
