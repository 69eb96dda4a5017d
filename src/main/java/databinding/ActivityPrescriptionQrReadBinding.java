/*
 * Binds the prescription QR reading screen. It holds the header texts, a count text view and the
 * barcode scanner view, and keeps four values set from outside: a view model, a processing flag, a
 * completion flag and the count text. Each setter stores its value, marks the binding dirty and
 * schedules a rebind. The rebind clears the flag and copies the count text into countTextView. Of
 * the four values, only the count text reaches a view here.
 */
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_prescription_qr_read (root tagged "layout/activity_prescription_qr_read_0").
 */
public class ActivityPrescriptionQrReadBinding extends ViewDataBinding {

    @NonNull public final TextView headerTitle;
    @NonNull public final TextView headerText;
    @NonNull public final TextView countTextView;
    @NonNull public final DecoratedBarcodeView barcodeView;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read.PrescriptionQrReadViewModel mViewModel;
    @Nullable private Boolean mIsProcessing;
    @Nullable private Boolean mQrReadCompleted;
    @Nullable private String mCountText;
    /**
     * True from creation, so the first executePendingBindings writes the count text.
     * hasPendingBindings reports this flag.
     */
    private boolean dirty = true;

    public ActivityPrescriptionQrReadBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        headerTitle = root.findViewById(R.id.headerTitle);
        headerText = root.findViewById(R.id.headerText);
        countTextView = root.findViewById(R.id.countTextView);
        barcodeView = root.findViewById(R.id.barcodeView);
        setRootTag(root);
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read.PrescriptionQrReadViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read.PrescriptionQrReadViewModel viewModel) {
        mViewModel = viewModel;
        // Setting the same value again still causes a rebind, since no comparison is made.
        invalidateAll();
    }

    @Nullable
    public Boolean getIsProcessing() {
        return mIsProcessing;
    }

    public void setIsProcessing(@Nullable Boolean isProcessing) {
        mIsProcessing = isProcessing;
        invalidateAll();
    }

    @Nullable
    public Boolean getQrReadCompleted() {
        return mQrReadCompleted;
    }

    public void setQrReadCompleted(@Nullable Boolean qrReadCompleted) {
        mQrReadCompleted = qrReadCompleted;
        invalidateAll();
    }

    @Nullable
    public String getCountText() {
        return mCountText;
    }

    public void setCountText(@Nullable String countText) {
        mCountText = countText;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Values come only through the typed setters, so every variable id is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the write, so a setter called during the rebind marks the binding dirty
        // again.
        dirty = false;
        // A null count text leaves the view empty, because TextView shows null as empty text.
        countTextView.setText(mCountText);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // Marks the binding dirty before scheduling, so the scheduled pass goes on to
        // executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
