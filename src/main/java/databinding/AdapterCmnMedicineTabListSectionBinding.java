/*
 * Binds a section header in a medicine list that holds a single date text. It has no variables and
 * writes no data, so each rebind only clears the dirty flag.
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
 * Binding of layout adapter_cmn_medicine_tab_list_section (root tagged "layout/adapter_cmn_medicine_tab_list_section_0").
 */
public class AdapterCmnMedicineTabListSectionBinding extends ViewDataBinding {

    @NonNull public final TextView dateText;
    /**
     * Set true at creation and by invalidateAll, and cleared by executeBindings;
     * hasPendingBindings returns it.
     */
    private boolean dirty = true;

    public AdapterCmnMedicineTabListSectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Looked up once; the text is never set by this binding.
        dateText = root.findViewById(R.id.dateText);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are declared, so every id is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing depends on data; a pass only marks the binding clean.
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
