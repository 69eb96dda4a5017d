/*
 * Dispatches taps on my page rows: the tapped item is mapped to its MyPageItemType by rawValue,
 * and each type then takes one action. A row may open a settings web view, show a dialog with a
 * portal URL, start an activity, call the fragment's view model, request the camera, or confirm
 * and run a logout. Every activity start goes through the fragment's activityLauncher, so results
 * come back to the fragment. A logout records an analytics event, clears stored data and the user
 * row, and then moves to the login screen.
 */
package jp.welvovan.karte.presentation.ui.mypage

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.disclosure_register.DisclosureRegisterActivity
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoParams
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingActivity
import jp.welvovan.karte.presentation.ui.mypage.user_info.UserInfoActivity
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicActivity
import jp.welvovan.karte.presentation.ui.search_medical_institution.SearchConditionsActivity
import jp.welvovan.karte.presentation.ui.withdrawal.WithdrawalActivity
import jp.welvovan.karte.ui.activity.CooperatesHistoryActivity
import jp.welvovan.karte.ui.activity.CooperatesSettingsActivity
import jp.welvovan.karte.ui.activity.KencomConnectionResetActivity
import jp.welvovan.karte.ui.activity.NotificationSettingsActivity
import jp.welvovan.karte.ui.activity.PointHistoryActivity
import jp.welvovan.karte.ui.activity.PointTaskActivity
import analytics.AnalyticsTracker
import status.AppStatus
import util.ClearDataHelper
import util.CmnDialogHelper
import util.LogoutHelper
import util.Logger
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The my page row dispatcher: each row opens the screen, web page or dialog it stands for.
 */
internal class MyPageItemClickListener(private val fragment: MyPageFragment) : MyPageFragment.Listener {

