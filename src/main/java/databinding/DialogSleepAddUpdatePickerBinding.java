/*
 * Wraps the sleep add/update picker dialog, exposing its title, a NumberPicker, a TimePicker and
 * the confirm button after one lookup each in the constructor. It is built through the static
 * inflate via DataBindingUtil and binds no variables. Its only state is a dirty flag that
 * invalidateAll raises and executeBindings clears, so any picker ranges, values or listeners are
 * set on the exposed views directly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_sleep_add_update_picker (root tagged "layout/dialog_sleep_add_update_picker_0"): the day and time pickers of a bedtime or wake-up time.
 */
public class DialogSleepAddUpdatePickerBinding extends ViewDataBinding {
    @NonNull public final TextView titleText;
    @NonNull public final NumberPicker datePicker;
    @NonNull public final TimePicker timePicker;
    @NonNull public final Button confirmButton;
    /**
     * True from creation, so the binding reports pending work until its first executeBindings.
     */
    private boolean dirty = true;

    public DialogSleepAddUpdatePickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable fields, so onFieldChange has nothing to handle and returns
        // false.
        super(bindingComponent, root, 0);
        this.titleText = root.findViewById(R.id.title_text);
        this.datePicker = root.findViewById(R.id.date_picker);
        this.timePicker = root.findViewById(R.id.time_picker);
        this.confirmButton = root.findViewById(R.id.confirm_button);
        setRootTag(root);
    }

    @NonNull
    public static DialogSleepAddUpdatePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the picker view to root at once; false leaves adding it to the
        // caller.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_sleep_add_update_picker, root, attachToRoot);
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
