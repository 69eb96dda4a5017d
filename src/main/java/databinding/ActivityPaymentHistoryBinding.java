/*
 * Connects the payment history screen to its PaymentHistoryViewModel. The constructor finds the
 * list, year label, two arrow buttons and toolbar, gives the list a vertical LinearLayoutManager
 * and wires the arrows to moveYear. moveYear reads the view model's current year and the years
 * keyed in its history map, then writes the chosen year back into currentYear. The view model
 * arrives through setViewModel or setVariable, and each of them triggers a rebind that applies the
 * toolbar state.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.payment.PaymentHistoryViewModel;

/**
 * Binding of layout activity_payment_history (root tagged "layout/activity_payment_history_0"): the year, the buttons to
 * the nearest earlier / later year that has payments, and the list of the year's payments.
 */
public class ActivityPaymentHistoryBinding extends ViewDataBinding {
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final TextView yearText;
    @NonNull public final View previousYearButton;
    @NonNull public final View nextYearButton;
    @NonNull public final Toolbar toolbar;
    @Nullable private PaymentHistoryViewModel mViewModel;

    public ActivityPaymentHistoryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
        yearText = root.findViewById(R.id.year_text);
        previousYearButton = root.findViewById(R.id.previous_year_button);
        nextYearButton = root.findViewById(R.id.next_year_button);
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        previousYearButton.setOnClickListener(v -> moveYear(-1));
        nextYearButton.setOnClickListener(v -> moveYear(1));
        setRootTag(root);
    }

    /** Moves to the nearest year before (-1) or after (1) the shown one that has payments. */
    private void moveYear(int direction) {
        // Nothing happens before a view model is set, or while its current year is null.
        Integer current = mViewModel == null ? null : mViewModel.getCurrentYear().getValue();
        if (current == null) return;
        Integer best = null;
        for (String key : mViewModel.getHistoriesByYear().keySet()) {
            // Map keys are year strings. A key that is not a number makes parseInt throw.
            int year = Integer.parseInt(key);
            // Keeps the year on the requested side that lies closest to the current one. For
            // example, with current 2020 and keys 2018, 2019 and 2022, direction -1 picks 2019 and
            // direction 1 picks 2022. The current year itself never qualifies, because its product
            // is 0.
            if ((year - current) * direction > 0 && (best == null || Math.abs(year - current) < Math.abs(best - current))) best = year;
        }
        // If no year lies on that side, the current year stays as it is.
        if (best != null) mViewModel.getCurrentYear().setValue(best);
    }

    public void setViewModel(@Nullable PaymentHistoryViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any PaymentHistoryViewModel is taken, whatever the variable id. Other values are
        // refused.
        if (!(variable instanceof PaymentHistoryViewModel)) return false;
        setViewModel((PaymentHistoryViewModel) variable);
        return true;
    }

    @Override
    protected void executeBindings() {
        // Runs on each rebind and reapplies the toolbar state. Without a view model the toolbar is
        // left alone.
        if (mViewModel != null) mViewModel.getToolbarState().applyTo(toolbar);
    }

    /**
     * No dirty flag is kept, so a rebind only needs scheduling.
     */
    @Override public void invalidateAll() { requestRebind(); }
    // Always: executePendingBindings runs executeBindings only when this holds.
    @Override public boolean hasPendingBindings() { return true; }
}
