/*
 * Starts the update as soon as the fragment is created. It reads the edited patient from the host
 * activity, takes the token from DatabaseHelper, builds the request, and enqueues it with this
 * fragment as the Retrofit callback. The dialog itself only shows a spinner. Results go to
 * whichever activity hosts the fragment when they arrive, looked up again each time, so a detached
 * fragment reports nothing.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.models.UserModel
import jp.welvovan.karte.network.ApiClientFactory
import jp.welvovan.karte.ui.activity.AccountSettingsActivity
import jp.welvovan.karte.ui.fragment.dialog.UserDataUpdateDialogFragmentCallback
import jp.welvovan.karte.viewmodel.AccountSettingsViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Progress dialog that sends the account settings' edited patient (PUT /api/v2/patient with the
 * user's token) and reports to its host: the server's answer, or onDialogClosed when it fails.
 */
class UserDataUpdateDialogFragment : DialogFragment(), Callback<UserModel.UserDataResponse> {

    private val callback: UserDataUpdateDialogFragmentCallback?
        get() = activity as? UserDataUpdateDialogFragmentCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be AccountSettingsActivity. This cast sits outside the try, so any other
        // host throws instead of reporting onDialogClosed.
        val patient = (requireActivity() as AccountSettingsActivity).model.currentPatientData
        try {
            val helper = DatabaseHelper.getInstance(requireContext())
            // Keeps only the text after the last '=' of the stored value, so "a=b" gives "b"; a
            // value with no '=' is used whole.
            val accessToken = helper.getAccessToken(helper.getCurrentPatientId()).split("=").last()
            // A null in any of these fields throws at its !! and is caught below, so an incomplete
            // patient is reported as onDialogClosed and nothing is sent.
            val request = AccountSettingsViewModel.BaseRequest(
                patient.height!!, patient.weight!!, patient.user.name_family!!, patient.user.name_given!!,
                patient.user.birthday!!, patient.user.sex!!
            )
            ApiClientFactory.create(requireContext(), GsonConverterFactory.create(), null)
                .create(AccountSettingsViewModel.InterfaceAccountSettings::class.java)
                .updatePatient(accessToken, request).enqueue(this)
        } catch (e: Exception) {
            callback?.onDialogClosed()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()

    override fun onResponse(call: Call<UserModel.UserDataResponse>, response: Response<UserModel.UserDataResponse>) {
        val body = response.body()
        // An error status or a missing body is reported the same way as a network failure.
        if (response.isSuccessful && body != null) callback?.onUserDataResponse(body) else callback?.onDialogClosed()
    }

    override fun onFailure(call: Call<UserModel.UserDataResponse>, t: Throwable) {
        callback?.onDialogClosed()
    }

    companion object {
        @JvmStatic
        fun newInstance(): UserDataUpdateDialogFragment = UserDataUpdateDialogFragment()
    }
}
