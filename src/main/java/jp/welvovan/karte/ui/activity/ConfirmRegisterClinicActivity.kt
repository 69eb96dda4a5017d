/*
 * Shows the prefecture, city, main subject and clinic passed in as intent extras, and registers
 * that clinic as the patient's family doctor. onCreate copies the codes into a
 * RegisterClinicViewModel and gives it a listener. Each listener callback first drops the progress
 * dialog, and onFinish then logs an analytics event and shows a completion dialog. The request is
 * sent from onActivityResult: it shows progress, reads the current user's access-token query and
 * posts the view model's JSON through HttpRequestTask. Leaving the completion dialog either
 * returns RESULT_OK to the caller or restarts HomeActivity as a new task.
 */
package jp.welvovan.karte.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.network.HttpRequestTask
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicViewModel
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import id.ProgressDialogFragment
import jp.welvovan.karte.utils.NetworkUtils
import jp.welvovan.karte.viewmodel.RegisterClinicRequestCallback
import jp.welvovan.karte.viewmodel.RegisterClinicViewModel
import di.AppComponentProvider
import jp.welvovan.karte.db.DatabaseHelper

class ConfirmRegisterClinicActivity : BaseActivity() {
    companion object {
        /**
         * onActivityResult acts only on results returned for this request code.
         */
        const val DEFAULT_CODE = 0

        /**
         * Shared by the listener's failure paths. The dialog is tagged with AlertDialogFragment's
         * simple name.
         */
        internal fun showErrorDialog(activity: ConfirmRegisterClinicActivity) {
            val dialog = AlertDialogFragment().apply {
                title = activity.getString(R.string.dialog_consent_error_title)
                message = activity.getString(R.string.dialog_consent_error_message)
                show(activity.supportFragmentManager, AlertDialogFragment::class.java.simpleName)
            }
        }
    }

    /**
     * Assigned in onCreate. The listener, the request callback and buildRequestJson in
     * onActivityResult all work from this one instance.
     */
    lateinit var registerClinicViewModel: RegisterClinicViewModel

    // Dagger
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The ViewModel is built lazily on first read, in onResume or onFinish, both after onCreate
     * has set viewModelFactory. Reading it earlier would throw, because the factory is lateinit.
     */
    private val primaryClinicViewModel: RegisterPrimaryClinicViewModel by lazy {
        ViewModelProvider(this@ConfirmRegisterClinicActivity, viewModelFactory)
            .get(RegisterPrimaryClinicViewModel::class.java)
    }

