/*
 * Turns a threetenbp DayOfWeek into its short Japanese name, whatever the device's locale is.
 */
package weekday

import android.content.Context
import java.util.Locale
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle

/** The short Japanese name of a weekday (月, 火, ...), as the date pickers show it. */
object DayOfWeekFormatter {
    @JvmStatic
    fun format(context: Context, dayOfWeek: DayOfWeek): String = dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.JAPANESE)
}
