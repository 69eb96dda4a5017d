/*
 * Holds direct references to a medicine row's label, its note and the container its medicine
 * entries go into. They are looked up once in the constructor, so callers skip repeated searches
 * of the view tree. No values are bound here: executeBindings only clears the dirty flag that
 * invalidateAll sets, so text and children must be filled in by the code holding this binding.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout adapter_taking_medicine_tab_list (root tagged "layout/adapter_taking_medicine_tab_list_0").
 */
public class AdapterTakingMedicineTabListBinding extends ViewDataBinding {

    @NonNull public final TextView labelText;
    @NonNull public final LinearLayout medicinesLayout;
    @NonNull public final TextView noteText;
    /**
     * True until the first executeBindings, so hasPendingBindings reports work on the first pass;
     * invalidateAll sets it again.
     */
    private boolean dirty = true;

    public AdapterTakingMedicineTabListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        labelText = root.findViewById(R.id.labelText);
        medicinesLayout = root.findViewById(R.id.medicinesLayout);
        noteText = root.findViewById(R.id.noteText);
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
