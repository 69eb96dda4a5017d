package snackbar

import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback
import jp.welvovan.karte.ui.others.SnackbarInterface

/** A bottom bar of the point notices' queue other than [PointSnackBar]. */
abstract class SnackbarBaseTransientCallback(parent: ViewGroup, content: View, callback: ContentViewCallback) :
    BaseTransientBottomBar<SnackbarBaseTransientCallback>(parent, content, callback), SnackbarInterface
