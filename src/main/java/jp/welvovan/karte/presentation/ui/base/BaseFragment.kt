package jp.welvovan.karte.presentation.ui.base

import androidx.fragment.app.Fragment

/** Base of the app's plain fragments (the sleep graph tab). */
abstract class BaseFragment : Fragment()
