/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package jp.welvovan.karte.widgets;

public interface KeyboardVisibilityEventListener {
}
