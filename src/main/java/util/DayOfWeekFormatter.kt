/*
 * Turns a day of the week into its short Japanese label.
 */
package util

import android.content.Context
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle
import java.util.Locale

/** The short weekday label of the date pickers (月, 火, ...). */
object DayOfWeekFormatter {
    /**
     * The locale is fixed to Japanese, so the label does not follow the device language.
     */
    @JvmStatic
    fun format(context: Context, dayOfWeek: DayOfWeek): String = dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.JAPAN)

    /** Same as [format]. */
    @JvmStatic
    fun formatOf(context: Context, dayOfWeek: DayOfWeek): String = format(context, dayOfWeek)
}
