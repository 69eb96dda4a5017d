/*
 * Builds one app-wide Dagger singleton graph that exposes both the presentation and worker entry
 * points.
 */
package jp.welvovan.karte

import dagger.Component
import javax.inject.Singleton
import jp.welvovan.karte.domain.WorkerComponent
import jp.welvovan.karte.presentation.PresentationComponent

@Singleton
@Component
    interface ApplicationComponent :
    PresentationComponent,
    WorkerComponent
