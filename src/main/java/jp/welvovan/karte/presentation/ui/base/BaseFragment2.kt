package jp.welvovan.karte.presentation.ui.base

import androidx.fragment.app.Fragment

/**
 * Base of the live tab and list fragments (home, my page, medicine tabs, sleep list, institution search).
 * Their screens' spinners and dialogs belong to the host activity, so it adds nothing to Fragment.
 */
abstract class BaseFragment2 : Fragment()
