/*
 * Shows a full-screen completion dialog that cannot be cancelled, with one button handled by a
 * click listener built with this dialog. The host activity must implement
 * OnProfileEditCompleteListener; this is checked when the fragment attaches and the activity is
 * stored in listener. The profile state passed in the fragment arguments is read lazily on first
 * access.
 */
package jp.welvovan.karte.presentation.ui.profile.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.DialogProfileEditCompleteBinding as ProfileEditCompleteBinding
import util.WindowUtils
import bundle.BundleUtils
import jp.welvovan.karte.R

/** プロフィール更新完了ダイアログ */
class ProfileEditCompleteDialog : DialogFragment() {
  /**
   * Evaluated only on first access; requireArguments throws if the fragment has no arguments, and
   * the cast fails if the stored value is not a ProfileState.
   */
  val stateLazy = lazy {
    BundleUtils.getArgument(requireArguments(), "PROFILE_STATE_KEY") as jp.welvovan.karte.presentation.ui.mypage.user_info.ProfileState
  }
  var listener: OnProfileEditCompleteListener? = null

  /** プロフィール更新完了時に呼ばれるリスナー */
  interface OnProfileEditCompleteListener {
    /** プロフィール更新完了時 */
    fun onProfileEditComplete(dialog: ProfileEditCompleteDialog,
                              state: jp.welvovan.karte.presentation.ui.mypage.user_info.ProfileState)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Only the host activity is checked, not a parent fragment; a host without the interface makes
    // attachment fail with ClassCastException.
    val listener = activity
    if (listener is OnProfileEditCompleteListener) {
      this.listener = listener
    } else {
      throw ClassCastException(
          "this is not ${OnProfileEditCompleteListener::class.java.simpleName}.")
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return Dialog(requireActivity()).apply {
      // The no-title feature must be requested before setContentView below, or Android throws.
      window?.requestFeature(Window.FEATURE_NO_TITLE)
      window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
      window?.let { WindowUtils.applyWindowStyle(0, it) }
      DataBindingUtil.inflate<ProfileEditCompleteBinding>(LayoutInflater.from(activity), R.layout.dialog_profile_edit_complete, null, false,
          null).apply {
        setContentView(this.root)
        completeButton.setOnClickListener(ProfileEditCompleteClickListener(this@ProfileEditCompleteDialog))
      }
      // backキーでキャンセルされないように
      this@ProfileEditCompleteDialog.setCancelable(false)
    }
  }

  companion object {
    const val defaultValue = 0
  }
}
