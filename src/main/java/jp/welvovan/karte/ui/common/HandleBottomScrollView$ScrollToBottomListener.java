/*
 * Declares an empty listener interface with no methods.
 */
package jp.welvovan.karte.ui.common;

public interface HandleBottomScrollView$ScrollToBottomListener {
}
