/*
 * Provides a function object that takes three Boolean flags and ignores them.
 */
package jp.welvovan.karte.utils

internal object SampleSizeStreamCallback : (Boolean, Boolean, Boolean) -> Unit {
    override fun invoke(p1: Boolean, p2: Boolean, p3: Boolean) {}
}
