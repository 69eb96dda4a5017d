/*
 * An empty marker interface with no members or behaviour.
 */
package jp.welvovan.karte.presentation

interface PresentationComponent
