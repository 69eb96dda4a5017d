package jp.welvovan.karte.presentation.ui.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: an AppCompatActivity, so they get the support action bar, fragments and
 * the Material theme.
 */
abstract class BaseActivity : AppCompatActivity()
