/*
 * Resolves the three views its dialog drives: the title text, the NumberPicker and the complete
 * button, each found once by id in the constructor. No state is bound: executeBindings is empty
 * and hasPendingBindings is always false, so executePendingBindings returns at once. The picker's
 * range, values and listeners are all set on the fields by the caller.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_diseases_date_picker (root tagged "layout/dialog_diseases_date_picker_0"):
 * the title, the year/month picker and the done button.
 */
public class DialogDiseasesDatePickerBinding extends ViewDataBinding {
    @NonNull public final TextView title;
    @NonNull public final NumberPicker picker;
    @NonNull public final Button complete;

    public DialogDiseasesDatePickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.title = root.findViewById(R.id.title);
        this.picker = root.findViewById(R.id.picker);
        this.complete = root.findViewById(R.id.complete);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ignores every variable id; this layout has nothing to bind.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
