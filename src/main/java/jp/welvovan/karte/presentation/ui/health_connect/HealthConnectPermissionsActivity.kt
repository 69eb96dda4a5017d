/*
 * Runs the Health Connect permission flow for a caller and finishes with a numeric result that
 * carries the screen it came from. onCreate first checks whether the provider is available. If it
 * is, the view model checks which permissions are granted; if not, the activity finishes at once
 * or opens the install intent. The view model's check and the system permission request both write
 * to grantedResult, and its one observer chooses the outcome, so subscribeUI must run before
 * either can post. Refusals that come from the connect setting screen show a retry dialog until
 * the use case's record count reaches two.
 */
package jp.welvovan.karte.presentation.ui.health_connect

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.ViewModelProvider
import java.io.Serializable
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.HealthConnectStatusType
import jp.welvovan.karte.extensions.healthConnectInstallIntent
import jp.welvovan.karte.extensions.subscribe
import jp.welvovan.karte.extensions.permissions
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import util.Logger
import di.AppComponentProvider

class HealthConnectPermissionsActivity : BaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Registered as a field initializer so it exists before the activity is started, as the result
     * API requires. The count is incremented before grantedResult is set, so the observer that
     * reads it already sees this request counted. A partial grant counts as a refusal because
     * every entry of permissions must be present.
     */
    private val permissionLauncher =
        registerForActivityResult(
            PermissionController.createRequestPermissionResultContract("com.google.android.apps.healthdata")
        ) { grantedCollection ->
            viewModel.healthConnectUseCase.incrementRecordCount()
            if (grantedCollection.containsAll(permissions)) {
                viewModel.grantedResult.value = true
            } else {
                viewModel.grantedResult.value = false
            }
        }

    private val viewModel: HealthConnectPermissionsViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(HealthConnectPermissionsViewModel::class.java)
    }

    /**
     * When the extra is missing this falls back to COOPERATION_SETTING_CONNECT, the only type that
     * gets the retry dialog.
     */
    private val fromScreenType: HealthConnectFromScreenType by lazy {
        val intent = this.intent
        intent?.getSerializableExtra("HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY") as? Serializable as HealthConnectFromScreenType?
            ?: HealthConnectFromScreenType.COOPERATION_SETTING_CONNECT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryLight)

        // The factory must be set before subscribeUI, because that is the first access to the lazy
        // viewModel, which is built with it.
        viewModelFactory = AppComponentProvider.from(applicationContext).component.viewModelFactoryProvider.get()

        subscribeUI()

        // Any status code other than the two unavailable ones is treated as available.
        val healthConnectStatusType: HealthConnectStatusType =
            when (HealthConnectClient.getSdkStatus(this@HealthConnectPermissionsActivity, "com.google.android.apps.healthdata")) {
                HealthConnectClient.SDK_AVAILABLE -> HealthConnectStatusType.SDK_AVAILABLE
                HealthConnectClient.SDK_UNAVAILABLE -> HealthConnectStatusType.SDK_UNAVAILABLE
                HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> HealthConnectStatusType.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED
                else -> HealthConnectStatusType.SDK_AVAILABLE
            }
        Logger.debug("### healthConnectStatusType:[$healthConnectStatusType] ###")
        when (healthConnectStatusType) {
            HealthConnectStatusType.SDK_AVAILABLE -> {
                viewModel.checkPermissions(this@HealthConnectPermissionsActivity)
            }

            HealthConnectStatusType.SDK_UNAVAILABLE -> {
                finishWithResult(400)
            }

            // Only COOPERATION_SETTING_INIT skips the install prompt. Every other source tries to
            // open it, and the finally block finishes with 500 whether or not an activity was
            // found.
            HealthConnectStatusType.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                when (fromScreenType) {
                    HealthConnectFromScreenType.COOPERATION_SETTING_INIT -> {
                        finishWithResult(500)
                    }

                    else -> {
                        try {
                            val intent = healthConnectInstallIntent(this@HealthConnectPermissionsActivity)
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Logger.error(e)
                        } finally {
                            finishWithResult(500)
                        }
                    }
                }
            }
        }
    }

    private fun subscribeUI() {
        viewModel.apply {
            loadingEvent.subscribe(this@HealthConnectPermissionsActivity) {
                // A true event shows the progress indicator and false hides it.
                if (it) showProgress(false) else hideProgress()
            }

            // Receives the view model's initial check and also each permission-request result, so
            // it may run several times; true finishes with 100.
            grantedResult.subscribe(this@HealthConnectPermissionsActivity) { hasPermission ->
                Logger.debug("### grantedResult:[$hasPermission] ###")
                when (hasPermission) {
                    true -> finishWithResult(100)

                    false -> {
                        when (fromScreenType) {
                            HealthConnectFromScreenType.COOPERATION_SETTING_CONNECT -> {
                                Logger.debug("### healthConnectPermissionsRefuseCount:[${viewModel.healthConnectUseCase.getRecordCount()}] ###")
                                // 2回以上拒否された場合はダイアログを出さずに終了
                                if (viewModel.healthConnectUseCase.getRecordCount() >= 2) {
                                    // If the count starts at 0, the first denied request raises it
                                    // to 1 and the dialog appears again; the second raises it to 2
                                    // and the activity finishes here with 300. An initial check
                                    // that finds permissions missing does not change the count.
                                    finishWithResult(300)
                                } else {
                                    val message = getString(2131820788)
                                    val negativeButtonTextId: Int? = R.string.health_connect_cancel_button
                                    // The negative button or a cancel finishes without setResult,
                                    // so the caller gets RESULT_CANCELED and no data. The positive
                                    // button relaunches the request, and its result comes back
                                    // through permissionLauncher to this observer.
                                    val callback: (Boolean, Boolean, Boolean) -> Unit = { p, n, c ->
                                        Logger.debug("### positive:[$p] negative:[$n] isCancel:[$c] ###")
                                        if (n || c) this@HealthConnectPermissionsActivity.finish()
                                        if (p) {
                                            permissionLauncher.launch(permissions)
                                        }
                                    }
                                    val builder = AlertDialog.Builder(this@HealthConnectPermissionsActivity)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.health_connect_connect_button) { _, _ ->
                                            callback(true, false, false)
                                        }
                                        .setOnCancelListener { callback(false, false, true) }
                                    if (negativeButtonTextId != null) {
                                        builder.setNegativeButton(negativeButtonTextId) { _, _ ->
                                            callback(false, true, false)
                                        }
                                    }
                                    builder.show()
                                }
                            }

                            else -> finishWithResult(Activity.RESULT_OK)
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts fromScreenType in the result intent so the caller can tell which flow ended; the codes
     * passed here differ from RESULT_OK and RESULT_CANCELED.
     */
    private fun finishWithResult(code: Int) {
        val intent = Intent().apply {
            putExtra("HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY", fromScreenType)
        }
        setResult(code, intent)
        finish()
    }
}
