/*
 * Shares one formatter for dates written as four-digit year, two-digit month and two-digit day.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function

import org.threeten.bp.format.DateTimeFormatter

interface MedicineConstants {
    companion object {
        val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    }
}
