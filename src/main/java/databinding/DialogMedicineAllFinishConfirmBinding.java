/*
 * Holds the views of a confirm dialog and copies a hospital name and a pharmacy name into two of
 * its text views. Each setter stores its value, sets the dirty flag and asks the library to
 * rebind. The library later calls executeBindings, which writes both stored names and clears the
 * flag. The date text and both buttons are only looked up; callers fill or wire them.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_medicine_all_finish_confirm (root tagged "layout/dialog_medicine_all_finish_confirm_0").
 */
public class DialogMedicineAllFinishConfirmBinding extends ViewDataBinding {

    @NonNull public final TextView dispensingDateText;
    @NonNull public final TextView hospitalNameText;
    @NonNull public final TextView pharmacyNameText;
    @NonNull public final Button cancelButton;
    @NonNull public final Button confirmButton;
    @Nullable private String mHospitalName;
    @Nullable private String mPharmacyName;
    /**
     * Starts true so the first pending-bindings pass writes the initial names, even while both are
     * still null.
     */
    private boolean dirty = true;

    public DialogMedicineAllFinishConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base class this binding observes no fields, which is why onFieldChange
        // never has work to do.
        super(bindingComponent, root, 0);
        dispensingDateText = root.findViewById(R.id.dispensingDateText);
        hospitalNameText = root.findViewById(R.id.hospitalNameText);
        pharmacyNameText = root.findViewById(R.id.pharmacyNameText);
        cancelButton = root.findViewById(R.id.cancelButton);
        confirmButton = root.findViewById(R.id.confirmButton);
        // Tagging the root lets the library find this binding again from the root view.
        setRootTag(root);
    }

    @Nullable
    public String getHospitalName() {
        // Returns the last value passed to the setter, which may not be on screen yet if the
        // rebind has not run.
        return mHospitalName;
    }

    public void setHospitalName(@Nullable String hospitalName) {
        mHospitalName = hospitalName;
        // Either setter causes both names to be rewritten on the next pass; a null name leaves its
        // text view empty.
        invalidateAll();
    }

    @Nullable
    public String getPharmacyName() {
        return mPharmacyName;
    }

    public void setPharmacyName(@Nullable String pharmacyName) {
        mPharmacyName = pharmacyName;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variable is accepted by id, so generic setVariable calls change nothing and
        // callers must use the typed setters.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared before the writes, so hasPendingBindings reports false from here
        // until the next setter call.
        dirty = false;
        hospitalNameText.setText(mHospitalName);
        pharmacyNameText.setText(mPharmacyName);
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
