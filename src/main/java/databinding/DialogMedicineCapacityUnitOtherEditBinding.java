/*
 * Binds an edit dialog's free-text field and a unit number shown as text. Both setters store their
 * value and request a rebind, and executeBindings always rewrites the unit text. The edit field is
 * rewritten only when setOtherValue has run since the last pass, through the otherDirty flag. As a
 * result, a rebind started by a unit change never overwrites what the user has typed.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_medicine_capacity_unit_other_edit (root tagged "layout/dialog_medicine_capacity_unit_other_edit_0").
 */
public class DialogMedicineCapacityUnitOtherEditBinding extends ViewDataBinding {

    @NonNull public final EditText otherEditText;
    @NonNull public final TextView unitText;
    @NonNull public final Button closeButton;
    @NonNull public final Button okButton;
    /**
     * Holds the last value given to setOtherValue, not the text currently in the edit field.
     */
    @Nullable private String mOtherValue;
    @Nullable private Integer mUnitValue;
    private boolean dirty = true;
    /**
     * Set at construction and by setOtherValue, and cleared only when the edit field is written.
     */
    private boolean otherDirty = true;

    public DialogMedicineCapacityUnitOtherEditBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        otherEditText = root.findViewById(R.id.otherEditText);
        unitText = root.findViewById(R.id.unitText);
        closeButton = root.findViewById(R.id.closeButton);
        okButton = root.findViewById(R.id.okButton);
        setRootTag(root);
    }

    @Nullable
    public String getOtherValue() {
        return mOtherValue;
    }

    public void setOtherValue(@Nullable String otherValue) {
        mOtherValue = otherValue;
        // Must be set before invalidateAll, so the pass it schedules writes the edit field.
        otherDirty = true;
        invalidateAll();
    }

    @Nullable
    public Integer getUnitValue() {
        return mUnitValue;
    }

    public void setUnitValue(@Nullable Integer unitValue) {
        mUnitValue = unitValue;
        invalidateAll();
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
        // A null unit shows empty text; a unit of 12 shows "12".
        unitText.setText(mUnitValue == null ? "" : String.valueOf(mUnitValue));
        // Example: setOtherValue("abc") writes "abc", and the user then types "abcd". A following
        // setUnitValue(3) changes the unit text to "3" but leaves "abcd", because otherDirty is
        // already false.
        if (otherDirty) {
            otherDirty = false;
            otherEditText.setText(mOtherValue);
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
