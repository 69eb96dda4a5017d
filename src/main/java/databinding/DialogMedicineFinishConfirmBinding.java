/*
 * Shows one medicine name in a confirm dialog and exposes its cancel and confirm buttons.
 * setMedicineName stores the name, marks the binding dirty and requests a rebind. The library then
 * calls executeBindings, which copies the name into the text view and clears the flag.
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
 * Binding of layout dialog_medicine_finish_confirm (root tagged "layout/dialog_medicine_finish_confirm_0").
 */
public class DialogMedicineFinishConfirmBinding extends ViewDataBinding {

    @NonNull public final TextView medicineNameText;
    @NonNull public final Button cancelButton;
    @NonNull public final Button confirmButton;
    @Nullable private String mMedicineName;
    /**
     * True from construction so the first pass writes the name; hasPendingBindings reports this
     * flag.
     */
    private boolean dirty = true;

    public DialogMedicineFinishConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        medicineNameText = root.findViewById(R.id.medicineNameText);
        cancelButton = root.findViewById(R.id.cancelButton);
        confirmButton = root.findViewById(R.id.confirmButton);
        setRootTag(root);
    }

    @Nullable
    public String getMedicineName() {
        // Returns the stored name, which can be newer than what the text view shows until the
        // rebind runs.
        return mMedicineName;
    }

    public void setMedicineName(@Nullable String medicineName) {
        mMedicineName = medicineName;
        // The text view changes after the scheduled pass, or right away if the caller runs
        // executePendingBindings.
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
        // A null name leaves the text view empty.
        medicineNameText.setText(mMedicineName);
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
