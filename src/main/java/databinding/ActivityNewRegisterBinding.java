/*
 * Finds the toolbar and the two register buttons of its layout and binds nothing, leaving click
 * handling to the screen that uses it.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_new_register (root tagged "layout/activity_new_register_0"): the views its screen uses, found by id.
 */
public class ActivityNewRegisterBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;

    @NonNull
    public final android.widget.Button btnNewRegisterWelvovan;

    @NonNull
    public final android.widget.Button btnNewRegisterDocomo;

    public ActivityNewRegisterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observed fields, so onFieldChange never triggers a rebind.
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        btnNewRegisterWelvovan = root.findViewById(R.id.btn_new_register_welvovan);
        btnNewRegisterDocomo = root.findViewById(R.id.btn_new_register_docomo);
        // Tags the root so the data binding library can map that view back to this binding.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Always false: no variable id is accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Schedules a pass even though executeBindings is empty and hasPendingBindings stays
        // false.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
