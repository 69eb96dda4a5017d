/*
 * Binds the prescription list tab: an add button, a pull-to-refresh and a list, plus one variable,
 * the tab's PrescriptionTabListViewModel. Setting the model marks the binding dirty and requests a
 * pass, and executeBindings then wires the add button to write -1 into the model's total count
 * LiveData. hasPendingBindings reports the dirty flag, so it is true from construction until the
 * first pass.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import jp.welvovan.karte.R;

/**
 * Binding of layout fragment_prescription_tab_list (root tagged "layout/fragment_prescription_tab_list_0").
 */
public class FragmentPrescriptionTabListBinding extends ViewDataBinding {

    @NonNull public final Button addButton;
    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final RecyclerView recyclerView;
    /**
     * Read only by executeBindings and getViewModel; the click listener captures the value seen at
     * bind time.
     */
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list.PrescriptionTabListViewModel mViewModel;
    private boolean dirty = true;

    public FragmentPrescriptionTabListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        addButton = root.findViewById(R.id.addButton);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        recyclerView = root.findViewById(R.id.recyclerView);
        setRootTag(root);
    }

    @NonNull
    public static FragmentPrescriptionTabListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_prescription_tab_list, root, attachToRoot);
    }

    @NonNull
    public static FragmentPrescriptionTabListBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching, so no parent layout
        // params are applied.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_prescription_tab_list, null, false);
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list.PrescriptionTabListViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list.PrescriptionTabListViewModel viewModel) {
        mViewModel = viewModel;
        // The listener is not changed here but in the next binding pass, so a tap before that pass
        // still goes to the previous model.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The model cannot be set by variable id, so setViewModel is the only way to set it.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the null check, so a pass with no model still counts as done.
        dirty = false;
        final jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list.PrescriptionTabListViewModel viewModel = mViewModel;
        // With no model, the add button keeps whatever listener it already had.
        if (viewModel == null) return;
        // The copied local keeps the listener tied to this model even if setViewModel later
        // changes the field. LiveData.setValue must run on the main thread, and click callbacks
        // run there.
        addButton.setOnClickListener(v -> viewModel.getTotalCountLiveData().setValue(-1));
    }

    @Override
    public void invalidateAll() {
        // Raised before requestRebind so that a query made before the pass sees a pending pass.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
