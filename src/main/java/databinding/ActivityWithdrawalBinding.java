/*
 * Binds the account-withdrawal screen: the toolbar, two texts and the delete and cancel buttons.
 * The only data-driven step is the toolbar, which is drawn from the view model's toolbar state on
 * each rebind. setViewModel stores the model and triggers that rebind. The texts and buttons are
 * exposed as fields, and this binding installs no listeners on them.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.withdrawal.WithdrawalViewModel;

/**
 * Binding of layout activity_withdrawal (root tagged "layout/activity_withdrawal_0"): the explanation, the form link and the two buttons.
 */
public class ActivityWithdrawalBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView textviewDescription;
    @NonNull public final TextView textviewLink;
    @NonNull public final Button deleteBtn;
    @NonNull public final Button cancelBtn;
    @Nullable private WithdrawalViewModel mViewModel;
    /**
     * Starts true so the first pass runs; setViewModel, through invalidateAll, sets it and
     * executeBindings clears it.
     */
    private boolean dirty = true;

    public ActivityWithdrawalBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        // The layout ids use snake case, such as textview_description and delete_btn, while the
        // fields use camel case.
        this.textviewDescription = root.findViewById(R.id.textview_description);
        this.textviewLink = root.findViewById(R.id.textview_link);
        this.deleteBtn = root.findViewById(R.id.delete_btn);
        this.cancelBtn = root.findViewById(R.id.cancel_btn);
        setRootTag(root);
    }

    @NonNull
    public static ActivityWithdrawalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_withdrawal, root, attachToRoot);
    }

    public void setViewModel(@Nullable WithdrawalViewModel viewModel) {
        this.mViewModel = viewModel;
        // A null model is accepted; the following pass then skips the toolbar.
        invalidateAll();
    }

    @Nullable
    public WithdrawalViewModel getViewModel() {
        return mViewModel;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered, so field changes never apply.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The generic setter accepts no ids, so setViewModel is the only way in.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // The toolbar is the only view updated here; with no model it keeps its previous
        // appearance.
        if (mViewModel != null) mViewModel.getToolbarState().applyTo(toolbar);
    }

    @Override
    public void invalidateAll() {
        // Marks the binding dirty and schedules a pass on a later frame rather than running it
        // now.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
