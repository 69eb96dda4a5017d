/*
 * Unchecked exception carrying a message and an optional underlying cause.
 */
package jp.welvovan.karte.utils.exception

class SystemErrorException(message: String?, cause: Throwable?) : RuntimeException(message, cause) {
}
