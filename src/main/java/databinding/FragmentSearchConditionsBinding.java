/*
 * Adds a typed view model setter and getter on top of SearchConditionsViews, which keeps the model
 * in its model field.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import jp.welvovan.karte.presentation.ui.search_medical_institution.SearchConditionsViewModel;

/** Binding of layout fragment_search_conditions (root tagged "layout/fragment_search_conditions_0"); see SearchConditionsViews. */
public class FragmentSearchConditionsBinding extends SearchConditionsViews {
    public FragmentSearchConditionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }

    /**
     * Delegates to setModel, so whatever SearchConditionsViews does on a model change applies here
     * too.
     */
    public void setViewModel(@Nullable SearchConditionsViewModel viewModel) { setModel(viewModel); }
    @Nullable public SearchConditionsViewModel getViewModel() { return model; }
}
