package core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider
import jp.welvovan.karte.ApplicationComponent
import module.BaseModule

/**
 * The app's hand-made object graph (no annotation processing runs in this build): created once by
 * KarteApplication from its modules, it hands out the view-model factory that the screens read.
 */
class AppComponent(val baseModule: BaseModule, val contextModule: ContextModule) : ApplicationComponent {

    val viewModelFactoryProvider: Provider<ViewModelProvider.Factory> = Provider { viewModelFactory }

    private val viewModelFactory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
