package jp.welvovan.karte.presentation.livedata

import androidx.lifecycle.ViewModel
import dagger.MapKey
import kotlin.reflect.KClass
import kotlin.annotation.MustBeDocumented

/**
 * A Map Key to find ViewModel class in Dagger multibinding Map
 */
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
@MapKey
@Target(AnnotationTarget.FUNCTION)
annotation class ViewModelKey(val value: KClass<out ViewModel>)
