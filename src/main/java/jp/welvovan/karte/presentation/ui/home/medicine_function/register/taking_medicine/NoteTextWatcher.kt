/*
 * Text watchers for the taking-medicine screens. NoteTextWatcher keeps only a callback from its
 * private constructor; its two public constructors bind that callback to onNoteChanged of either
 * activity, so one class serves both screens. ResultTextWatcher forwards its index together with
 * the text to onVolumeChanged, so each medicine row needs its own watcher. A null Editable arrives
 * as the empty string.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine

import android.text.Editable
import android.text.TextWatcher

/** The memo of a taking time as typed: stored in the screen's model, its size counted. */
class NoteTextWatcher private constructor(private val onNote: (String) -> Unit) : TextWatcher {
    constructor(activity: TakingMedicineRegisterActivity) : this(activity::onNoteChanged)
    constructor(activity: TakingMedicineClothesRegisterActivity) : this(activity::onNoteChanged)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = onNote(s?.toString().orEmpty())
}

/** The amount taken of one medicine of the clothes variant, as typed: stored in the screen's model. */
class ResultTextWatcher(private val activity: TakingMedicineClothesRegisterActivity, private val index: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = activity.onVolumeChanged(index, s?.toString().orEmpty())
}
