/*
 * Binds the disease name screen's toolbar by id and redraws it from the view model. setViewModel,
 * or setVariable given a DiseasesNameViewModel, stores the model and goes through invalidateAll.
 * That raises the dirty flag and schedules executeBindings to apply the toolbar state.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.appcompat.widget.Toolbar;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.diseases.diseases_name.DiseasesNameViewModel;


/**
 * Binding of layout activity_diseases_name (root tagged "layout/activity_diseases_name_0"):
 * the tool bar, drawn from viewModel.toolbar.
 */
public class ActivityDiseasesNameBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;

    @Nullable private DiseasesNameViewModel mViewModel;
    /**
     * Starts raised, so the binding reports pending work before its first pass.
     */
    private boolean dirty = true;

    public ActivityDiseasesNameBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        setRootTag(root);
    }

    public void setViewModel(@Nullable DiseasesNameViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    @Nullable
    public DiseasesNameViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any variable id matches as long as the object is a DiseasesNameViewModel. Null fails the
        // instanceof test and returns false without clearing the stored model.
        if (variable instanceof DiseasesNameViewModel) {
            setViewModel((DiseasesNameViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Skipped when no view model is set.
        if (mViewModel != null) mViewModel.getToolbar().applyTo(toolbar);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
