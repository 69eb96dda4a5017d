/*
 * Screens fill these observable fields and callbacks. Either a data-binding layout reads them, or
 * applyTo copies them onto a Toolbar. Several properties are second names that read and write the
 * same underlying field, so setting one changes what all its aliases return. applyTo reads values
 * only at call time. Later changes to the observables reach that toolbar only if applyTo runs
 * again.
 */
package jp.welvovan.karte.presentation.ui.base

import android.view.Menu
import android.view.MenuItem
import android.content.res.ColorStateList
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

/** What a screen's toolbar shows: title, colours, navigation icon and what the icon does. */
class ToolbarState {
    val title = ObservableField<String>()
    val titleColor = ObservableInt()
    /** The colour of the title text and the navigation icon, on screens whose binding draws the bar itself. */
    val textColor = ObservableInt()
    val backgroundColor = ObservableInt()
    /** The colour of the navigation icon. */
    val navigationColor = ObservableInt()
    val navigationIcon = ObservableInt()
    val navigationIconRes = ObservableInt()
    val logo = ObservableInt()
    /**
     * Tried first when the navigation icon is tapped. backButtonClickEvent runs only if this is
     * null.
     */
    var onNavigationClick: (() -> Unit)? = null
    /** Runs when the navigation (back) icon is tapped, on screens whose binding draws the bar itself. */
    var backButtonClickEvent: (() -> Unit)? = null
    /** Icons on the right of the bar (0: none) and what a tap on them does. */
    val helpIcon = ObservableInt()
    val calendarIcon = ObservableInt()
    var onHelpClick: (() -> Unit)? = null
    var onCalendarClick: (() -> Unit)? = null
    // The names other screens give the members above.
    val color: ObservableInt get() = backgroundColor
    val colorId: ObservableInt get() = textColor
    val titleTextColor: ObservableInt get() = textColor
    val buttonImage: ObservableInt get() = navigationIcon
    val btnIcon: ObservableInt get() = navigationIcon
    val titleText: ObservableField<String> get() = title
    val navigationIconColor: ObservableInt get() = navigationColor
    /**
     * Delegating to the property reference makes these listeners the same slot as
     * onNavigationClick, so setting any of the three replaces the others.
     */
    var onDecideSelectListener: (() -> Unit)? by this::onNavigationClick
    var onIconClickListener: (() -> Unit)? by this::onNavigationClick
    /** Screens with a text action (save): the icon colour, the action's label and what the two buttons do. */
    val iconColor = ObservableInt()
    val actionLabel = ObservableField<String>()
    var onBackClick: (() -> Unit)? = null
    /** The icon of the action at the end (help), and what tapping it does. */
    val actionIcon = ObservableInt()
    var onActionClick: (() -> Unit)? = null

    /** Puts the state on the toolbar of a layout; zero colours and icons leave the layout's own. */
    fun applyTo(toolbar: Toolbar) {
        toolbar.title = title.get()
        if (titleColor.get() != 0) toolbar.setTitleTextColor(titleColor.get())
        if (backgroundColor.get() != 0) toolbar.setBackgroundColor(backgroundColor.get())
        // navigationIcon wins over navigationIconRes. If both are 0, the layout's own icon stays.
        val icon = if (navigationIcon.get() != 0) navigationIcon.get() else navigationIconRes.get()
        if (icon != 0) toolbar.setNavigationIcon(icon)
        if (logo.get() != 0) toolbar.setLogo(logo.get())
        // textColor is applied after titleColor and also tints the navigation icon, so it
        // overrides titleColor when both are set.
        if (textColor.get() != 0) {
            toolbar.setTitleTextColor(textColor.get())
            toolbar.navigationIcon?.setTintList(ColorStateList.valueOf(textColor.get()))
        }
        // navigationColor comes last, so it overrides textColor's tint on the icon.
        if (navigationColor.get() != 0) toolbar.navigationIcon?.setTintList(ColorStateList.valueOf(navigationColor.get()))
        toolbar.setNavigationOnClickListener { (onNavigationClick ?: backButtonClickEvent)?.invoke() }
        // Clearing first lets applyTo run again without duplicating items.
        toolbar.menu.clear()
        // Each nonzero icon becomes an always-shown menu item whose item id is the drawable id
        // itself, in the order help, calendar, action. A tap runs its callback, if one is set, and
        // returns true to consume the click.
        listOf(helpIcon.get() to onHelpClick, calendarIcon.get() to onCalendarClick, actionIcon.get() to onActionClick).filter { it.first != 0 }.forEach { (icon, onClick) ->
            toolbar.menu.add(Menu.NONE, icon, Menu.NONE, "").setIcon(icon).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener { onClick?.invoke(); true }
        }
    }
}
