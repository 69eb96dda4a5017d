/*
 * Wraps one inflated closed-day view as a binding that holds no view fields and accepts no
 * variables. Building it only tags the root, and all rebinding ends without work.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/** Binding of layout view_medical_institution_info_holiday_text (root tagged "layout/view_medical_institution_info_holiday_text_0"): one closed day. */
public class ViewMedicalInstitutionInfoHolidayTextBinding extends ViewDataBinding {

    public ViewMedicalInstitutionInfoHolidayTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @NonNull
    public static ViewMedicalInstitutionInfoHolidayTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and attachToRoot false, so the view comes back detached and
        // its layout's root params are not applied; the constructor then tags it.
        return new ViewMedicalInstitutionInfoHolidayTextBinding(null, inflater.inflate(R.layout.view_medical_institution_info_holiday_text, null, false));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
    @Override protected void executeBindings() {}
    @Override public void invalidateAll() { requestRebind(); }
    /**
     * False means no bind pass ever calls the empty executeBindings.
     */
    @Override public boolean hasPendingBindings() { return false; }
}
