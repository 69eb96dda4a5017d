package jp.welvovan.karte.presentation.ui.album_select

import android.view.LayoutInflater
import android.view.ViewGroup

/** Layout inflaters for list rows. */
object InflaterUtils {
    /** The inflater of [parent]'s context; [name] names the parent for the null check's message. */
    @JvmStatic
    fun inflaterFor(parent: ViewGroup?, name: String): LayoutInflater =
        LayoutInflater.from(requireNotNull(parent) { "$name must not be null" }.context)
}
