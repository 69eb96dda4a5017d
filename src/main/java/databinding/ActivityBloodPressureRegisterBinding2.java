/*
 * Binds the blood-pressure entry form. The constructor finds the toolbar, its title, the time
 * text, the systolic, diastolic and pulse fields, the irb text and spinner, and the register
 * button by id. There is no variable and no observed field, so every bind step is empty and
 * callers read and write the views directly through the public fields.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/** Binding of layout activity_blood_pressure_register (root tagged "layout/activity_blood_pressure_register_0"). */
public class ActivityBloodPressureRegisterBinding2 extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView titleText;
    @NonNull public final TextView headerText;
    @NonNull public final TextView timeText;
    @NonNull public final EditText systolicEdit;
    @NonNull public final EditText diastolicEdit;
    @NonNull public final EditText pulseEdit;
    @NonNull public final TextView irbText;
    @NonNull public final Spinner irbSpinner;
    @NonNull public final TextView registerButton;

    public ActivityBloodPressureRegisterBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        // The title field reads the toolbar_title id rather than an id named after the field.
        titleText = root.findViewById(R.id.toolbar_title);
        headerText = root.findViewById(R.id.header_text);
        timeText = root.findViewById(R.id.time_text);
        systolicEdit = root.findViewById(R.id.systolic_edit);
        diastolicEdit = root.findViewById(R.id.diastolic_edit);
        pulseEdit = root.findViewById(R.id.pulse_edit);
        irbText = root.findViewById(R.id.irb_text);
        irbSpinner = root.findViewById(R.id.irb_spinner);
        registerButton = root.findViewById(R.id.register_button);
        // Tags the root so DataBindingUtil can map the view back to this binding.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable is refused: false is returned for any id, and for null too.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Only schedules a rebind; executeBindings has nothing to apply, so the views keep
        // whatever the caller set.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, as nothing is ever marked dirty.
        return false;
    }
}
