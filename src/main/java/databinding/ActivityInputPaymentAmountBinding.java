/*
 * Finds the payment entry screen's institution name, amount field, pay button and tool bar, and
 * forwards pay taps to a view model that the screen sets. The click listener is wired once in the
 * constructor and reads mViewModel at tap time, so a model that is set or replaced later is the
 * one that gets the call. Each rebind draws the tool bar from the model.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.payment.InputPaymentAmountViewModel;

/**
 * Binding of layout activity_input_payment_amount (root tagged "layout/activity_input_payment_amount_0"): the institution
 * name, the amount field and the pay button, which calls the view model's onClickPayThisPriceButton.
 */
public class ActivityInputPaymentAmountBinding extends ViewDataBinding {
    @NonNull public final TextView institutionName;
    @NonNull public final EditText amountEditText;
    @NonNull public final View payButton;
    @NonNull public final Toolbar toolbar;
    /**
     * Null until setViewModel or setVariable runs. Until then a tap does nothing and
     * executeBindings skips the tool bar.
     */
    @Nullable private InputPaymentAmountViewModel mViewModel;

    public ActivityInputPaymentAmountBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        institutionName = root.findViewById(R.id.institution_name);
        amountEditText = root.findViewById(R.id.amount_edit_text);
        payButton = root.findViewById(R.id.pay_button);
        toolbar = root.findViewById(R.id.toolbar);
        // Set before setRootTag and before any model exists, which is why the listener checks for
        // null on every tap.
        payButton.setOnClickListener(v -> { if (mViewModel != null) mViewModel.onClickPayThisPriceButton(); });
        setRootTag(root);
    }

    public void setViewModel(@Nullable InputPaymentAmountViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
    }

    @Nullable public InputPaymentAmountViewModel getViewModel() { return mViewModel; }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // variableId is not checked. Any value that is not the model, null included, is refused
        // and leaves the current model in place.
        if (!(variable instanceof InputPaymentAmountViewModel)) return false;
        setViewModel((InputPaymentAmountViewModel) variable);
        return true;
    }

    @Override
    protected void executeBindings() {
        if (mViewModel != null) mViewModel.getToolbarState().applyTo(toolbar);
    }

    @Override public void invalidateAll() { requestRebind(); }
    // Always: executePendingBindings runs executeBindings only when this holds.
    @Override public boolean hasPendingBindings() { return true; }
}
