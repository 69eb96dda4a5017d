/*
 * Binds a row layout that has two text views and no variables. The constructor looks both views up
 * once by id. The only state is a dirty flag: invalidateAll sets it, executeBindings clears it,
 * and hasPendingBindings reports it.
 */
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout view_taking_medicine_tab_list_medicine (root tagged "layout/view_taking_medicine_tab_list_medicine_0").
 */
public class ViewTakingMedicineTabListMedicineBinding extends ViewDataBinding {

    @NonNull public final TextView nameText;
    @NonNull public final TextView statusText;
    private boolean dirty = true;

    public ViewTakingMedicineTabListMedicineBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base class there are no observed fields, so no field change ever reaches
        // onFieldChange.
        super(bindingComponent, root, 0);
        // Both ids must exist in the inflated layout, because findViewById gives null for an id it
        // cannot find and these fields are declared non-null.
        nameText = root.findViewById(R.id.nameText);
        statusText = root.findViewById(R.id.statusText);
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
