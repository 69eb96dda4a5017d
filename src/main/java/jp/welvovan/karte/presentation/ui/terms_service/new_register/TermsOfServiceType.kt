/*
 * Names three terms-of-service variants, one of them None, with no behaviour attached.
 */
package jp.welvovan.karte.presentation.ui.terms_service.new_register

enum class TermsOfServiceType {
    None,
    PayInstitution,
    FamilyDoctor
}
