package core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider
import jp.welvovan.karte.ApplicationComponent
import jp.welvovan.karte.domain.usecase.base.BaseUseCaseImpl
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCaseImpl
import jp.welvovan.karte.infra.repository.firebase.analytics.FirebaseAnalyticsRepositoryImpl
import jp.welvovan.karte.infra.repository.patient.PatientRepositoryImpl
import jp.welvovan.karte.infra.repository.version.VersionRepositoryImpl
import jp.welvovan.karte.presentation.ui.splash.SplashViewModel
import module.BaseModule

/**
 * The app's hand-made object graph (no annotation processing runs in this build): created once by
 * KarteApplication from its modules, it hands out the view-model factory that the screens read.
 */
class AppComponent(val baseModule: BaseModule, val contextModule: ContextModule) : ApplicationComponent {

    val viewModelFactoryProvider: Provider<ViewModelProvider.Factory> = Provider { viewModelFactory }

    private val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            // Screens: start and login
            SplashViewModel::class.java -> SplashViewModel(context, screensBaseUseCase(), screensTrackerUseCase())
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        } as T
    }

    // Screens: the use cases their view models take, each over its real repositories.
    private val context get() = contextModule.provideContext()
    private fun screensBaseUseCase() = BaseUseCaseImpl(PatientRepositoryImpl(context), VersionRepositoryImpl(context))
    private fun screensTrackerUseCase() = TrackerUseCaseImpl(FirebaseAnalyticsRepositoryImpl(context))
}
