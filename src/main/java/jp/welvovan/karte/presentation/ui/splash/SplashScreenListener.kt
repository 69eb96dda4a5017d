/*
 * A KeepOnScreenCondition that always answers true, so the splash screen stays up for as long as
 * this condition is installed.
 */
package jp.welvovan.karte.presentation.ui.splash

import androidx.core.splashscreen.SplashScreen

/**
 * Keeps the splash screen up while the start check runs; SplashActivity replaces it with a condition
 * that lets the splash go once the check has an answer.
 */
class SplashScreenListener : SplashScreen.KeepOnScreenCondition {
    override fun shouldKeepOnScreen(): Boolean = true
}
