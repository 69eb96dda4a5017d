/*
 * Base activity that picks its layout by class name and installs the toolbar as the action bar
 * with an up arrow. It also gives subclasses helpers for the spinner and the error dialog.
 */
package jp.welvovan.karte.ui.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import jp.welvovan.karte.R

/**
 * Base of the list screens of the family-doctor search (prefecture, city, subject): a toolbar with
 * the screen's title and an up arrow, a progress spinner and the load-error dialog. Each screen's
 * layout is named after its class (SelectCityActivity -> activity_select_city) and holds the views
 * with the ids toolbar and progress_view.
 */
abstract class BaseToolbarActivity : AppCompatActivity() {

    /** Title of the screen, shown in the toolbar unless [getTitleText] is overridden. */
    open fun getScreenTitle(): String = ""

    /** Text of the toolbar title. */
    open fun getTitleText(): String = getScreenTitle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView has to run before the toolbar lookup, which needs the inflated layout.
        setContentView(layoutOf(javaClass.simpleName))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            title = getTitleText()
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /** "SelectCityActivity" -> R.layout.activity_select_city */
    private fun layoutOf(className: String): Int {
        val base = className.removeSuffix("Activity")
        // Each capital gets an underscore and is lowercased: SelectCity becomes _select_city, so
        // the name is activity_select_city.
        val name = "activity" + base.replace(Regex("([A-Z])")) { "_" + it.value.lowercase() }
        // getIdentifier returns 0 when no layout of that name exists, and setContentView then
        // fails on the unknown resource.
        return resources.getIdentifier(name, "layout", packageName)
    }

    /** Shows ([show] true) or hides the spinner over the list. */
    fun showProgress(show: Boolean) {
        // findViewById gives null when the layout has no progress_view, and then nothing changes.
        findViewById<View>(R.id.progress_view)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Tells the user that the list could not be loaded. */
    fun showErrorDialog() {
        // A finishing activity should not open a new dialog, because its window may already be
        // going, so the call returns early.
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_cmn_error_title)
            .setMessage(R.string.message_error_default)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** Same as [showErrorDialog]. */
    fun showError() = showErrorDialog()

    /** Same as [showErrorDialog]. */
    fun showLoadError() = showErrorDialog()
}
