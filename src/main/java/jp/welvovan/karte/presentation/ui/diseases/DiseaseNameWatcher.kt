/*
 * Forwards every finished edit to the register screen so it can re-evaluate its button. The
 * before-change and on-change callbacks are empty, so only afterTextChanged acts.
 */
package jp.welvovan.karte.presentation.ui.diseases

import android.text.Editable
import android.text.TextWatcher

/** Re-checks whether the register button may be enabled after each edit. */
class DiseaseNameWatcher(private val activity: DiseasesRegisterActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.updateRegisterButtonState()
    }
}
