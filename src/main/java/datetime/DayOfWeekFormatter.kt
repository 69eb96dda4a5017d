/*
 * Takes the short display name from the fixed Locale.JAPAN, so the device language never changes
 * the result.
 */
package datetime

import android.content.Context
import java.util.Locale
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle

/** The short name of a day of the week, as the pickers show it (月, 火, ...). */
object DayOfWeekFormatter {
    fun format(context: Context, dayOfWeek: DayOfWeek): String = dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.JAPAN)
}
