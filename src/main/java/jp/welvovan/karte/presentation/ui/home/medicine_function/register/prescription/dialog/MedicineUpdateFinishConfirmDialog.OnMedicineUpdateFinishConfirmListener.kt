/*
 * Declares a marker interface with no methods to implement.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dialog

interface OnMedicineUpdateFinishConfirmListener
