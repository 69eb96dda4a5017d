/*
 * Nests a ViewModel interface that declares no members.
 */
package jp.welvovan.karte.presentation.ui.base

interface TrackerContract {

    interface ViewModel {

    }
}
