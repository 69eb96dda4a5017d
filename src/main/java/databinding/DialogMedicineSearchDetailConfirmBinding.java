/*
 * Shows a search result's two names in a confirm dialog and exposes its cancel and confirm
 * buttons. setMedicine stores the whole result object, marks the binding dirty and requests a
 * rebind. The library then calls executeBindings, which reads the pharm name and common name from
 * that object. Changes made inside the object later are not tracked and need another setMedicine
 * call.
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
 * Binding of layout dialog_medicine_search_detail_confirm (root tagged "layout/dialog_medicine_search_detail_confirm_0").
 */
public class DialogMedicineSearchDetailConfirmBinding extends ViewDataBinding {

    @NonNull public final TextView nameText;
    @NonNull public final TextView commonNameText;
    @NonNull public final Button cancelButton;
    @NonNull public final Button confirmButton;
    /**
     * Read only in executeBindings, so the views show the model's values as of the last pass, not
     * as of setMedicine.
     */
    @Nullable private jp.welvovan.karte.models.search.MedicineSearchResultModel mMedicine;
    private boolean dirty = true;

    public DialogMedicineSearchDetailConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        nameText = root.findViewById(R.id.nameText);
        commonNameText = root.findViewById(R.id.commonNameText);
        cancelButton = root.findViewById(R.id.cancelButton);
        confirmButton = root.findViewById(R.id.confirmButton);
        setRootTag(root);
    }

    @Nullable
    public jp.welvovan.karte.models.search.MedicineSearchResultModel getMedicine() {
        return mMedicine;
    }

    public void setMedicine(@Nullable jp.welvovan.karte.models.search.MedicineSearchResultModel medicine) {
        mMedicine = medicine;
        // Replacing the model, or setting it to null, refreshes both text views on the next pass.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means edits inside the stored model never start a rebind on their own.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A null model blanks both texts instead of throwing; otherwise each getter's result is
        // shown as is.
        nameText.setText(mMedicine == null ? "" : mMedicine.getPharmName());
        commonNameText.setText(mMedicine == null ? "" : mMedicine.getCommonName());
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
