/*
 * Two registration states for a card: unregistered or registered.
 */
package jp.welvovan.karte.presentation.ui.medical_institution

enum class CardResistedType {
    Unregistered,
    Registered
}
