/*
 * Shows one health-record category chosen by the "type" intent extra: it attaches a
 * WebViewFragment for that type, sets the toolbar title, and reports the screen to analytics in
 * onStart and to HomeViewModel tracking in onResume. If the network is connected and the type is
 * "blood_pressures", it finishes and opens BloodPressureActivity instead. For QR capture,
 * startQrCameraIfValid is called by the web view's URL callback or by the action button. It asks
 * for camera permission and starts FukudaActivity with request code 1001. onActivityResult then
 * passes the scanned map and category to a QrResultFragment.
 */
package jp.welvovan.karte.presentation.ui.category

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.analytics.HitBuilders
import com.tbruyelle.rxpermissions3.RxPermissions

import di.AppComponentProvider

import javax.inject.Inject

import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.devices.qrcode.FukudaActivity
import jp.welvovan.karte.extensions.checkPermissions
import jp.welvovan.karte.extensions.openAppSettings
import jp.welvovan.karte.interfaces.HttpDeviceInterface
import jp.welvovan.karte.network.record.NetworkAdList
import jp.welvovan.karte.network.record.NetworkClinic
import jp.welvovan.karte.presentation.ui.common.dialog.PermissionDeniedAskAgainDialog
import jp.welvovan.karte.presentation.ui.home.HomeViewModel
import jp.welvovan.karte.ui.activity.NetworkCheckActivity
import jp.welvovan.karte.ui.activity.category.BloodPressureActivity

import util.Logger

import jp.welvovan.karte.devices.qrcode.QrInputDialogFragment as QrResultFragment
import jp.welvovan.karte.utils.NetworkUtils

import webview.WebViewFragment

class CategoryTopFragmentActivity : NetworkCheckActivity(), NetworkAdList.NetworkAdEndListener, NetworkClinic.NetworkClinicEndListener, HttpDeviceInterface, PermissionDeniedAskAgainDialog.OnPermissionDeniedAskAgainListener {

    /**
     * Assigned by hand in onCreate from the app component; homeViewModel reads it lazily, so it
     * must be set before homeViewModel is first used in onResume.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val homeViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(HomeViewModel::class.java)
    }

    /**
     * Created lazily against this activity and passed to checkPermissions for the camera request.
     */
    private val permissions by lazy {
        RxPermissions(this)
    }

    /**
     * Bound in onCreate; hidden when the web view is attached and shown when it is not.
     */
    private var actionButton: ImageButton? = null

    /**
     * Stays null for types without a mapping, such as "exercises" or "blood_pressures", so
     * onResume skips tracking for them.
     */
    private var screenType: FirebaseAnalyticsScreenType? = null

    /**
     * Holds the type between the permission request and the FukudaActivity launch; cleared on
     * every activity result.
     */
    private var qrCategory: String? = null

    /**
     * The dialog reports back through onSettingsRequested, which opens the app's system settings.
     */
    private fun showPermissionDeniedDialog() {
        PermissionDeniedAskAgainDialog.show(
            supportFragmentManager,
            getString(R.string.dialog_message_needs_qr_camera_permission)
        )
    }

    override fun onSettingsRequested(from: PermissionDeniedAskAgainDialog) {
        openAppSettings()
    }

    override fun onFinished() {
    }

    override fun onFailed() {
    }

    fun startQrCameraIfValid(type: String, qrValue: String?) {
        if (qrValue != null &&
            !(qrValue == "krateqr://records.example?cavi" && type == "cavis") &&
            !(qrValue == "krateqr://records.example?bloodpressure" && type == "blood_pressures") &&
            !(qrValue == "krateqr://records.example?examination" && type == "specimens")
        ) {
            return
        }

        // Only these three types can open the camera; any other type falls through and does
        // nothing.
        if (type == "specimens" || type == "cavis" || type == "blood_pressures") {
            qrCategory = type

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkPermissions(
                    permissions,
                    arrayOf(Manifest.permission.CAMERA),
                    {
                        // On grant, the category rides along as "QR_CAT" and request code 1001 is
                        // matched in onActivityResult; on denial, the explanation dialog is shown.
                        val intent = Intent(this, FukudaActivity::class.java)
                        intent.putExtra("QR_CAT", qrCategory)
                        startActivityForResult(intent, 1001)
                    },
                    {
                        showPermissionDeniedDialog()
                    })
            } else {
                checkPermissions(permissions, arrayOf(Manifest.permission.CAMERA), {
                    val intent = Intent(this, FukudaActivity::class.java)
                    intent.putExtra("QR_CAT", qrCategory)
                    startActivityForResult(intent, 1001)
                }, {
                    showPermissionDeniedDialog()
                })
            }
        }

    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cleared before checking the code, so a cancelled scan or an unrelated request also
        // resets it.
        qrCategory = null
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK requires a non-null data intent carrying both "fukuda_qr_value" and
                // "QR_CAT". A missing intent or extra throws here. The category is read from the
                // result, not from the field cleared above.
                val qrResult = data!!.getSerializableExtra("fukuda_qr_value") as HashMap<String, String>
                val qrCategory = data.getSerializableExtra("QR_CAT") as String
                val qrResultFragment = QrResultFragment()
                val bundle = Bundle()
                bundle.putSerializable("fukuda_qr_value",qrResult)
                bundle.putSerializable("QR_CAT", qrCategory)
                qrResultFragment.arguments = bundle
                // The fragment is added without a container. commitAllowingStateLoss avoids the
                // IllegalStateException a plain commit can throw when onActivityResult runs after
                // state was saved.
                with(supportFragmentManager.beginTransaction()) {
                    this.add(qrResultFragment, null)
                    this.commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_top_fragment)

