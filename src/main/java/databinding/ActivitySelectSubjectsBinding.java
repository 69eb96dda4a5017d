/*
 * Finds the toolbar, category list and done button, and at construction makes the list and button
 * visible and hides the layout's other list. The screen is therefore arranged before any view
 * model exists. A tap on done writes true into the view model's finish event, and a rebind redraws
 * only the toolbar. setVariable accepts a SelectSubjectsViewModel under any id and routes it
 * through setViewModel.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.search_medical_institution.subjects.SelectSubjectsViewModel;

/**
 * Binding of layout activity_select_subjects (root tagged "layout/activity_select_subjects_0") for the subjects picker of
 * the institution search: the category list and the done button (tap: return the picked subjects). The layout's single-choice
 * list belongs to the primary-clinic picker and stays hidden here.
 */
public class ActivitySelectSubjectsBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final RecyclerView categoryListView;
    @NonNull public final View doneButton;
    @Nullable private SelectSubjectsViewModel mViewModel;

    public ActivitySelectSubjectsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        categoryListView = root.findViewById(R.id.category_list_view);
        doneButton = root.findViewById(R.id.done_button);
        root.findViewById(R.id.select_subject_list).setVisibility(View.GONE);
        // Both are shown explicitly, so the screen does not depend on the visibility the layout
        // declares.
        categoryListView.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        // A RecyclerView lays out no items without a layout manager, so a vertical linear one is
        // set before any adapter arrives.
        categoryListView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // Reads mViewModel at tap time, so the model set most recently is the one notified; it
        // must be set before the button can be tapped.
        doneButton.setOnClickListener(v -> mViewModel.getFinishEvent().setValue(true));
        setRootTag(root);
    }

    public void setViewModel(@Nullable SelectSubjectsViewModel viewModel) { mViewModel = viewModel; invalidateAll(); }
    @Nullable public SelectSubjectsViewModel getViewModel() { return mViewModel; }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other object is refused with false, and a match is accepted whatever the id.
        if (!(variable instanceof SelectSubjectsViewModel)) return false;
        setViewModel((SelectSubjectsViewModel) variable);
        return true;
    }

    @Override
    protected void executeBindings() {
        if (mViewModel != null) mViewModel.getToolbarState().applyTo(toolbar);
    }

    /**
     * There is no dirty flag, so each request schedules a rebind and the toolbar is redrawn on
     * every execution.
     */
    @Override public void invalidateAll() { requestRebind(); }
    // Always: executePendingBindings runs executeBindings only when this holds.
    @Override public boolean hasPendingBindings() { return true; }
}
