/*
 * Called on the main thread. On failure, result is false and the byte array is empty, not null.
 */
package jp.welvovan.karte.network.record;

/**
 * Result of one AdImageLoader download: whether it succeeded, and the image bytes.
 */
public interface ImageLoadCallback {
    void onLoaded(boolean result, byte[] responseBody);
}
