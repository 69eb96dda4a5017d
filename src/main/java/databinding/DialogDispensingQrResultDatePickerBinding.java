/*
 * Holds the year, month and day pickers and the confirm button of this layout's date dialog. They
 * are found by id in the constructor before setRootTag links this binding to the root. It binds no
 * values; the dirty flag only tracks invalidateAll against executeBindings, so hasPendingBindings
 * answers correctly.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_dispensing_qr_result_date_picker (root tagged "layout/dialog_dispensing_qr_result_date_picker_0").
 */
public class DialogDispensingQrResultDatePickerBinding extends ViewDataBinding {

    @NonNull public final NumberPicker yearPicker;
    @NonNull public final NumberPicker monthPicker;
    @NonNull public final NumberPicker dayPicker;
    @NonNull public final Button confirmButton;
    private boolean dirty = true;

    public DialogDispensingQrResultDatePickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        yearPicker = root.findViewById(R.id.yearPicker);
        monthPicker = root.findViewById(R.id.monthPicker);
        dayPicker = root.findViewById(R.id.dayPicker);
        // Unlike DialogDispensingDatePickerBinding, whose button is okButton, this button is
        // exposed as confirmButton. Code shared between the two dialogs must use the matching
        // field name.
        confirmButton = root.findViewById(R.id.confirmButton);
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
