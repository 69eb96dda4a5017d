/*
 * Looks up the barcode scanner view and the button in the root view of its layout, and binds no
 * variables or expressions, so the screen that inflates it only gets typed access to those two
 * views.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_medical_institution_qr_read (root tagged "layout/activity_medical_institution_qr_read_0"):
 * the camera's scanner view and the screen's button.
 */
public class ActivityMedicalInstitutionQrReadBinding extends ViewDataBinding {
    @NonNull public final DecoratedBarcodeView barcodeScanner;
    @NonNull public final View button;

    public ActivityMedicalInstitutionQrReadBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 declares no observable fields to watch, which is why onFieldChange can always
        // return false.
        super(bindingComponent, root, 0);
        barcodeScanner = root.findViewById(R.id.barcode_scanner);
        button = root.findViewById(R.id.button);
        setRootTag(root);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
    @Override protected void executeBindings() {}
    @Override public void invalidateAll() { requestRebind(); }
    /**
     * Always false because executeBindings has nothing to apply.
     */
    @Override public boolean hasPendingBindings() { return false; }
}
