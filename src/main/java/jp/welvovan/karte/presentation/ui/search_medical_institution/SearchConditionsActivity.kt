/*
 * Lets the user set medical-institution search conditions, then gets one current location fix and
 * opens the search result screen with those conditions. A search starts when the view model's
 * dismissEvent fires: requestLocation checks that a location provider is on and that both location
 * permissions are granted, and startLocationUpdates runs once both checks pass. When a check
 * fails, a SearchConditionConfirmDialog or the system permission prompt is shown, and the dialog's
 * clickId picks the settings screen to open. The view model holds the shared state: facility type,
 * selected subjects, current location and the loading flag. The view model's events drive the UI
 * through subscribeUI.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import di.AppComponentProvider
import common.extra
import databinding.ActivitySearchConditionsBinding as SearchConditionsBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.subscribe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medical_institution.FacilityType
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoParams
import jp.welvovan.karte.presentation.ui.search_medical_institution.dialog.SearchConditionConfirmDialog
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultActivity
import jp.welvovan.karte.presentation.ui.search_medical_institution.subjects.SelectSubjectsActivity
import util.CancelClickListener
import util.DialogPositiveListener
import util.Logger
import javax.inject.Inject

/**
 * Implements both dialog listeners so that the confirm dialog and the auth-error dialog can call
 * back into this screen.
 */
