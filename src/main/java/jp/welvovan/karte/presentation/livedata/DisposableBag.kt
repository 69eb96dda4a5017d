package jp.welvovan.karte.presentation.livedata

import io.reactivex.rxjava3.disposables.CompositeDisposable

/** Holds a view model's Rx subscriptions. */
typealias DisposableBag = CompositeDisposable
