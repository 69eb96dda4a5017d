/*
 * Shows the list of prefectures, fetched over HTTP, in a plain ListView. onCreate shows progress,
 * starts with an empty list and binds it to an ArrayAdapter, and installs a listener that either
 * refills the adapter or hides progress and shows an error dialog. It then reads the query string
 * from DatabaseHelper and runs an HttpRequestTask whose PrefectureResponseHandler is expected to
 * call back into that listener. The injected factory is set inside onCreate before anything reads
 * the lazily built clinic view model, which is used only for screen tracking in onResume.
 */
package jp.welvovan.karte.ui.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.network.HttpRequestTask
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicViewModel
import jp.welvovan.karte.viewmodel.PrefectureResponseHandler
import jp.welvovan.karte.viewmodel.SelectPrefectureViewModel
import jp.welvovan.karte.utils.NetworkUtils

class SelectPrefectureActivity : BaseToolbarActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var prefectureViewModel: SelectPrefectureViewModel
    var prefectureAdapter: ArrayAdapter<String>? = null

    /**
     * Built on first access, which is in onResume, after onCreate has assigned viewModelFactory;
     * reading it earlier would throw because the lateinit factory is still unset.
     */
    private val clinicViewModel: RegisterPrimaryClinicViewModel by lazy {
        RegisterPrimaryClinicViewModel::class.java.let {
            ViewModelProvider(this, viewModelFactory).get(
                it
            )
        }
    }

    companion object {
        const val NO_RESULT = 0
    }

    override fun getScreenTitle(): String {
        return getString(R.string.select_prefecture)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK counts; this screen then passes RESULT_OK on to
        // whatever started it and closes, and any other result leaves it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides the screen out to the right, reversing the forward transition, after super has
        // started finishing.
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent =
            AppComponentProvider.from(applicationContext)
        // Must run before onResume touches clinicViewModel, because the lazy delegate reads this
        // field once and keeps the result.
        val viewModelFactory: ViewModelProvider.Factory = appComponent.component.viewModelFactoryProvider.get()
        this.viewModelFactory = viewModelFactory

        // ローディング開始
        showProgress(true)

        // Starts empty, so the adapter below begins with no rows until onSuccess refills it.
        prefectureViewModel = SelectPrefectureViewModel().apply {
            prefectures = ArrayList()
        }
        findViewById<ListView>(R.id.listView).let {
            it.onItemClickListener = PrefectureItemClickListener(this)
            // The adapter receives a snapshot of names. onSuccess clears it and adds the fresh
            // names instead of replacing the adapter.
            prefectureAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1,
                prefectureViewModel.getPrefectureNames()
            )
            it.adapter = prefectureAdapter
        }

        // Must be assigned before the database and network steps below, because their failure
        // paths report through listener and a null listener would make those calls silent no-ops
        // that leave progress showing.
        prefectureViewModel.listener = object : SelectPrefectureViewModel.SelectPrefectureListener {
            override fun onSuccess() {
                showProgress(false)
                prefectureAdapter?.clear()
                prefectureAdapter?.addAll(prefectureViewModel.getPrefectureNames())
                prefectureAdapter?.notifyDataSetChanged()
            }

            override fun onFailure() {
                showProgress(false)
                showErrorDialog()
            }

            override fun onError(e: Exception) {
                showProgress(false)
                e.printStackTrace()
                showErrorDialog()
            }

            override fun onNoNetwork() {
                showProgress(false)
                showErrorDialog()
            }
        }

        val databaseHelper =
            DatabaseHelper.getInstance(applicationContext.applicationContext)
        val accountId = databaseHelper.accountId
        // If the access token is missing, onError hides progress and shows the error dialog, and
        // the return skips the request entirely.
        val query = try {
            val params = databaseHelper.getQueryParams(accountId)
            params
        } catch (e: DatabaseAccessTokenNullException) {
            prefectureViewModel.listener?.onError(e)
            return
        }

        try {
            val responseHandler =
                PrefectureResponseHandler(prefectureViewModel)

            // With no connection, no task is created; onNoNetwork ends loading with the same error
            // dialog.
            if (!NetworkUtils.isNetworkConnect(applicationContext)) {
                prefectureViewModel.listener?.onNoNetwork()
            } else {
                // The query string from the database helper is appended as it is, with no
                // separator added here.
                val url =
                    "https://app.example/api/v2/patient/facilities/prefectures".plus(query)
                val task = HttpRequestTask(
                    applicationContext.applicationContext,
                    responseHandler,
                    null,
                    "GET"
                )
                // Runs on the shared thread pool rather than AsyncTask's default serial executor,
                // so it does not wait behind other queued tasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
            }
        } catch (e: Exception) {
            // Any exception while building or starting the task goes to the same path as a token
            // failure: progress off and the error dialog shown.
            prefectureViewModel.listener?.onError(e)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Sends a screen event on every resume, including a return from a child screen, not only
        // the first display.
        clinicViewModel.trackScreen(this, FirebaseAnalyticsScreenType.FAMILY_DOCTOR_AREA1)
    }
}
