/*
 * Runs the medicine name search. SearchTextWatcher restarts a 500 ms timer on every edit and
 * schedules the activity's SearchTimerTask. SearchRunnable reads the trimmed keyword and calls
 * medicineSearch on the activity's view model. MedicineSearchAdapter lists the pharmName of each
 * result, marks no row, and posts the tapped result to medicineSearchResult.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.search

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import java.util.Timer
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.TextListAdapter

/** The medicine master's hits by name; a tap chooses one. */
class MedicineSearchAdapter(viewModel: MedicineSearchViewModel) : TextListAdapter(
    { viewModel.medicineSearchModel.value?.results.orEmpty().map { it.pharmName } }, { -1 },
    { viewModel.medicineSearchResult.value = viewModel.medicineSearchModel.value!!.results!![it] })

/** Starts the screen with no search shown. */
object SearchHelper {
    fun setup(viewModel: MedicineSearchViewModel) {
        // A null model gives the search adapter no rows.
        viewModel.medicineSearchModel.value = null
    }
}

/** The keyword as typed: the search runs once typing has paused for a moment. */
class SearchTextWatcher(private val activity: MedicineSearchActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // Cancelling the previous timer drops a search that has not yet run. For example, three
        // letters typed 200 ms apart trigger only one search, 500 ms after the last letter.
        activity.searchTimer?.cancel()
        activity.searchTimer = Timer().apply {
            activity.timerTask = activity.SearchTimerTask()
            schedule(activity.timerTask, 500)
        }
    }
}

/** Searches the master for the keyword in the screen's field (an empty one searches nothing). */
class SearchRunnable(private val activity: MedicineSearchActivity) : Runnable {
    override fun run() {
        val keyword = activity.binding.searchEditText.text.toString().trim()
        // A keyword of only spaces trims to empty and is not searched.
        if (keyword.isNotEmpty()) {
            ViewModelProvider(activity, activity.viewModelFactory).get(MedicineSearchViewModel::class.java).medicineSearch(keyword)
        }
    }
}