    // ダイアログ表示変数
    var progressDialog: ProgressDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_register_clinic)

        // Dagger Injection
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()

        //Toolbar
        findViewById<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            this@ConfirmRegisterClinicActivity.supportActionBar?.let {
                it.setTitle("")
                it.setDisplayHomeAsUpEnabled(true)
            }
            setNavigationIcon(R.drawable.ic_close)
        }

        val prefectureCode = intent.getStringExtra("prefectureCode")
        val prefectureName = intent.getStringExtra("prefectureName")
        val cityCode = intent.getStringExtra("cityCode")
        val cityName = intent.getStringExtra("cityName")
        val clinicCode = intent.getStringExtra("clinicCode")
        // Only clinicName is asserted non-null, and it feeds both hospitalName and the click
        // listener. The other extras may be null, which leaves their text views empty or the
        // matching code null.
        val clinicName = intent.getStringExtra("clinicName")!!
        val dcfClinicName = intent.getStringExtra("dcfClinicName")
        val subjectName = intent.getStringExtra("subjectName")

        // 選択情報をtextViewに表示
        // 都道府県名
        findViewById<TextView>(R.id.prefecture_text).text = prefectureName
        // 市区町村名
        findViewById<TextView>(R.id.city_text).text = cityName
        // 主たる診療科
        if (TextUtils.isEmpty(subjectName)) {
            // A null or empty subject name shows the not-selected string instead of a blank.
            findViewById<TextView>(R.id.subject_text).setText(R.string.common_not_selected)
        } else {
            findViewById<TextView>(R.id.subject_text).text = subjectName
        }
        // 病院名
        findViewById<TextView>(R.id.clinic_text).text = clinicName
        registerClinicViewModel = RegisterClinicViewModel().apply {
            this.prefectureCode = prefectureCode
            this.cityCode = cityCode
            this.welvovanFacilityCode = clinicCode
            // The DCF code comes from the dcfClinicName extra, and onActivityResult checks this
            // value against the REGISTERED_DCF_FACILITY_CODES list.
            this.dcfFacilityCode = dcfClinicName
            hospitalName = clinicName
            listener = object : RegisterClinicViewModel.RegisterClinicListener {
                override fun onSuccess() {
                    // Each callback nulls progressDialog after dismissing it, so the null check in
                    // onActivityResult shows a fresh indicator on the next attempt. The catch
                    // keeps a dismiss failure from blocking the dialog that follows.
                    try {
                        progressDialog?.dismiss()
                        progressDialog = null
                    } catch (e: Exception) {}
                    showErrorDialog(this@ConfirmRegisterClinicActivity)
                }

                override fun onError(e: Exception) {
                    try {
                        progressDialog?.dismiss()
                        progressDialog = null
                    } catch (e1: Exception) {}
                    showErrorDialog(this@ConfirmRegisterClinicActivity)
                }

                override fun onNoNetwork() {
                    try {
                        progressDialog?.dismiss()
                        progressDialog = null
                    } catch (e: Exception) {}
                    showErrorDialog(this@ConfirmRegisterClinicActivity)
                }

                override fun onFinish() {
                    try {
                        progressDialog?.dismiss()
                        progressDialog = null
                    } catch (e: Exception) {}
                    // Analytics
                    val firebaseAnalyticsEventType = FirebaseAnalyticsEventType.FAMILY_DOCTOR
                    // The FAMILY_DOCTOR event is logged only from onFinish.
                    primaryClinicViewModel.tracker.logEvent(firebaseAnalyticsEventType)
                    val dialog = AlertDialogFragment().apply {
                        title = this@ConfirmRegisterClinicActivity.getString(R.string.dialog_consent_complete_title)
                        message = this@ConfirmRegisterClinicActivity.getString(R.string.dialog_consent_complete_message)
                        cancelable = false
                        show(supportFragmentManager, AlertDialogFragment::class.java.simpleName)
                        listener = object : AlertDialogFragment.AlertDialogFragmentListener {
                            override fun onPositive() {
                                // When the launch intent carries a REGISTERED_DCF_FACILITY_CODES
                                // list, even an empty one, RESULT_OK is returned and the activity
                                // finishes. When the list is missing, HomeActivity is started
                                // instead.
                                intent.extras?.let { bundle ->
                                    bundle.getStringArrayList("REGISTERED_DCF_FACILITY_CODES")?.let {
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    } ?: run {
                                        Intent(this@ConfirmRegisterClinicActivity, HomeActivity::class.java).also { intent ->
                                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            // This assignment replaces the CLEAR_TOP set just
                                            // above, so the intent carries only NEW_TASK and
                                            // CLEAR_TASK. That clears the current task and makes
                                            // HomeActivity its root.
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            this@ConfirmRegisterClinicActivity.startActivity(intent)
                                            finish()
                                        }
                                    }
                                } ?: run {
                                    // The same HomeActivity restart, used when the launch intent
                                    // has no extras at all.
                                    Intent(this@ConfirmRegisterClinicActivity, HomeActivity::class.java).also {
                                        it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        this@ConfirmRegisterClinicActivity.startActivity(it)
                                        finish()
                                    }
                                }
                            }

                            override fun onNegative() {}
                            override fun onNeutral() {}
                        }
                    }
                }
            }
        }

        // 確定ボタン
        val clickListener = ClinicRegisterClickListener(this@ConfirmRegisterClinicActivity, clinicName)
        // The registration request is sent from onActivityResult once a consent result returns,
        // not from this setup.
        findViewById<View>(R.id.confirmBtn).setOnClickListener(clickListener)
    }

    override fun onResume() {
        super.onResume()
        primaryClinicViewModel.apply {
            // Tracking runs on every resume, so returning from another activity records the screen
            // again.
            trackScreen(this@ConfirmRegisterClinicActivity, FirebaseAnalyticsScreenType.FAMILY_DOCTOR)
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked. Any result for DEFAULT_CODE with non-null data and
        // consent_request true sends the request, while null data or a false flag does nothing.
        if (requestCode == DEFAULT_CODE && data != null) {
            data.extras?.let {
                if (it.getBoolean("consent_request", false)) {
                    // Here intent is this activity's launch intent, not data. A DCF code already
                    // in the passed list only adds an informational dialog, and registration still
                    // runs below. For example, list [A1, B2] with code B2 shows the dialog and
                    // then sends the request, while code C3 sends it without the dialog.
                    intent?.extras?.apply {
                        val codes = getStringArrayList("REGISTERED_DCF_FACILITY_CODES")
                        if (!codes.isNullOrEmpty()) {
                            val dcfFacilityCode = registerClinicViewModel.dcfFacilityCode
                            if (!dcfFacilityCode.isNullOrEmpty() && codes.contains(dcfFacilityCode)) {
                                AlertDialogFragment().apply {
                                    title = this@ConfirmRegisterClinicActivity.getString(R.string.dialog_consent_complete_title)
                                    message = String.format(this@ConfirmRegisterClinicActivity.getString(R.string.already_registered), registerClinicViewModel.hospitalName)
                                    show(supportFragmentManager, AlertDialogFragment::class.java.simpleName)
                                }
                            }
                        }
                    }

                    // ローディング表示
                    try {
                        // A new progress dialog is shown only if none is referenced, so repeated
                        // results do not stack indicators.
                        if (progressDialog == null) {
                            val dialog = ProgressDialogFragment(true)
                            progressDialog = dialog
                            dialog.message = getString(R.string.progress_loading)
                            dialog.show(supportFragmentManager, "progress")
                        }
                    } catch (e: Exception) {}

                    // 主治医登録APIを実行
                    val context = applicationContext
                    val databaseHelper = DatabaseHelper.getInstance(context.applicationContext)
                    val userId = databaseHelper.getCurrentUserId()
                    val accessTokenQuery: String
                    try {
                        accessTokenQuery = databaseHelper.getAccessTokenQuery(userId)
                    } catch (e: DatabaseAccessTokenNullException) {
                        // With no token, onError dismisses the progress just shown and shows the
                        // error dialog, and return skips the request.
                        registerClinicViewModel.listener?.onError(e)
                        return
                    }
                    try {
                        val callback = RegisterClinicRequestCallback(registerClinicViewModel)
                        // When offline, no task is started, and onNoNetwork ends the progress and
                        // shows the error dialog.
                        if (!NetworkUtils.isNetworkConnect(context)) {
                            registerClinicViewModel.listener?.onNoNetwork()
                        } else {
                            // accessTokenQuery is appended verbatim with no separator added, so
                            // any query delimiter must come from that value.
                            val url = "https://clinic-records.example/api/v2/patient/familydoctor" + accessTokenQuery
                            // THREAD_POOL_EXECUTOR lets the task run in parallel with other
                            // AsyncTasks instead of on the default serial executor. The callback
                            // passed in wraps the same view model.
                            HttpRequestTask(context.applicationContext, callback, registerClinicViewModel.buildRequestJson(), "POST")
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
                        }
                    } catch (e: Exception) {
                        // Any exception while building the JSON or starting the task goes to
                        // onError, which ends the progress and shows the error dialog.
                        registerClinicViewModel.listener?.onError(e)
                    }
                }
            }
        }
    }
}
