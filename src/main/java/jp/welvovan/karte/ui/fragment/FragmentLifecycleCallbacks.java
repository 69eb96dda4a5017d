/*
 * Declares an empty callback interface with no methods.
 */
package jp.welvovan.karte.ui.fragment;

public interface FragmentLifecycleCallbacks {
}
