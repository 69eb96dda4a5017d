/*
 * Declares no members, and its private constructor prevents creating instances.
 */
package jp.welvovan.karte.utils;

public class PhotoUtils {

    private PhotoUtils() {
        // Do nothing.
    }
}
