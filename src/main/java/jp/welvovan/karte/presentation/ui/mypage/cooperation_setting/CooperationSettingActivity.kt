/*
 * Shows the list of linked services on a settings screen and keeps each row's link status in step
 * with the view model and the Health Connect permission screen. onCreate builds the view model
 * from the injected factory, binds the layout and subscribes handlers to the view model's events.
 * It then launches HealthConnectPermissionsActivity, and launches it again on every restart. The
 * result of that launch comes back through healthConnectFinish, which writes cooperationStatus.
 * Each status value, including the Fitbit, SMBG and HealthPlanet ones, reaches the list through
 * updateServiceStatus, which changes the matching row model in place and redraws the list.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.health.connect.client.HealthConnectClient
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.analytics.HitBuilders
import databinding.ActivityCooperationSettingBinding
import di.AppComponentProvider
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.extensions.subscribe
import jp.welvovan.karte.models.devices.DeviceServiceCode
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.health_connect.HealthConnectFromScreenType
import jp.welvovan.karte.presentation.ui.health_connect.HealthConnectPermissionsActivity
import jp.welvovan.karte.presentation.ui.login.docomo_login.ButtonClickListener
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.device_process.DeviceProcessHelper
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.device_process.HealthPlanetProcessHelper
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.device_process.SmbgProcessHelper
import jp.welvovan.karte.ui.activity.NetworkCheckActivity
import javax.inject.Inject
import util.CancelClickListener
import util.CmnDialogHelper
import util.DialogPositiveListener
import util.Logger

/**
 * Extends NetworkCheckActivity, so loading display and messageHandler come from that base class.
 */
class CooperationSettingActivity : NetworkCheckActivity() {
    /**
     * ViewModelFactory
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * バインディング
     */
    private lateinit var binding: ActivityCooperationSettingBinding

    /**
     * 連携設定画面用のViewModel
     */
    private val viewModel: CooperationSettingViewModel by lazy {
        // The view model is created lazily on first access, so viewModelFactory must already be
        // assigned; onCreate assigns it before binding.setViewModel reads viewModel.
        ViewModelProvider(
            this,
            viewModelFactory
        )[CooperationSettingViewModel::class.java]
    }

