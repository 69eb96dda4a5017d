/*
 * Keeps one fragment per bottom-navigation tab: it adds a tab's fragment on first selection and
 * afterwards shows or hides it, and loads a tab's page only once the activity is resumed. On a
 * fresh start, onCreate restores the user and token into mainViewModel, wires the navigation,
 * selects the current tab, hands off device readings and starts the background fetches. My page is
 * fed by two asynchronous loads that each call updateMyPage, which does nothing until that tab's
 * view exists. The share tab gets its page through the one-time token dialog's callback. All tabs
 * share the progress and error overlays.
 */
package jp.welvovan.karte.presentation.ui.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.infra.api.agreement.AgreementApi
import jp.welvovan.karte.models.devices.CooperationModel
import jp.welvovan.karte.network.ApiClientFactory
import jp.welvovan.karte.extensions.openAppSettings
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.PermissionDeniedAskAgainDialog
import jp.welvovan.karte.presentation.ui.mall.MallFragment
import jp.welvovan.karte.presentation.ui.mypage.CooperatesHistoryVisibilityUpdate
import jp.welvovan.karte.presentation.ui.mypage.MyPageFragment
import jp.welvovan.karte.presentation.ui.share.ShareFragment
import jp.welvovan.karte.ui.fragment.PeripheralItem
import jp.welvovan.karte.ui.fragment.PeripheralsFragment
import jp.welvovan.karte.ui.fragment.dialog.GetOnetimeTokenProgressDialogFragment
import jp.welvovan.karte.ui.fragment.dialog.GetOnetimeTokenProgressDialogFragmentCallback
import jp.welvovan.karte.utils.BuildUtils
import jp.welvovan.karte.viewmodel.HomeMainViewModel
import com.google.gson.Gson
import databinding.ActivityHomeBinding
import di.appComponent
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import status.AppStatus
import util.DeviceIdProvider
import retrofit2.converter.gson.GsonConverterFactory
import util.Logger

/**
 * The main screen: hosts the tabs (bottom navigation) and the progress and error views that the
 * tabs ask for. Login, registration, the splash session restore and the device screens start it.
 */