    override fun onItemClick(position: Int, view: View) {
        // A position outside the list, for example after the list has shrunk, ends the click
        // silently.
        val item = fragment.items.getOrNull(position) ?: return
        val context = fragment.requireContext()
        // An item type that matches no enum value is ignored as well.
        val type = MyPageItemType.values().firstOrNull { it.rawValue == item.type } ?: return
        Logger.debug("### MyPage row:[$type] ###")
        when (type) {
            MyPageItemType.GoalSetting -> fragment.openSettingWebView(context, R.string.setting_goal)
            MyPageItemType.MailSetting -> fragment.openSettingWebView(context, R.string.setting_mail)
            MyPageItemType.DisclosureList -> fragment.openSettingWebView(context, R.string.setting_disclosures)
            MyPageItemType.MessageList -> fragment.openSettingWebView(context, R.string.setting_messages)
            MyPageItemType.TermsOfService -> fragment.openSettingWebView(context, R.string.setting_terms_and_conditions)
            MyPageItemType.Contact -> fragment.openSettingWebView(context, R.string.setting_contact)
            MyPageItemType.PointExchange -> fragment.openSettingWebView(context, R.string.setting_point_exchange)
            MyPageItemType.PrivacyPolicy -> showUrlDialog(R.string.setting_privacy_policy, R.string.privacy_policy_title, PrivacyPolicyNoOpCallback)
            MyPageItemType.PhrServiceCheckSheet -> showUrlDialog(R.string.setting_phr_service_check_sheet, R.string.mypage_item_phr_service_check_sheet, PhrServiceCheckSheetNoOpCallback)
            MyPageItemType.MynaportalAlignment -> showUrlDialog(R.string.setting_mynaportal_alignment, R.string.mypage_item_mynaportal_alignment, MynaportalAlignmentNoOpCallback)
            // The inline callback ignores both Boolean results of the dialog.
            MyPageItemType.Dda -> showUrlDialog(R.string.setting_dda, R.string.mypage_item_dda) { _, _ -> }
            MyPageItemType.NotificationSettings -> start(Intent(context, NotificationSettingsActivity::class.java))
            MyPageItemType.SearchMedicalInstitution -> start(Intent(context, SearchConditionsActivity::class.java)
                .putExtra("MEDICAL_INSTITUTION_INFO_PARAMS_KEY", MedicalInstitutionInfoParams.FromSearchMedical))
            // The code has no screen of its own for editing: the registration screen does both.
            MyPageItemType.RegisterPrimaryClinic, MyPageItemType.EditPrimaryClinic ->
                start(Intent(context, RegisterPrimaryClinicActivity::class.java))
            MyPageItemType.Pay -> requestCamera()
            // Card editing and payment history are handed to the view model with the context,
            // instead of starting a screen directly.
            MyPageItemType.CardInfoEdit -> fragment.viewModel.requestCardInfoEdit(context)
            MyPageItemType.PaymentHistory -> fragment.viewModel.getPaymentAllHistories(context)
            MyPageItemType.PointHistory -> start(Intent(context, PointHistoryActivity::class.java))
            MyPageItemType.PointGet -> start(Intent(context, PointTaskActivity::class.java))
            // The device list is Home's peripherals tab, which Home opens on this extra.
            MyPageItemType.Peripherals -> start(Intent(context, HomeActivity::class.java)
                .putExtra("goStraightToPeripheralsFragment", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            MyPageItemType.HealthConnect -> start(Intent(context, CooperationSettingActivity::class.java))
            MyPageItemType.DisclosureRegister -> start(Intent(context, DisclosureRegisterActivity::class.java))
            MyPageItemType.CooperatesHistory -> start(Intent(context, CooperatesHistoryActivity::class.java))
            MyPageItemType.CooperatesSettings -> start(Intent(context, CooperatesSettingsActivity::class.java))
            // The account type is read from items[0], whichever row was tapped.
            MyPageItemType.UserInfo -> start(Intent(context, UserInfoActivity::class.java)
                .putExtra("ACCOUNT_TYPE_KEY", fragment.items[0].accountType))
            MyPageItemType.Withdraw -> start(Intent(context, WithdrawalActivity::class.java))
            MyPageItemType.Kencom -> {
                val db = DatabaseHelper.getInstance(context)
                // If no access token is stored, the lookup throws
                // DatabaseAccessTokenNullException; then no screen opens and the error is only
                // logged.
                try {
                    start(Intent(context, KencomConnectionResetActivity::class.java)
                        .putExtra("ACCESS_TOKEN", db.getAccessTokenQuery(db.userId)))
                } catch (e: DatabaseAccessTokenNullException) {
                    Logger.error(e)
                }
            }
            // The logout runs only from the dialog's positive button; cancel has no listener and
            // just closes the dialog.
            MyPageItemType.Logout -> AlertDialog.Builder(context)
                .setMessage(R.string.mypage_logout_confirm)
                .setPositiveButton(R.string.mypage_item_logout) { _, _ -> logout() }
                .setNegativeButton(R.string.text_cancel, null)
                .show()
            else -> Unit
        }
    }

    private fun start(intent: Intent) {
        // Starting through activityLauncher rather than startActivity lets the fragment receive
        // each screen's result.
        fragment.activityLauncher.launch(intent)
    }

    private fun showUrlDialog(keyResId: Int, titleResId: Int, callback: (Boolean, Boolean) -> Unit) {
        // The URL is the portal base joined with the row's string resource in the form
        // base/user/#/key, so each row's resource names its page.
        CmnDialogHelper.showUrlDialog(
            fragment.requireActivity(),
            String.format("%s/user/#/%s", "https://portal.example", fragment.getString(keyResId)),
            fragment.getString(titleResId),
            fragment.getString(R.string.mypage_open_browser_message),
            R.string.dialog_ok,
            R.string.text_cancel,
            callback
        )
    }

    /** The QR reader of the payment needs the camera. */
    private fun requestCamera() {
        val activity = fragment.requireActivity()
        // If the permission is already granted, the scanner opens at once and no request is made.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED) {
            OpenQrCameraScreen(fragment).invoke()
            return
        }
        // requestEachCombined emits one combined result. A grant opens the scanner. A denial that
        // still allows a rationale shows one message, and a denial without one, as when the user
        // chose not to be asked again, shows the other.
        fragment.rxPermissions.requestEachCombined(Manifest.permission.CAMERA).subscribe { permission ->
            when {
                permission.granted -> OpenQrCameraScreenGranted(fragment).invoke()
                permission.shouldShowRequestPermissionRationale -> ShowCameraPermissionDenied(fragment).invoke()
                else -> ShowCameraPermissionDeniedAgain(fragment).invoke()
            }
        }
    }

    /** Logs out as BaseCheckViewModel.logout does, then opens the log-in screen. */
    private fun logout() {
        val activity = fragment.requireActivity()
        val db = DatabaseHelper.getInstance(activity)
        val map = HashMap<String, String>()
        map["label"] = "logoutExecuted"
        // The date is formatted as yyyy-MM-dd in the device's default time zone and locale.
        map["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())
        map["versionName"] = "2.11.1"
        map["versionCode"] = 120.toString()
        // The event is sent as the map's toString, so its key order follows HashMap rather than
        // insertion order.
        AnalyticsTracker.getInstance().log(map.toString())
        // Stored data is cleared only when a user row exists, but the user row is deleted in every
        // case.
        if (db.hasUser()) {
            ClearDataHelper.clear(activity)
        }
        db.deleteUser(db.userId)
        LogoutHelper.execute(activity)
        // AppStatus is set to false before the move to login, and the move happens only when the
        // host activity is a BaseActivity.
        AppStatus.set(false)
        (activity as? BaseActivity)?.moveToLogin()
    }
}
