/*
 * Gives each payment result a string value; the when must cover every entry, so adding one forces
 * a new branch.
 */
package jp.welvovan.karte.constants

enum class PaymentStatus {

    Success;

    val value: String get() {
        return when (this) {
            Success -> "success"
        }
    }

}
