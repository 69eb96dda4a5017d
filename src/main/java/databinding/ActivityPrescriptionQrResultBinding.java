package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_prescription_qr_result (root tagged "layout/activity_prescription_qr_result_0").
 */
public class ActivityPrescriptionQrResultBinding extends ViewDataBinding {

    @NonNull public final RecyclerView recyclerView;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.PrescriptionQrResultViewModel mScreenModel;
    private boolean dirty = true;

    public ActivityPrescriptionQrResultBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        recyclerView = root.findViewById(R.id.recyclerView);
        setRootTag(root);
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.PrescriptionQrResultViewModel getScreenModel() {
        return mScreenModel;
    }

    public void setScreenModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.PrescriptionQrResultViewModel screenModel) {
        mScreenModel = screenModel;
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
