/*
 * Watches edited text, removes its commas, parses what remains as a number and passes the
 * default-locale formatted result to the callback; it never writes back into the edited text
 * itself.
 */
package jp.welvovan.karte.utils

import android.text.Editable
import android.text.TextWatcher
import java.text.NumberFormat
import kotlin.text.Regex

class CommaTextWatcher(val callback: Callback?) : TextWatcher {

	private val numberFormat = NumberFormat.getInstance()
	private val regex = Regex(",")

	override fun afterTextChanged(editable: Editable?) {
		// Stripping every comma first lets already-grouped input such as "1,234,5" parse as 12345;
		// empty or non-numeric text yields null, and then no callback fires.
		val value = editable?.toString()?.replace(regex, "")

		val doubleValue = value?.toDoubleOrNull()
		doubleValue?.let { doubleValue ->

			// format時に整形する
			val newValue = numberFormat.format(doubleValue)
			callback?.onTextFormatted(newValue)

		}

	}

	override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

	}

	override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

	}

	/**
	 * Receives the text formatted by [NumberFormat].
	 */
	interface Callback {

		fun onTextFormatted(text: String)

	}

}
