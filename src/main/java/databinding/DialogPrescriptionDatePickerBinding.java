/*
 * Exposes a date-and-time picker dialog's title, the container around its pickers, three
 * NumberPicker views and the OK button. Nothing is bound from data. Callers must set each picker's
 * range, values and formatting themselves and read the chosen values when OK is pressed.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_prescription_date_picker (root tagged "layout/dialog_prescription_date_picker_0").
 */
public class DialogPrescriptionDatePickerBinding extends ViewDataBinding {

    @NonNull public final TextView title;
    /**
     * The layout that holds the pickers, exposed so callers can change it as a whole, for example
     * by changing its visibility.
     */
    @NonNull public final LinearLayout pickerContainer;
    /**
     * A NumberPicker rather than a date widget, so callers define what its integer values mean.
     */
    @NonNull public final NumberPicker datePicker;
    @NonNull public final NumberPicker hourPicker;
    @NonNull public final NumberPicker minutePicker;
    @NonNull public final Button okButton;
    /**
     * Only records whether a pass is pending; nothing is written when it runs.
     */
    private boolean dirty = true;

    public DialogPrescriptionDatePickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        title = root.findViewById(R.id.title);
        pickerContainer = root.findViewById(R.id.pickerContainer);
        datePicker = root.findViewById(R.id.datePicker);
        hourPicker = root.findViewById(R.id.hourPicker);
        minutePicker = root.findViewById(R.id.minutePicker);
        okButton = root.findViewById(R.id.okButton);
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
        // Only clears the flag, so picker values set by callers or the user are never reset by a
        // rebind.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // The flag is set first so the scheduled pass sees pending work.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
