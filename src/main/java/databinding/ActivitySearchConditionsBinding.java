/*
 * Adds the layout's variable accessors to SearchConditionsViews: vm is passed through to the
 * inherited model, and the view event handler is stored and returned as given.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import jp.welvovan.karte.presentation.ui.search_medical_institution.SearchConditionsViewModel;

/** Binding of layout activity_search_conditions (root tagged "layout/activity_search_conditions_0"); see SearchConditionsViews. */
public class ActivitySearchConditionsBinding extends SearchConditionsViews {
    /** The subjects label, whose colour follows the facility type. */
    @NonNull public final TextView borderView6;
    @Nullable private Object viewEventHandler;

    public ActivitySearchConditionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // This is the same view object as subjectsLabel, exposed under the layout's id-derived
        // name, so a change to one is a change to both.
        borderView6 = subjectsLabel;
    }

    /**
     * Delegates to setModel, so getVm returns the inherited model field rather than a separate
     * copy.
     */
    public void setVm(@Nullable SearchConditionsViewModel vm) { setModel(vm); }
    @Nullable public SearchConditionsViewModel getVm() { return model; }
    public void setViewEventHandler(@Nullable Object handler) { viewEventHandler = handler; }
    @Nullable public Object getViewEventHandler() { return viewEventHandler; }
}