class HomeActivity : BaseActivity(), GetOnetimeTokenProgressDialogFragmentCallback, PeripheralsFragment.PeripheralInterface, OmcRecordConfirmListeners by OmcReadingsConfirmation,
    PermissionDeniedAskAgainDialog.OnPermissionDeniedAskAgainListener {

    /** State shared by the tabs (user, token, cooperation status, ads). */
    val mainViewModel = HomeMainViewModel()

    private lateinit var binding: ActivityHomeBinding

    /** Tab whose page is loaded once the fragments are resumed. */
    private var pendingLoadTab: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)

        // Reached through a login or a restored session: the user is logged in.
        if (intent.getBooleanExtra(CALLED_BY_LOGIN, false)) {
            AppStatus.setLoggedIn(true)
        }

        val db = DatabaseHelper.getInstance(this)
        mainViewModel.userId = db.currentUserId
        try {
            // A missing token is only logged: apiUrl is not assigned, and the screen still opens.
            mainViewModel.apiUrl = db.getAccessToken(mainViewModel.userId)
        } catch (e: DatabaseAccessTokenNullException) {
            Logger.error("### e:[$e] ###")
        }

        // Retry hides the error and reloads whichever tab is selected at that moment.
        binding.errorRetryButton.setOnClickListener {
            binding.errorView.visibility = View.GONE
            loadTab(binding.bottomNavigation.selectedItemId)
        }
        // A device screen sends the user back to the device list.
        if (intent.getBooleanExtra(GO_STRAIGHT_TO_PERIPHERALS, false)) {
            // Set before the listener below is attached, so it triggers no selectTab here; the
            // fresh-start branch selects this tab instead.
            binding.bottomNavigation.selectedItemId = R.id.navigation_peripherals
        }
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            selectTab(item.itemId)
            // Returning true lets the bar show the tapped item as selected.
            true
        }
        // Only on a fresh start. After recreation the fragment manager restores the tabs, and
        // readings still in the intent are not handed off a second time.
        if (savedInstanceState == null) {
            // Called from onCreate, so the page load is deferred through pendingLoadTab.
            selectTab(binding.bottomNavigation.selectedItemId)
            handOffDeviceReadings()
            mainViewModel.fetchAdList(this)
            mainViewModel.postUuid(this, DeviceIdProvider.getDeviceId(this), null)
            mainViewModel.fetchPointTotal(this, null)
            loadMyPageState()
        }
    }

    /** The primary clinics and the cooperation status that my page's rows and header show. */
    private fun loadMyPageState() {
        // Only success marks the view model loaded and refreshes my page; failure and an empty
        // result leave both as they were.
        mainViewModel.fetchPrimaryClinics(this, object : HomeMainViewModel.PrimaryClinicListener {
            override fun onSuccess() {
                mainViewModel.loaded = true
                // Moved to the main thread because updateMyPage works with fragments and views.
                runOnUiThread { updateMyPage() }
            }
            override fun onFailure() {}
            override fun onEmpty() {}
        })
        appComponent.devicesCooperationStatusRepository.getCooperationList().enqueue(object : Callback<List<CooperationModel>> {
            override fun onResponse(call: Call<List<CooperationModel>>, response: Response<List<CooperationModel>>) {
                // A response without a body, such as an error status, leaves pending unchanged.
                val cooperations = response.body() ?: return
                // The list is serialized with Gson and wrapped as {"cooperations": [...]} so that
                // parseCooperations reads it in that JSON form.
                mainViewModel.pending = mainViewModel.parseCooperations(JSONObject().put("cooperations", JSONArray(Gson().toJson(cooperations))))
                runOnUiThread { updateMyPage() }
            }
            // A network failure is only logged, and my page keeps its earlier state.
            override fun onFailure(call: Call<List<CooperationModel>>, t: Throwable) = Logger.error("### e:[$t] ###")
        })
    }

    /** Hands what Home loaded to my page once its rows are shown. */
    private fun updateMyPage() {
        // Returns while my page was never added or has no view; selecting the tab later calls this
        // again through loadTab.
        val myPage = supportFragmentManager.findFragmentByTag(TAG_MYPAGE) as? MyPageFragment ?: return
        if (myPage.view == null) return
        myPage.updatePrimaryClinic()
        myPage.updateHeader()
        // Posted as a Runnable that carries the pending cooperation status.
        runOnUiThread(CooperatesHistoryVisibilityUpdate(myPage, mainViewModel.pending))
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Cleared before loading, so each deferred selection is loaded once.
        pendingLoadTab?.let {
            pendingLoadTab = null
            loadTab(it)
        }
    }

    private fun selectTab(itemId: Int) {
        val tag = tagOf(itemId)
        val transaction = supportFragmentManager.beginTransaction()
        // Hides every other tab fragment; fragments whose tags are not in TAB_TAGS, such as
        // dialogs, are left alone.
        supportFragmentManager.fragments.filter { it.tag in TAB_TAGS && it.tag != tag }.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            transaction.add(R.id.home_container, newTab(itemId), tag)
        } else {
            transaction.show(fragment)
        }
        // commitNow makes the fragment findable by tag before loadTab looks it up.
        transaction.commitNow()
        // An error left by the previous tab is cleared on every switch.
        binding.errorView.visibility = View.GONE

        // Before onResume, for example from onCreate, only the last selected tab is remembered,
        // and onResumeFragments loads it.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            loadTab(itemId)
        } else {
            pendingLoadTab = itemId
        }
    }

    /**
     * Any id not listed, including the mall item, maps to the mall tag; newTab keeps the same
     * mapping so tags and fragment types match.
     */
    private fun tagOf(itemId: Int): String = when (itemId) {
        R.id.navigation_home -> TAG_HOME
        R.id.navigation_share -> TAG_SHARE
        R.id.navigation_peripherals -> TAG_PERIPHERALS
        R.id.navigation_mypage -> TAG_MYPAGE
        else -> TAG_MALL
    }

    /**
     * Called only when no fragment with the tab's tag exists yet.
     */
    private fun newTab(itemId: Int): Fragment = when (itemId) {
        R.id.navigation_home -> HomeFragment()
        R.id.navigation_share -> ShareFragment()
        R.id.navigation_peripherals -> PeripheralsFragment()
        R.id.navigation_mypage -> MyPageFragment()
        else -> MallFragment()
    }

    /** Loads the page of a tab: the mall with the user's token, the share page with a one-time token. */
    private fun loadTab(itemId: Int) {
        // Home and the device list fill their rows themselves; my page takes what Home loaded for it.
        if (itemId == R.id.navigation_mypage) return updateMyPage()
        if (itemId == R.id.navigation_peripherals || itemId == R.id.navigation_home) return
        if (itemId == R.id.navigation_share) {
            // The share page itself is loaded later, in onTokenReceived.
            showOnetimeTokenDialog(true)
        } else {
            // Skipped when the mall fragment has not been added.
            val mall = supportFragmentManager.findFragmentByTag(TAG_MALL) as? MallFragment ?: return
            val db = DatabaseHelper.getInstance(this)
            try {
                // A missing token is logged and the mall page stays unloaded.
                mall.loadMallPage(db.getAccessToken(db.currentUserId))
            } catch (e: DatabaseAccessTokenNullException) {
                Logger.error("### e:[$e] ###")
            }
        }
    }

    /** Asks the server for a one-time token behind a progress dialog; the share page opens with it. */
    fun showOnetimeTokenDialog(isCancelable: Boolean) {
        val db = DatabaseHelper.getInstance(this)
        val accessToken = try {
            // Without a token no dialog is shown and nothing is requested.
            db.getAccessTokenString(db.currentUserId)
        } catch (e: DatabaseAccessTokenNullException) {
            Logger.error("### e:[$e] ###")
            return
        }
        // Does nothing while a token dialog is already showing, so repeated selections do not
        // stack requests.
        if (supportFragmentManager.findFragmentByTag(GetOnetimeTokenProgressDialogFragment.TAG) != null) return
        GetOnetimeTokenProgressDialogFragment.newInstance(accessToken, isCancelable)
            .show(supportFragmentManager, GetOnetimeTokenProgressDialogFragment.TAG)
    }

    override fun onTokenReceived(onetimeToken: String) {
        // The token is dropped if the share tab is gone or has no view.
        val share = supportFragmentManager.findFragmentByTag(TAG_SHARE) as? ShareFragment ?: return
        if (share.view == null) return
        // Uri.Builder encodes the token, so a token "a b" is sent as token=a%20b.
        val url = Uri.parse(BuildUtils.getShareUrl(this)).buildUpon()
            .appendQueryParameter("token", onetimeToken)
            .build()
            .toString()
        share.binding.webView.loadUrl(url)
    }

    /** My page's camera refusal dialog: the app's settings page, where the permission can be given. */
    override fun onSettingsRequested(dialog: PermissionDeniedAskAgainDialog) {
        openAppSettings()
    }

    /**
     * The error view's retry button then reloads the selected tab.
     */
    override fun onProgressDismissed() {
        showErrorView()
    }

    /**
     * A cancelled request only logs; the error view is not shown.
     */
    override fun onProgressCancelled() {
        Logger.debug("### one-time token request cancelled ###")
    }

    /** The readings a device screen returns as its result (the Elecom monitor's). */
    private val deviceReadings = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any other result code, such as the user backing out, is ignored.
        if (it.resultCode == RESULT_OK) confirmDeviceReadings(it.data)
    }

    /** Opens the screen the code has for the device of a peripherals row. */
    override fun onPeripheralSelected(item: PeripheralItem) {
        PeripheralScreens.intentFor(this, item)?.let {
            // Intents with EXTRA_DEVICE_TYPE return readings, so they go through deviceReadings;
            // the others are started plainly.
            if (it.hasExtra("EXTRA_DEVICE_TYPE")) deviceReadings.launch(it) else startActivity(it)
        }
    }

    fun showProgress(@StringRes messageResId: Int) {
        binding.progressMessage.setText(messageResId)
        binding.progressMessage.visibility = View.VISIBLE
        // With a message shown, the overlay ignores taps.
        binding.progressView.setOnClickListener(null)
        binding.progressView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        binding.progressView.visibility = View.GONE
    }

    fun showErrorView() {
        binding.errorView.visibility = View.VISIBLE
    }

    /** Hands a link to another app (browser, phone, SMS, mail). */
    fun openExternalUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Logger.error("### e:[$e] url:[$url] ###")
        }
    }

    /** Blocks the screen with the progress view; a cancelable one goes away on a tap. */
    fun show(isCancelable: Boolean) {
        binding.progressMessage.visibility = View.GONE
        // Passing null also clears an earlier tap listener, so a non-cancelable show replaces a
        // cancelable one.
        binding.progressView.setOnClickListener(if (isCancelable) View.OnClickListener { hide() } else null)
        binding.progressView.visibility = View.VISIBLE
    }

    fun hide() {
        hideProgress()
    }

    override fun showLoading(isLoading: Boolean) {
        // Loading requested by the base screen is never cancelable by a tap.
        if (isLoading) show(isCancelable = false) else hide()
    }

    override fun hideLoading() {
        showLoading(false)
    }

    companion object {
        const val CALLED_BY_LOGIN = "CALLED_BY_LOGIN"
        private const val TAG_HOME = "home_tab_home"
        private const val TAG_MALL = "home_tab_mall"
        const val GO_STRAIGHT_TO_PERIPHERALS = "goStraightToPeripheralsFragment"
        private const val TAG_SHARE = "home_tab_share"
        private const val TAG_PERIPHERALS = "home_tab_peripherals"
        private const val TAG_MYPAGE = "home_tab_mypage"
        /**
         * Lets selectTab tell tab fragments apart from any other fragment.
         */
        private val TAB_TAGS = setOf(TAG_HOME, TAG_MALL, TAG_SHARE, TAG_PERIPHERALS, TAG_MYPAGE)

        /** The agreement service and the user's token for agreeing to or withdrawing from [agreementId]. */
        fun providerFor(agreementId: Int): Pair<AgreementApi?, String?> {
            val app = KarteApplication.getInstance()
            val db = DatabaseHelper.getInstance(app)
            val token = try {
                db.getAccessTokenString(db.userId)
            } catch (e: DatabaseAccessTokenNullException) {
                Logger.error("### agreement:[$agreementId] e:[$e] ###")
                // A missing token gives (null, null), so callers must treat both parts as absent.
                return Pair(null, null)
            }
            // Builds a new Retrofit client with Gson conversion on every call.
            return Pair(ApiClientFactory.createRetrofit(app, GsonConverterFactory.create(), null).create(AgreementApi::class.java), token)
        }
    }
}
