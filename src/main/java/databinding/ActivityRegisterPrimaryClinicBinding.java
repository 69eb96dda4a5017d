/*
 * Holds the toolbar and the two choice buttons of the primary-clinic prompt, and redraws only the
 * toolbar, from the view model's toolbar state. setViewModel and invalidateAll raise the dirty
 * flag and request a rebind; executeBindings lowers it before drawing, so each change is drawn
 * once. The buttons are exposed for the caller to wire; this class attaches no listeners to them.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicViewModel;

/**
 * Binding of layout activity_register_primary_clinic (root tagged "layout/activity_register_primary_clinic_0"):
 * register a family doctor now, or not.
 */
public class ActivityRegisterPrimaryClinicBinding extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final View btnRegister;
    @NonNull public final View btnNotRegister;

    @Nullable private RegisterPrimaryClinicViewModel mViewModel;
    /**
     * True until the first executeBindings, so the initial executePendingBindings draws the
     * toolbar.
     */
    private boolean dirty = true;

    public ActivityRegisterPrimaryClinicBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        btnRegister = root.findViewById(R.id.btnRegister);
        btnNotRegister = root.findViewById(R.id.btnNotRegister);
        setRootTag(root);
    }

    @Nullable
    public RegisterPrimaryClinicViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable RegisterPrimaryClinicViewModel viewModel) {
        mViewModel = viewModel;
        dirty = true;
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so only setViewModel can bind the model.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Without a view model the toolbar keeps whatever it showed before; nothing is cleared.
        if (mViewModel != null) {
            mViewModel.getToolbarState().applyTo(toolbar);
        }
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
