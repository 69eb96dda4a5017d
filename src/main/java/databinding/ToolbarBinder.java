package databinding;

import android.content.res.ColorStateList;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import jp.welvovan.karte.presentation.ui.base.ToolbarState;

/** Draws a ToolbarState (title, text colour, navigation icon) on a Toolbar, for the bindings of the diseases screens. */
final class ToolbarBinder {
    private ToolbarBinder() {}

    static void attach(Toolbar toolbar, java.util.function.Supplier<ToolbarState> state) {
        toolbar.setNavigationOnClickListener(v -> {
            ToolbarState s = state.get();
            if (s != null && s.getOnNavigationClick() != null) {
                s.getOnNavigationClick().invoke();
            } else if (s != null && s.getBackButtonClickEvent() != null) {
                s.getBackButtonClickEvent().invoke();
            }
        });
    }

    static void bind(Toolbar toolbar, @Nullable ToolbarState state) {
        if (state == null) return;
        toolbar.setTitle(state.getTitle().get());
        int icon = state.getNavigationIcon().get();
        if (icon != 0) {
            toolbar.setNavigationIcon(icon);
        }
        int textColor = state.getTextColor().get();
        if (textColor != 0) {
            toolbar.setTitleTextColor(textColor);
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setTintList(ColorStateList.valueOf(textColor));
            }
        }
        int background = state.getBackgroundColor().get();
        if (background != 0) {
            toolbar.setBackgroundColor(background);
        }
    }
}