        // Must come before homeViewModel is first read, since the lazy delegate uses this factory.
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_fukuda_back)

        // The extra is required; launching without "type" throws here.
        val type: String = intent.getStringExtra("type")!!

        // Only "file:" types get a direct navigation click handler; other types reach
        // onBackPressed through onOptionsItemSelected.
        if (type.startsWith("file:")) {
            toolbar.setNavigationOnClickListener({ onBackPressed() })
        }

        Logger.d("### type:[${type}] ###")

        screenType = when (type) {
            "specimens" -> FirebaseAnalyticsScreenType.SPECIMENS_VITAL
            "actions" -> FirebaseAnalyticsScreenType.ACTION_VITAL
            "blood_sugars" -> FirebaseAnalyticsScreenType.BLOOD_SUGAR_VITAL
            "cavis" -> FirebaseAnalyticsScreenType.BLOOD_AGE_VITAL
            "weights" -> FirebaseAnalyticsScreenType.WEIGHT_VITAL
            "medicines" -> FirebaseAnalyticsScreenType.MEDICINE_VITAL
            else -> null
        }

        actionButton = findViewById<View>(R.id.action) as ImageButton


        // Despite its name, this holds the result of the network connectivity check.
        val isPlayServiceActive = NetworkUtils.isNetworkConnect(this.applicationContext)
        // finish() inside onCreate sends the activity straight to destruction, and the return
        // skips the web view and title setup.
        if (isPlayServiceActive && "blood_pressures".lowercase() == type) {
            // 血圧画面へ直接遷移
            finish()
            startActivity(Intent(this, BloodPressureActivity::class.java))
            return
        }


        // The web view is attached only when connected and no fragment is tagged ""; otherwise the
        // action buttons are shown instead.
        if (supportFragmentManager.findFragmentByTag("") == null && isPlayServiceActive) {
            if ("weights".lowercase() == type) {
                // With pan mode, the window shifts instead of resizing when the keyboard opens
                // over the weight form.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }

            // An absent or empty forced URL gives an argument bundle holding only the type.
            val forcedUrl = intent.extras?.getString("key_forced_url", "")?:""
            val webViewFragment = if (forcedUrl.isEmpty()) {
                WebViewFragment().also {
                    it.arguments = Bundle().apply {
                        putString("type", type)
                    }
                }
            } else {
                WebViewFragment().also {
                    it.arguments = Bundle().apply {
                        putString("type", type)
                        putString("key_forced_url", forcedUrl)
                    }
                }
            }

            with(supportFragmentManager.beginTransaction()) {
                this.replace(R.id.container, webViewFragment)
                this.commit()
            }
            // Runs the replace now, so the fragment is attached before its listener is set and the
            // buttons are hidden.
            supportFragmentManager.executePendingTransactions()

            // URLs sent from the page go through the same pair check, so only the QR URL for this
            // screen's type opens the camera.
            webViewFragment.listener = object : jp.welvovan.karte.ui.fragment.BaseFragment.OnJS2NativeBtnClickListener {
                override fun onUrlReceived(url: String) = startQrCameraIfValid(type, url)
            }

            actionButton!!.visibility = View.GONE
            findViewById<View>(R.id.action_button).visibility = View.GONE
        } else {
            actionButton!!.visibility = View.VISIBLE
            findViewById<View>(R.id.action_button).visibility = View.VISIBLE
        }

        // タイトル設定
        val title = toolbar.findViewById<View>(R.id.toolbar_title) as TextView
        // The "blood_pressures" title is only reached when offline, because the connected case
        // already redirected. "exercises" gets a title here but no analytics screen type.
        when (type) {
            "specimens" -> { // 検体
                title.text = getString(R.string.category_title_fragment_specimens)
            }
            "actions" -> { // 運動
                title.text = getString(R.string.category_title_fragment_actions)
            }
            "exercises" -> { // 運動記録
                title.text = getString(R.string.category_title_fragment_exercises)
            }
            "blood_sugars" -> { // 血糖
                title.text = getString(R.string.category_title_fragment_glucose)
            }
            "cavis" -> { // 血管年齢
                title.text = getString(R.string.category_title_fragment_cavis)
            }
            "blood_pressures" -> { // 血圧
                title.text = getString(R.string.category_title_fragment_bloodpressure)
            }
            "weights" -> { // 体重
                title.text = getString(R.string.category_title_fragment_weights)
            }
            "medicines" -> { // 服薬
                title.text = getString(R.string.category_title_fragment_medicines)
            }
            else -> title.text = ""
        }

        // Passing null skips the URL check, so the button opens the camera for the three QR types
        // and does nothing for the others.
        actionButton!!.setOnClickListener { startQrCameraIfValid(type, null) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home press calls onBackPressed and still falls through to the superclass
            // handler.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Tracking starts on every resume, but only for mapped types.
        val screenType = screenType?:return
        homeViewModel.startTracking(this, screenType)
    }

    override fun onStart() {
        super.onStart()

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        val title = toolbar.findViewById<View>(R.id.toolbar_title) as TextView

        // The screen name is the title text set in onCreate, which is empty for unmapped types.
        val tracker = (application as KarteApplication).telemetryClient
        tracker.setScreenName(title.text.toString())
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }


}
