/*
 * Binds the prescription QR result screen to its PrescriptionQrResultViewModel. setScreenModel
 * stores the model, marks the binding dirty and schedules a rebind. The rebind applies the model's
 * toolbar state and makes the register button raise the model's date picker event. The list view
 * is only exposed; filling it is left to the holder of this binding.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_prescription_qr_result (root tagged "layout/activity_prescription_qr_result_0").
 */
public class ActivityPrescriptionQrResultBinding extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final Button registerButton;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.PrescriptionQrResultViewModel mScreenModel;
    /**
     * True from creation, so the first pending pass runs executeBindings. invalidateAll sets it
     * again.
     */
    private boolean dirty = true;

    public ActivityPrescriptionQrResultBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recyclerView);
        registerButton = root.findViewById(R.id.registerButton);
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
        // The model is set only through setScreenModel, so every variable id is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a rebind with no model still counts as done and hasPendingBindings
        // turns false.
        dirty = false;
        final jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.PrescriptionQrResultViewModel model = mScreenModel;
        if (model == null) return;
        model.getToolbarState().applyTo(toolbar);
        // The listener holds the model read at this rebind. After a later setScreenModel, the next
        // rebind replaces the listener.
        registerButton.setOnClickListener(v -> model.getDatePickerEvent().setValue(true));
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
