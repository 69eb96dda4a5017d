/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package jp.welvovan.karte.viewmodel;

public interface ListSelectionViewModel {
}
