package jp.welvovan.karte.presentation.ui.base

import androidx.databinding.ObservableField

/** What a screen's tool bar shows, bound into the screen's layout by its view model. */
class ToolbarState {
    /** The title text. */
    val title = ObservableField<String>()
    /** The tint colour of the navigation (back) icon. */
    val navigationIcon = ObservableField<Int>()
    /** The drawable resource drawn behind the bar. */
    val backgroundColor = ObservableField<Int>()
    /** Runs when the navigation (back) icon is tapped. */
    var backButtonClickEvent: (() -> Unit)? = null
    /** The colour of the title text. */
    val textColor = ObservableField<Int>()
    /** Runs when the navigation icon is tapped (the name the newer screens use). */
    var onNavigationClick: (() -> Unit)? = null
}
