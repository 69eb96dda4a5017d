/*
 * Shows the cities of a prefecture whose code and name arrive as intent extras, loading them over
 * HTTP with the customer's stored access token. The activity builds a SelectCityViewModel, binds
 * its city names to the list through an ArrayAdapter, and installs a listener whose callbacks hide
 * the progress spinner and either refill the adapter or show an error. The request is started only
 * after a token is found and the network is reachable. Each failed step reports through the same
 * listener.
 */
package jp.welvovan.karte.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.network.HttpRequestTask
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicViewModel
import jp.welvovan.karte.viewmodel.SelectCityResponseHandler
import jp.welvovan.karte.viewmodel.SelectCityViewModel
import di.AppComponentProvider
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.utils.NetworkUtils

class SelectCityActivity : BaseToolbarActivity() {

    /**
     * Assigned by hand in onCreate from the app component, not by injection; it must be set before
     * primaryClinicViewModel is first read.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built on first access, which happens in onResume, after onCreate has set the factory.
     */
    private val primaryClinicViewModel: RegisterPrimaryClinicViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)
            .get(RegisterPrimaryClinicViewModel::class.java)
    }

    lateinit var model: SelectCityViewModel
    /**
     * Nullable, so the listener callbacks use safe calls on it.
     */
    private var cityAdapter: ArrayAdapter<String>? = null

    override fun getTitleText(): String {
        return getString(R.string.select_area)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelFactory = AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()
        val prefectureCode = intent.getStringExtra("prefectureCode")
        val prefectureName = intent.getStringExtra("prefectureName")
        // Every listener callback turns this off, so each outcome below must end in one of them.
        showProgress(true)
        // The listener is installed inside this block, before any request or token lookup can
        // report through it.
        model = SelectCityViewModel().apply {
            this.cities = arrayListOf()
            this.prefectureCode = prefectureCode
            this.cityCode = prefectureName
            val lvCity = findViewById<ListView>(R.id.lvCity)
            lvCity.setOnItemClickListener(CityItemClickListener(this@SelectCityActivity))
            // Starts from getCityNames of the empty list set just above; onSuccess later replaces
            // the contents.
            cityAdapter = ArrayAdapter(
                this@SelectCityActivity,
                android.R.layout.simple_list_item_1,
                this.getCityNames()
            )
            lvCity.adapter = cityAdapter

            this.listener = object: SelectCityViewModel.SelectCityListener {
                override fun onSuccess() {
                    showProgress(false)
                    cityAdapter?.clear()
                    // Clear-then-addAll keeps the adapter's backing list in step with the model's
                    // current cities.
                    cityAdapter?.addAll(model.getCityNames())
                    cityAdapter?.notifyDataSetChanged()
                }

                override fun onFailure() {
                    showProgress(false)
                    showError()
                }

                override fun onError(e: Exception) {
                    showProgress(false)
                    e.printStackTrace()
                    showError()
                }

                override fun onNoNetwork() {
                    showProgress(false)
                    showError()
                }


            }
        }

        val db = DatabaseHelper.getInstance(applicationContext.applicationContext)
        val customerId = db.getCustomerId()
        // A missing token is reported through onError and ends onCreate early, so no request is
        // sent.
        val accessToken = try {
            db.getAccessToken(customerId)
        } catch (e: DatabaseAccessTokenNullException) {
            model.listener?.onError(e)
            return
        }
        try {
            val responseHandler = SelectCityResponseHandler(model)
            // Without a connection onNoNetwork is reported and no request is made.
            if (!NetworkUtils.isNetworkConnect(applicationContext)) {
                model.listener?.onNoNetwork()
            } else {
                val url = "https://service.example/api/v2/patient/facilities/cities/${model.prefectureCode}$accessToken"
                // The request runs on the shared thread pool, so several of these tasks can run at
                // once; its response goes to the handler, which holds the model.
                HttpRequestTask(applicationContext.applicationContext, responseHandler, null, "GET")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
            }
        } catch (e: Exception) {
            // Catches anything thrown while building or starting the request and reports it like
            // other errors.
            model.listener?.onError(e)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the superclass has handled back, giving the slide-out transition.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves exactly like the back button, including the
            // animation.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        primaryClinicViewModel.trackScreen(this, FirebaseAnalyticsScreenType.FAMILY_DOCTOR_AREA2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 1 with RESULT_OK passes the result up and closes this screen; any
            // other code or result keeps it open.
            1 -> if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
