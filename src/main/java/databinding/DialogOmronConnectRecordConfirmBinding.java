/*
 * Fills a record-confirm dialog's count line from three per-kind reading counts and exposes its
 * other text views and OK button for callers. Each count setter stores its value and rewrites
 * countText at once by calling executeBindings directly, not through the library's rebind queue.
 * The label comes from the first kind with a positive count, in a fixed priority order, and the
 * number is the sum of all three counts.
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
 * Binding of layout dialog_omron_connect_record_confirm (root tagged "layout/dialog_omron_connect_record_confirm_0"):
 * the OMRON connect confirm dialogs' texts and button, and how many readings of each kind are shown.
 */
public class DialogOmronConnectRecordConfirmBinding extends ViewDataBinding {
    @NonNull public final TextView countText;
    @NonNull public final TextView dateTimeText;
    @NonNull public final TextView startDateTimeText;
    @NonNull public final TextView termText;
    @NonNull public final TextView firstValueText;
    @NonNull public final TextView secondValueText;
    @NonNull public final TextView thirdValueText;
    @NonNull public final Button okButton;
    /**
     * All three counts start at 0 and change only through their setters.
     */
    private int bloodPressureCount;
    private int weightCount;
    private int stepsCount;

    public DialogOmronConnectRecordConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        countText = root.findViewById(R.id.countText);
        dateTimeText = root.findViewById(R.id.dateTimeText);
        startDateTimeText = root.findViewById(R.id.startDateTimeText);
        termText = root.findViewById(R.id.termText);
        firstValueText = root.findViewById(R.id.firstValueText);
        secondValueText = root.findViewById(R.id.secondValueText);
        thirdValueText = root.findViewById(R.id.thirdValueText);
        okButton = root.findViewById(R.id.okButton);
        setRootTag(root);
    }

    /**
     * Runs executeBindings synchronously, so it must be called on the UI thread because it writes
     * countText directly.
     */
    public void setBloodPressureCount(int count) { bloodPressureCount = count; executeBindings(); }

    public void setWeightCount(int count) { weightCount = count; executeBindings(); }

    public void setStepsCount(int count) { stepsCount = count; executeBindings(); }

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
        // Priority order is blood pressure if its count is above 0, else weight if above 0, else
        // steps. Steps is also chosen when all counts are 0. Example: counts 0, 2 and 5 pick the
        // weight label.
        int kind = bloodPressureCount > 0 ? R.string.omc_kind_blood_pressure : weightCount > 0 ? R.string.omc_kind_weight : R.string.omc_kind_steps;
        // Sums every kind, not just the labeled one, so counts 0, 2 and 5 give 7.
        int count = bloodPressureCount + weightCount + stepsCount;
        // Formats string omc_record_count with the kind label and the total as its arguments,
        // using the root view's context.
        countText.setText(getRoot().getContext().getString(R.string.omc_record_count, getRoot().getContext().getString(kind), count));
    }

    @Override
    public void invalidateAll() {
        // Schedules a pass the library skips, because hasPendingBindings is false; countText
        // changes only through the setters.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