class SearchConditionsActivity : BaseActivity(), SearchConditionConfirmDialog.OnConfirmListener, AuthErrorDialog.OnAuthErrorListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The factory is only assigned in onCreate, so this lazy must not be read before then.
     */
    val viewModel by lazy { ViewModelProvider(this, viewModelFactory)[SearchConditionsViewModel::class.java] }
    /**
     * The launching intent must carry MedicalInstitutionInfoParams under this key, or the cast
     * throws on first access.
     */
    private val params by lazy { intent.extra("MEDICAL_INSTITUTION_INFO_PARAMS_KEY") as MedicalInstitutionInfoParams }
    lateinit var binding: SearchConditionsBinding
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Set only after fusedLocationClient is assigned, so onDestroy can use the client whenever
     * this is non-null.
     */
    private var activeLocationCallback: LocationCallback? = null

    /**
     * Registered while the activity is being constructed, as the result API requires. The same
     * result callback handles returns from both SelectSubjectsActivity and SearchResultActivity.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SearchConditionsResultCallback(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the first viewModel access on the next lines, because the lazy reads
        // this factory.
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()

        // Arriving from prescription transmit forces the pharmacy type before binding, so the
        // first render already shows it.
        if (params is MedicalInstitutionInfoParams.FromPrescriptionTransmit) {
            viewModel.facilityType = FacilityType.PHARMACY
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_search_conditions)
        binding.vm = viewModel
        binding.viewEventHandler = this
        // Lets the view model react to this activity's lifecycle events.
        lifecycle.addObserver(viewModel)
        setupNavigation()
        subscribeUI()

        // Called after subscribeUI so that the loading and change events it emits are already
        // observed.
        viewModel.loadSubjectsList()
    }

    private fun setupNavigation() {
        viewModel.toolbarState.run {
            navigationIcon.set(R.drawable.ic_back)
            actionIcon.set(R.drawable.ic_help)
            title.set(getString(R.string.medical_institution_conditions_toolbar_title))
            onNavigationClick = { onBackPressed() }
            onActionClick = {
                showHelpImage("https://help.example/images/help/medical_search_android.png")
                viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_CONDITIONS_HELP)
            }
        }
    }

    private fun subscribeUI() {
        viewModel.run {
            loadingEvent.subscribe(this@SearchConditionsActivity) {
                if (it) {
                    showLoading(true)
                } else {
                    hideLoading()
                }
            }
            // 施設種別に応じて文字色を切り替える
            searchConditionsChanged.subscribe(this@SearchConditionsActivity) {
                // Every type other than PHARMACY gets rect_fill_c; PHARMACY gets rect_fill_c6.
                if (viewModel.facilityType != FacilityType.PHARMACY) {
                    binding.borderView6.setTextColor(ContextCompat.getColor(this@SearchConditionsActivity, R.color.rect_fill_c))
                } else {
                    binding.borderView6.setTextColor(ContextCompat.getColor(this@SearchConditionsActivity, R.color.rect_fill_c6))
                }
                // Forces every binding expression to re-evaluate against the changed conditions.
                binding.invalidateAll()
            }
            isLoading.subscribe(this@SearchConditionsActivity) {
                // Opens subject selection and passes the current selection in, so that screen can
                // start from it.
                activityResultLauncher.launch(Intent(this@SearchConditionsActivity, SelectSubjectsActivity::class.java).apply {
                    putExtra("latestSubjects", viewModel.getSelectedSubjects())
                })
            }
            dismissEvent.subscribe(this@SearchConditionsActivity) {
                requestLocation()
            }
            errorMessage.subscribe(this@SearchConditionsActivity) {
                // Any payload other than AlertMessageModel ends the activity with an
                // IllegalStateException.
                if (it !is AlertMessageModel) {
                    throw IllegalStateException("Illegal ArgumentError")
                }
                val message = it.message ?: ""
                // A no-op, so both OK and cancel simply close the dialog.
                val callback: (Boolean, Boolean, Boolean) -> Unit = { _, _, _ -> }
                AlertDialog.Builder(this@SearchConditionsActivity)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_ok, DialogPositiveListener(callback))
                    .setOnCancelListener(CancelClickListener(callback))
                    .show()
            }
            duplicateEvent.subscribe(this@SearchConditionsActivity) {
                Logger.debug("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                // The dialog's onAuthError callback then logs out and moves to login.
                AuthErrorDialog.show(supportFragmentManager)
            }
        }
    }

    // 位置情報リクエスト
    private fun requestLocation() {
        // The spinner is turned on here and turned off on every branch that does not start
        // updates. On the update path it is turned off by the first location result.
        viewModel.loadingEvent.value = true
        // LocationManagerの取得
        val locationManager: LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPSの受信状態
        val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 通信モジュールによる端末位置の取得
        val isNetWorkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // If neither GPS nor network positioning is on, the user is offered location settings;
        // clickId 1 opens that screen in onConfirmWithType.
        if (!isGpsEnabled && !isNetWorkEnabled) {
            viewModel.loadingEvent.value = false
            SearchConditionConfirmDialog.show(
                supportFragmentManager,
                getString(R.string.err_msg_attempt_location_setting),
                1,
                getString(R.string.moved_to_setting),
                getString(R.string.cancel)
            )
        } else {
            // 権限チェック
            val coarsePermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            val finePermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            // Both permissions are required; one grant alone still triggers the request.
            if (coarsePermission != PackageManager.PERMISSION_GRANTED || finePermission != PackageManager.PERMISSION_GRANTED) {
                viewModel.loadingEvent.value = false
                // 権限取得
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) 103 else 0
                )
            } else {
                startLocationUpdates()
            }
        }
    }

    // 現在地を取得して検索結果画面へ遷移
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Asks for high-accuracy fixes every 5000 ms, but only the first usable fix is used.
        val locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 5000
        }
        val locationCallback: LocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                viewModel.loadingEvent.value = false
                // A null location returns without removing updates, so the next result tries
                // again.
                val location = locationResult.lastLocation ?: return
                viewModel.currentLocation = LatLng(location.latitude, location.longitude)
                // Removing the updates here means a single fix leads to at most one navigation.
                fusedLocationClient.removeLocationUpdates(this)
                // 現在地が取得できているか
                val latLng: LatLng? = viewModel.currentLocation
                if (latLng != null) {
                    // 施設種別のアナリティクス
                    when (viewModel.facilityType) {
                        // Exactly one facility-type event is sent, chosen by the current type.
                        FacilityType.ALL -> {
                            viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_CONDITIONS_ALL)
                        }
                        FacilityType.MEDICAL_INSTITUTION -> {
                            viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_CONDITIONS_CLINIC)
                        }
                        FacilityType.PHARMACY -> {
                            viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_CONDITIONS_PHARMACY)
                        }
                    }

                    // mykarte_user
                    viewModel.trackerUseCase.sendBundleEvent(
                        Bundle().apply {
                            putBoolean("mykarte_user", viewModel.mykarteEnabled)
                        },
                        FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_CONDITIONS_MYCARTE.eventName)

                    // subjects_large
                    val latestSubjects = viewModel.getSelectedSubjects()
                    // Needs at least one selected subject whose code is at least two characters
                    // long, or first() or substring throws. For example, a first code of "0123"
                    // gives "01".
                    var subjectsLarge = latestSubjects.first().code.substring(0, 2)
                    viewModel.trackerUseCase.sendBundleEvent(
                        Bundle().apply {
                            putString("action", subjectsLarge)
                        },
                        FirebaseAnalyticsEventType.MEDICAL_SUBJECTS_LARGE.eventName)

                    // subjects_small
                    val joiner = StringBuilder()
                    // Joins codes with dots and pads two-character codes with "00", so codes "01"
                    // and "0203" give "0100.0203".
                    latestSubjects.forEach {
                        if (joiner.isNotEmpty()) {
                            joiner.append(".")
                        }
                        // 2桁のコードは末尾に「00」を補完する。
                        val code = it.code
                        joiner.append(if (code.length != 2) code else code + "00")
                    }
                    viewModel.trackerUseCase.sendBundleEvent(
                        Bundle().apply {
                            putString("action", joiner.toString())
                        },
                        FirebaseAnalyticsEventType.MEDICAL_SUBJECTS_SMALL.eventName)

                    viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_CONDITIONS_SEARCH)

                    // The built conditions and the original params both go to the result screen.
                    val searchConditions = viewModel.buildSearchConditions(latLng)
                    activityResultLauncher.launch(Intent(this@SearchConditionsActivity, SearchResultActivity::class.java).apply {
                        putExtra("conditions", searchConditions)
                        putExtra("MEDICAL_INSTITUTION_INFO_PARAMS_KEY", params)
                    })
                }
            }
        }
        activeLocationCallback = locationCallback
        // Looper.myLooper() is the main looper here, so onLocationResult runs on the UI thread and
        // can touch the view model directly.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }

    // 位置情報の権限リクエスト結果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Indexes 0 and 1 follow the order of the array passed to requestPermissions: coarse, then
        // fine.
        if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        } else {
            // 以前に「今後、表示しない」を選択したことがないか
            if (requestCode == 103 && (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) || !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))) {
                SearchConditionConfirmDialog.show(
                    supportFragmentManager,
                    getString(R.string.err_msg_attempt_app_setting),
                    2,
                    getString(R.string.moved_to_setting),
                    getString(R.string.cancel)
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sends the screen event on every resume, including returns from settings or child
        // screens.
        viewModel.trackerUseCase.onActivityStarted(this, FirebaseAnalyticsScreenType.MEDICAL_INSTITUTION_CONDITIONS)
    }

    override fun onDestroy() {
        // Stops any location updates still pending, such as when no fix had arrived yet, so the
        // callback cannot fire after destruction.
        activeLocationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        activeLocationCallback = null
        super.onDestroy()
    }

    /**
     * Does nothing here; dialog button handling is done in onConfirmWithType.
     */
    override fun onConfirm(from: SearchConditionConfirmDialog) {
    }

    // 位置情報・アプリの設定画面へ遷移
    override fun onConfirmWithType(from: SearchConditionConfirmDialog, clickId: Int) {
        // Each clickId comes from the dialog's show call. 1 is passed when location providers are
        // off and 2 when permissions were refused, while 0 closes this screen.
        when(clickId) {
            0 -> {
                finish()
            }
            1 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            2 -> {
                // The package URI makes the settings app open this app's own details page.
                val uri = Uri.parse("package:$packageName")
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
            }
        }
    }

    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out first, then moves to the login screen.
        viewModel.logout()
        moveToLogin()
    }
}
