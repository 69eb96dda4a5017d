/*
 * Gives manually bound layouts a shared dirty flag. It starts true, invalidateAll sets it and
 * schedules a pass, executeBindings clears it, and hasPendingBindings returns it. Subclasses with
 * no variables inherit the false results of setVariable and onFieldChange.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the bindings that find their views by id and bind their variables by hand in
 * executeBindings (nothing observed): setting a variable asks for a rebind.
 */
public abstract class ViewsBinding extends ViewDataBinding {
    private boolean dirty = true;

    protected ViewsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Tags the root with this binding so it can be found again from the view; the 0 above
        // declares no observed fields.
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