    /**
     * ヘルスコネクト権限画面の起動
     */
    private val healthConnectLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            healthConnectFinish(result)
        }

    /**
     * ヘルスコネクトコールバック
     */
    @Suppress("DEPRECATION")
    private fun healthConnectFinish(result: ActivityResult) {
        // True only when the returned intent carries the COOPERATION_SETTING_CONNECT screen type.
        // On API 33 and up the typed getSerializableExtra overload is used. Below that the extra
        // is cast with as?, so a missing intent, a missing extra or another type all give false.
        val isCooperationConnect =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getSerializableExtra(
                    "HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY",
                    HealthConnectFromScreenType::class.java
                ) == HealthConnectFromScreenType.COOPERATION_SETTING_CONNECT
            } else {
                (result.data?.getSerializableExtra("HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY") as? HealthConnectFromScreenType) == HealthConnectFromScreenType.COOPERATION_SETTING_CONNECT
            }
        // Any result code other than 100 or 300, such as a cancel, leaves cooperationStatus
        // unchanged.
        when (result.resultCode) {
            100 -> {
                // Setting this value fires the cooperationStatus handler in onCreate, which
                // updates the HEALTHCONNECT row.
                viewModel.cooperationStatus.value = 1
                // The dialog is shown only for a launch that started with
                // COOPERATION_SETTING_CONNECT. Launches that started with COOPERATION_SETTING_INIT
                // from onCreate or onRestart update the status silently.
                if (isCooperationConnect) {
                    val message = getString(2131820790)
                    CmnDialogHelper.showDialog(
                        this,
                        message,
                        2131820760,
                        2131820753
                    ) { click, _, _ ->
                        if (click) {
                            // On API 34 and up, the platform's manage-health-permissions action is
                            // scoped to this package through EXTRA_PACKAGE_NAME. Older versions
                            // open the Health Connect settings action from the client library.
                            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                Intent("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS")
                                    .putExtra(Intent.EXTRA_PACKAGE_NAME, "jp.welvovan.karte")
                            } else {
                                Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
                            }
                            startActivity(intent)
                        }
                    }
                }
            }

            300 -> {
                // Status 0 is written to the HEALTHCONNECT row the same way as status 1 for result
                // code 100.
                viewModel.cooperationStatus.value = 0
                if (isCooperationConnect) {
                    val message = getString(2131820789)
                    CmnDialogHelper.showDialog(
                        this,
                        message,
                        2131820665,
                        null
                    ) { _, _, _ -> }
                }
            }
        }
    }

    /**
     * 初期処理
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //ViewModelFactoryの取得
        viewModelFactory = AppComponentProvider.from(applicationContext).appComponent.viewModelFactoryProvider.get()

        //レイアウトの読み込み、画面構築
        binding = DataBindingUtil.setContentView(this, jp.welvovan.karte.R.layout.activity_cooperation_setting)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this

        //ViewModelの初期設定
        lifecycle.addObserver(viewModel)

        //ツールバーの設定
        viewModel.toolbarState.apply {
            navigationIcon.set(2131231280)
            title.set(getString(2131820719))
            onNavigationClick = {
                finish()
            }
        }

        //共通ローディング画面表示を監視
        viewModel.loadingEvent.subscribe(this) {
            if (it) {
                showLoading(false)
            } else {
                hideLoading()
            }
        }
        //エラーメッセージの通知監視
        viewModel.errorMessage.subscribe(this) { message ->
            when (message) {
                is String -> {
                    // This no-op callback means the positive button only closes the dialog.
                    val callback: (Boolean, Boolean) -> Unit = { _, _ -> }
                    AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(2131820760, ButtonClickListener(callback, 1))
                        .setCancelable(false).show()
                }

                is AlertMessageModel -> {
                    val text = message.message ?: ""
                    // The activity finishes only when the button was clicked and the model's
                    // isFinish flag is set.
                    val callback: (Boolean, Boolean) -> Unit = { click, _ ->
                        if (click && message.isFinish) {
                            finish()
                        }
                    }
                    AlertDialog.Builder(this).setMessage(text)
                        .setPositiveButton(2131820760, ButtonClickListener(callback, 1))
                        .setCancelable(false).show()
                }

                else -> throw IllegalStateException("Illegal ArgumentError")
            }
        }

        // A null id is skipped, so no toast is shown.
        viewModel.toastMessageId.subscribe(this) { id ->
            id?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        }

        //認証エラーの通知監視
        viewModel.duplicateEvent.subscribe(this) {
            Logger.debug("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            messageHandler.sendEmptyMessage(0)
        }

        viewModel.cooperationModels.subscribe(this) {
            // A new adapter is built on each emission. It gets the view model, not the emitted
            // list.
            val adapter = CooperationSettingAdapter(this, viewModel)
            binding.recyclerView.adapter = adapter
        }
        // This check launches right at creation. Its result only sets the Health Connect status,
        // because the INIT type suppresses the dialogs in healthConnectFinish.
        val type = HealthConnectFromScreenType.COOPERATION_SETTING_INIT
        val intent = Intent(this, HealthConnectPermissionsActivity::class.java)
        intent.putExtra("HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY", type)
        healthConnectLauncher.launch(intent)

        // The row's serviceCode decides the flow to start. A code that matches none of the four
        // branches does nothing.
        viewModel.selectedModel.subscribe(this) { model ->
            when (model.serviceCode) {
                DeviceServiceCode.FITBIT.serviceCode -> DeviceProcessHelper.startCooperation(this, viewModel)
                DeviceServiceCode.HEALTHCONNECT.serviceCode -> {
                    val intent2 = Intent(this, HealthConnectPermissionsActivity::class.java)
                    intent2.putExtra("HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY", HealthConnectFromScreenType.COOPERATION_SETTING_CONNECT)
                    healthConnectLauncher.launch(intent2)
                }
                DeviceServiceCode.SMBG.serviceCode -> SmbgProcessHelper.startCooperation(this, viewModel)
                DeviceServiceCode.HEALTHPLANET.serviceCode -> HealthPlanetProcessHelper.startCooperation(this, viewModel)
            }
        }
        // The Fitbit, Health Connect, SMBG and HealthPlanet status handlers all use
        // updateServiceStatus, each with its own service code.
        viewModel.fitbitStatus.subscribe(this) {
            updateServiceStatus(DeviceServiceCode.FITBIT.serviceCode, it)
        }

        viewModel.fitbitResponse.subscribe(this) {
            DeviceProcessHelper.handleResponse(this, it, viewModel)
        }

        viewModel.refreshList.subscribe(this) {
            // Redraws the whole list without replacing the adapter.
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }

        viewModel.cooperationStatus.subscribe(this) {
            updateServiceStatus(DeviceServiceCode.HEALTHCONNECT.serviceCode, it)
        }

        viewModel.smbgStatus.subscribe(this) {
            updateServiceStatus(DeviceServiceCode.SMBG.serviceCode, it)
        }

        viewModel.healthPlanetStatus.subscribe(this) {
            updateServiceStatus(DeviceServiceCode.HEALTHPLANET.serviceCode, it)
        }

        viewModel.cannotRevokeService.subscribe(this) {
            // The emitted value is a string resource id. Its text is formatted into the outer
            // message.
            val message = getString(2131820770, getString(it))
            // The no-op callback is shared by the positive button and the cancel listener, so both
            // just close the dialog.
            val callback: (Boolean, Boolean, Boolean) -> Unit = { _, _, _ -> }
            AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(2131820760, DialogPositiveListener(callback))
                .setOnCancelListener(CancelClickListener(callback))
                .show()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Up to API 33 (Android 13), the Health Connect row is reset to 0 before the new check
        // result arrives. On API 34 and up it keeps its last value until then.
        if (Build.VERSION.SDK_INT <= 33) {
            viewModel.cooperationStatus.value = 0
        }

        // On every restart the same INIT check is launched again, so the status is refreshed after
        // the user returns from another screen, such as the settings opened by the dialog.
        val type = HealthConnectFromScreenType.COOPERATION_SETTING_INIT
        val intent = Intent(this, HealthConnectPermissionsActivity::class.java)
        intent.putExtra("HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY", type)
        healthConnectLauncher.launch(intent)
    }

    override fun onStart() {
        super.onStart()
        // Setting loadingEvent to false on each start runs the loading handler, which hides the
        // loading display.
        viewModel.loadingEvent.value = false
        // Each start sends one screen-view hit under this class's fully qualified name.
        val tracker = (application as KarteApplication).telemetryClient
        tracker.setScreenName(CooperationSettingActivity::class.java.name)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * サービスの連携状態を一覧に反映する
     */
    private fun updateServiceStatus(serviceCode: String, connectStatus: Int) {
        // index is null only when the list has no value yet; in that case nothing is changed or
        // redrawn.
        val index = viewModel.cooperationModels.value?.indexOfFirst { it.serviceCode == serviceCode }

        if (index != null) {
            // The row model is changed in place, not replaced. notifyDataSetChanged then makes the
            // adapter show the new status.
            viewModel.cooperationModels.value?.get(index)?.status = connectStatus
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
    }

}
