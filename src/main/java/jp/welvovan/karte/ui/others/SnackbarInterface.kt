/*
 * A marker interface with no members, for types to declare as a shared kind.
 */
package jp.welvovan.karte.ui.others

interface SnackbarInterface
