/*
 * Binds the progress dialog's layout without exposing any of its views, keeping only a dirty flag
 * that executeBindings clears and invalidateAll sets again.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_progress (root tagged "layout/dialog_progress_0"). No code in the build reads its views yet.
 */
public class DialogProgressBinding extends ViewDataBinding {

    private boolean dirty = true;

    public DialogProgressBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);

        // Tags the root so the binding can be recovered from the view even though it holds no view
        // fields.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True until the first executeBindings and again after each invalidateAll.
        return dirty;
    }
}
