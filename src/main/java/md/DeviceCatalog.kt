/*
 * Groups known device model names into three lists and maps a model name to the index of its list.
 * categoryOf checks the lists in order, so a name found in two lists gets the first list's number.
 */
package md

import java.util.Calendar
import java.util.Date

/** The OMRON connect devices the app takes readings from, by category (0 blood pressure, 1 scale, 2 activity). */
class DeviceCatalog {
    val bloodPressureDevices = listOf(
        "HEM-6323T", "HEM-6324T", "HEM-6325T", "HEM-7271T", "HEM-7281T", "HEM-7282T", "HEM-7325T", "HEM-7511T", "HEM-7158T-JC"
    )
    val scaleDevices = listOf("HBF-255T", "HBF-256T")
    val activityDevices = listOf("HJA-405T")

    /** 0, 1 or 2 for a known device type, -1 otherwise. */
    fun categoryOf(deviceType: String): Int = when (deviceType) {
        in bloodPressureDevices -> 0
        in scaleDevices -> 1
        in activityDevices -> 2
        else -> -1
    }

    companion object {
        /**
         * Gives now minus the given number of calendar days, keeping the time of day. For example,
         * 7 gives the same clock time one week earlier, and a negative value moves forward.
         */
        @JvmStatic
        fun dateDaysAgo(days: Int): Date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -days) }.time
    }
}
