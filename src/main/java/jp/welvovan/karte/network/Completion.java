/*
 * Declares a generic interface with type parameter T and no methods.
 */
package jp.welvovan.karte.network;

public interface Completion<T> {
}
