/*
 * Finds a search field, a result count text, a recycler view and a close button, and holds one
 * view model set through setViewModel. Setting it marks the binding dirty and schedules a pass.
 * The pass binds no text or list; it only gives the close button a listener that writes true into
 * the view model's isLoading holder. The other views are left for the screen to fill.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_medicine_search (root tagged "layout/activity_medicine_search_0").
 */
public class ActivityMedicineSearchBinding extends ViewDataBinding {

    @NonNull public final android.widget.EditText searchEditText;
    @NonNull public final android.widget.TextView medicineSearchCountText;
    @NonNull public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull public final android.view.View closeButton;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.search.MedicineSearchViewModel mViewModel;

    private boolean dirty = true;

    public ActivityMedicineSearchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        searchEditText = root.findViewById(R.id.searchEditText);
        medicineSearchCountText = root.findViewById(R.id.medicineSearchCountText);
        recyclerView = root.findViewById(R.id.recyclerView);
        closeButton = root.findViewById(R.id.closeButton);
        setRootTag(root);
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.search.MedicineSearchViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.search.MedicineSearchViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Always false; the view model reaches this binding only through setViewModel.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // The flag is cleared before this check, so a pass with no view model still leaves
        // hasPendingBindings false.
        if (mViewModel == null) return;
        // Copied into a final local for the lambda; reading mViewModel at click time would instead
        // see a later or null value.
        final jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.search.MedicineSearchViewModel viewModel = mViewModel;
        closeButton.setOnClickListener(v -> viewModel.isLoading().setValue(true));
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
