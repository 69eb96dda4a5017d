package jp.welvovan.karte.network;

/**
 * Declares no members, and T is not used by the interface itself.
 */
public interface BackgroundWork<T> {
}
