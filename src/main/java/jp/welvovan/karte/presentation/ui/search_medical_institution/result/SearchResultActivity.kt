/*
 * Shows the results of a medical institution search as a map or a list and drives both from
 * LiveData exposed by SearchResultViewModel. onCreate copies the search conditions from the intent
 * into the view model, registers observers, adds the map and list fragments and starts the first
 * search; the observers then swap containers, open dialogs and send analytics events. On a signal
 * from the view model it checks the location providers and permissions and asks for a single
 * location fix, which it writes into viewModel.currentLocation. Picking an institution opens its
 * detail screen, and every exit path hands the current conditions back to the caller.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution.result

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import common.getNullSafeValue
import di.AppComponentProvider
import databinding.ActivitySearchResultBinding2 as ActivitySearchResultBinding
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.subscribe
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoActivity
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoParams
import jp.welvovan.karte.presentation.ui.search_medical_institution.SearchConditionsFragment
import jp.welvovan.karte.presentation.ui.search_medical_institution.dialog.SearchConditionConfirmDialog
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.dialog.SelectDistanceDialog
import util.Logger

/**
 * Acts as the listener for the confirm dialogs it shows (the dialog type decides which settings
 * screen opens) and for the auth error dialog.
 */
class SearchResultActivity : BaseActivity(),
    SearchConditionConfirmDialog.OnConfirmListener,
    AuthErrorDialog.OnAuthErrorListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created on first access, so viewModelFactory must already be assigned by then; onCreate
     * assigns it before the binding first reads viewModel.
     */
    private val viewModelLazy by lazy { ViewModelProvider(this, viewModelFactory).get(SearchResultViewModel::class.java) }
    val viewModel: SearchResultViewModel
        get() = viewModelLazy

    /**
     * Read only when an institution is selected, and passed on to the detail screen.
     */
    private val paramsLazy by lazy { intent.getNullSafeValue<MedicalInstitutionInfoParams>("MEDICAL_INSTITUTION_INFO_PARAMS_KEY") }

    lateinit var binding: ActivitySearchResultBinding
        private set

    lateinit var fusedLocationClient: FusedLocationProviderClient
        private set

    private var activeLocationCallback: LocationCallback? = null

    /**
     * 医療機関情報から戻ってきた時に呼ばれるコールバック.
     */
    val institutionInfoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    { result ->
        if (result.resultCode == 99 || result.resultCode == 100) {
            // Forwards result code 99 (or 100, a pharmacy chosen for the prescription transmit) and
            // its data unchanged, then closes this screen too, so the result reaches the screen
            // that launched this one.
            setResult(result.resultCode, result.data)
            finish()
        }
    }

    // 距離を変更するダイアログ
    var distanceDialog: SelectDistanceDialog? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Asks for location updates but keeps only the first non-null fix, because the callback
     * unregisters itself once it has one.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        val locationRequest = LocationRequest().apply {
            // The 5000 ms interval only matters until the first fix arrives, since updates stop
            // after that.
            interval = 5000L
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // A result without a location returns early and leaves the callback registered, so
                // it waits for the next update.
                val location: Location = locationResult.lastLocation ?: return
                // 一度でいいので一度取得した後は更新をストップする
                fusedLocationClient.removeLocationUpdates(this)
                viewModel.currentLocation.value = LatLng(location.latitude, location.longitude)
            }
        }
        // Either fine or coarse permission is enough to go on here; the method returns only when
        // both are denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        // Stored only after fusedLocationClient has been assigned, so onDestroy can use the client
        // whenever this field is non-null.
        activeLocationCallback = locationCallback
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything reads viewModel, because the lazy view model is built with this
        // factory.
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()

        // layout
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search_result)
        binding.vm = viewModel
        binding.lifecycleOwner = this
        // Lets the view model receive this activity's lifecycle events.
        lifecycle.addObserver(viewModel)

        // data
        val conditions = intent.getSerializableExtra("conditions")
        // Any other extra type, or a missing one, leaves the view model's existing conditions and
        // location as they are.
        if (conditions is SearchConditionsModel) {
            viewModel.searchConditions = conditions
            viewModel.location = LatLng(conditions.latitude, conditions.longitude)
        }

        // TopAppBar
        viewModel.toolbarState.apply {
            this.title.set(getString(R.string.search_result_title))
            this.navigationIcon.set(R.drawable.ic_close)
            this.actionIcon.set(R.drawable.ic_help)
            // The close icon returns result code 99 together with the current conditions. The back
            // key returns RESULT_CANCELED instead (see onBackPressed).
            this.onNavigationClick = {
                val intent = Intent()
                intent.putExtra("conditions", viewModel.searchConditions)
                setResult(99, intent)
                finish()
            }
            this.onActionClick = {
                val url = "https://help.example/images/help/medical_search_android.png"
                this@SearchResultActivity.showHelp(url)

                val eventType = if (binding.btnChangeMap.isSelected) {
                    FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_MAP_HELP
                } else {
                    FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_LIST_HELP
                }
                viewModel.trackEvent(eventType)
            }
        }

        // LiveData observer
        viewModel.apply {
            // 再検索ボタンがタップされた
            isLoadingMap.subscribe(this@SearchResultActivity) {
                // Added to the back stack so that onBackPressed can pop this panel rather than
                // close the screen.
                supportFragmentManager.commit {
                    replace(R.id.container, SearchConditionsFragment())
                    addToBackStack(null)
                }

                val eventType = if (binding.btnChangeMap.isSelected) {
                    FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_MAP_RE_SEARCH_CONDITIONS
                } else {
                    FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_LIST_RE_SEARCH_CONDITIONS
                }
                trackEvent(eventType)
            }
            isLoadingList.subscribe(this@SearchResultActivity) {
                // 検索条件のテキストを表示
                binding.txtConditionList.text = viewModel.searchConditions.getConditionsText(this@SearchResultActivity)
            }
            // 検索範囲をタップ
            isRangeChanged.subscribe(this@SearchResultActivity) {
                // ダイアログの表示
                if (null == distanceDialog) {
                    // One dialog instance is created and then reused for every later tap.
                    distanceDialog = SelectDistanceDialog()
                }
                distanceDialog?.show(supportFragmentManager, SelectDistanceDialog::class.simpleName)
                val eventType = if (binding.btnChangeMap.isSelected) {
                    FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_MAP_SEARCH_RANGE
                } else {
                    FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_LIST_SEARCH_RANGE
                }
                trackEvent(eventType)
            }
            // Any value closes the distance dialog. Only true also calls showLoading(false) and
            // posts false to isMapShown, which the isMapShown observer ignores.
            isSearchEnabled.subscribe(this@SearchResultActivity) {
                // ダイアログを閉じる
                distanceDialog?.dismiss()
                if (it) {
                    showLoading(false)
                    isMapShown.value = false
                }
            }
            // Switches to map mode: the map button is selected, container is shown and
            // containerList is hidden, and the map screen is reported.
            isEmptyResult.subscribe(this@SearchResultActivity) {
                binding.btnChangeMap.isSelected = true
                binding.btnChangeList.isSelected = false
                binding.container.visibility = View.VISIBLE
                binding.containerList.visibility = View.GONE

                viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_LIST_DISPLAY_MAP)
                viewModel.trackerUseCase.onActivityStarted(this@SearchResultActivity, FirebaseAnalyticsScreenType.MEDICAL_INSTITUTION_MAP)
            }
            // Switches to list mode, the reverse of the isEmptyResult observer, and reports the
            // list screen.
            isMapLoaded.subscribe(this@SearchResultActivity) {
                binding.btnChangeMap.isSelected = false
                binding.btnChangeList.isSelected = true
                binding.container.visibility = View.GONE
                binding.containerList.visibility = View.VISIBLE

                viewModel.trackEvent(FirebaseAnalyticsEventType.MEDICAL_INSTITUTION_MAP_DISPLAY_LIST)
                viewModel.trackerUseCase.onActivityStarted(this@SearchResultActivity, FirebaseAnalyticsScreenType.MEDICAL_INSTITUTION_LIST)
            }
            isFirstLoad.subscribe(this@SearchResultActivity) {
                showLoading(false)
            }
            // 現在位置を取得する
            isMapLoadedFlag.subscribe(this@SearchResultActivity) {
                // 位置情報が無効の時はpermissionチェックにすら行かせない
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val isGPSEnabled: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val isNetworkEnabled: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                // Dialog type 1 makes onConfirmWithType open the system location source settings.
                if (!isGPSEnabled && !isNetworkEnabled) {
                    // GPSの有効化を促す
                    SearchConditionConfirmDialog.show(
                        supportFragmentManager,
                        this@SearchResultActivity.getString(R.string.enable_location_message),
                        1,
                        this@SearchResultActivity.getString(R.string.text_ok),
                        this@SearchResultActivity.getString(R.string.cancel)
                    )
                } else {
                    // This path needs both permissions granted, while requestLocationUpdates
                    // itself accepts either one.
                    if (ContextCompat.checkSelfPermission(this@SearchResultActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this@SearchResultActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        requestLocationUpdates()
                    } else {
                        // 現在位置取得の許可を求める
                        val shouldShowRationale = this@SearchResultActivity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                        // Request code 101 is used when no rationale is due, which is the case on
                        // a first request or after never ask again. Only 101 can lead to the app
                        // settings dialog in onRequestPermissionsResult; 0 makes a denial silent.
                        val requestCode = if (!shouldShowRationale) 101 else 0
                        // The order of this array fixes the result indexes: grantResults[0] is
                        // coarse and grantResults[1] is fine.
                        ActivityCompat.requestPermissions(this@SearchResultActivity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), requestCode)
                    }
                }
            }
            isListLoaded.subscribe(this@SearchResultActivity) {
                hideLoading()
            }
            // 医療機関の詳細画面へ
            selectedInstitution.subscribe(this@SearchResultActivity) {
                // Marks the institution as reached from this search rather than from a QR code
                // before it goes to the detail screen.
                it.setFromQR(false)
                institutionInfoLauncher.launch(MedicalInstitutionInfoActivity.createIntent(this@SearchResultActivity, it, paramsLazy!!))
            }
            // Only true changes the views: it selects map mode and reports the map screen. False
            // does nothing.
            isMapShown.subscribe(this@SearchResultActivity) { isFirst: Boolean ->
                if (isFirst) {
                    binding.btnChangeMap.isSelected = true
                    binding.btnChangeList.isSelected = false
                    binding.container.visibility = View.VISIBLE
                    binding.containerList.visibility = View.GONE
                    viewModel.trackerUseCase.onActivityStarted(this@SearchResultActivity, FirebaseAnalyticsScreenType.MEDICAL_INSTITUTION_MAP)
                }
            }
            // エラー表示
            errorMessage.subscribe(this@SearchResultActivity) {
                // Any value that is not an AlertMessageModel throws. A null message is shown as an
                // empty string.
                val error = (it as? AlertMessageModel) ?: throw IllegalStateException("Illegal ArgumentError")
                val message = error.message.orEmpty()
                AlertDialog.Builder(this@SearchResultActivity)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok) { _, _ -> }
                    .setOnCancelListener { }
                    .show()
            }
            // 認証エラー
            duplicateEvent.subscribe(this@SearchResultActivity) {
                Logger.log("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
                // The dialog calls back onAuthError, which logs out and goes to login.
                AuthErrorDialog.show(supportFragmentManager)
            }
        }

        // 地図をデフォルトとする
        binding.btnChangeMap.isSelected = true
        //　フラグメント遷移
        supportFragmentManager.commit {
            // Both fragments are added once and stay attached, and the observers only toggle the
            // visibility of their containers.
            add(R.id.containerMap, ResultMapFragment())
            add(R.id.containerList, ResultListFragment())
        }

        // 検索実行
        viewModel.createInstitutionList()

        showLoading(false)
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 要求が中断された場合は結果が空になる
        if (grantResults.size < 2) return
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // 許可された
            requestLocationUpdates()
        } else if (requestCode == 101) {
            // After a denial, a false rationale for either permission is taken to mean the user
            // chose never ask again. Example: coarse false and fine true gives true.
            val isNeverAskAgainChecked =
                !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) || !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            if (isNeverAskAgainChecked) {
                // 不許可/不許可で今後確認しない.
                SearchConditionConfirmDialog.show(
                    supportFragmentManager,
                    this@SearchResultActivity.getString(R.string.enable_location_message),
                    2,
                    this@SearchResultActivity.getString(R.string.text_ok),
                    this@SearchResultActivity.getString(R.string.cancel)
                )
            }
        }
    }

    // 確認ダイアログのOK: typeに応じて端末の設定画面を開く
    override fun onConfirmWithType(from: SearchConditionConfirmDialog, type: Int) {
        // Types other than 1 and 2 do nothing.
        when (type) {
            1 -> {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }
            2 -> {
                val uri = Uri.parse("package:$packageName")
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                startActivity(intent)
            }
        }
    }

    override fun onConfirm(from: SearchConditionConfirmDialog) {
    }

    override fun onBackPressed() {
        // While the search conditions panel is in container, back only closes that panel.
        supportFragmentManager.findFragmentById(R.id.container)?.let {
            if(it is SearchConditionsFragment){
                supportFragmentManager.popBackStack()
                return
            }
        }
        // Otherwise the screen closes with RESULT_CANCELED and the current conditions, unlike the
        // close icon, which returns 99.
        val intent = Intent()
        intent.putExtra("conditions", viewModel.searchConditions)
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    override fun onDestroy() {
        // Stops any update request that is still waiting for its first fix, so the callback does
        // not outlive the activity.
        activeLocationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        activeLocationCallback = null
        super.onDestroy()
        distanceDialog = null
    }

    /** 認証エラーのためログアウトして画面遷移 */
    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out before moving to the login screen.
        viewModel.logout()
        moveToLogin()
    }

}
