/*
 * Gives the delete-confirmation dialog its delete and cancel buttons, looked up by id when the
 * root is wrapped and tagged. Click handling has to be wired on these fields, because the binding
 * itself binds no data. Its dirty flag only records whether invalidateAll has run since the last
 * executeBindings.
 */
package databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_diseases_delete_confirm (root tagged "layout/dialog_diseases_delete_confirm_0"): the views its dialog uses, found by id.
 */
public class DialogDiseasesDeleteConfirmBinding extends ViewDataBinding {
    @NonNull public final Button delete;
    @NonNull public final Button cancel;

    /**
     * Starts true, so the first executePendingBindings still calls executeBindings, which just
     * resets it.
     */
    private boolean dirty = true;

    public DialogDiseasesDeleteConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.delete = root.findViewById(R.id.delete);
        this.cancel = root.findViewById(R.id.cancel);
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
        return dirty;
    }
}
