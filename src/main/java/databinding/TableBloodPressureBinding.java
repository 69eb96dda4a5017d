/*
 * Gives typed access to the fifteen text cells of the blood pressure table: three integer rows and
 * two decimal rows, each with a systolic, diastolic and pulse cell. The constructor looks each
 * cell up by id once. Callers fill the cells themselves, since the binding has no variables and
 * its bind pass does nothing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/** Binding of layout table_blood_pressure (root tagged "layout/table_blood_pressure_0"). */
public class TableBloodPressureBinding extends ViewDataBinding {

    /**
     * Rows one to three of whole-number readings; each row keeps the systolic, diastolic, pulse
     * order used throughout.
     */
    @NonNull public final TextView integerRowOneSystolic;
    @NonNull public final TextView integerRowOneDiastolic;
    @NonNull public final TextView integerRowOnePulse;
    @NonNull public final TextView integerRowTwoSystolic;
    @NonNull public final TextView integerRowTwoDiastolic;
    @NonNull public final TextView integerRowTwoPulse;
    @NonNull public final TextView integerRowThreeSystolic;
    @NonNull public final TextView integerRowThreeDiastolic;
    @NonNull public final TextView integerRowThreePulse;
    /**
     * There are only two decimal rows, so there is no decimalRowThree set.
     */
    @NonNull public final TextView decimalRowOneSystolic;
    @NonNull public final TextView decimalRowOneDiastolic;
    @NonNull public final TextView decimalRowOnePulse;
    @NonNull public final TextView decimalRowTwoSystolic;
    @NonNull public final TextView decimalRowTwoDiastolic;
    @NonNull public final TextView decimalRowTwoPulse;

    public TableBloodPressureBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Every id must be present in the inflated layout, since findViewById yields null for a
        // missing one and the final field can't be filled later.
        integerRowOneSystolic = root.findViewById(R.id.integer_row_one_systolic);
        integerRowOneDiastolic = root.findViewById(R.id.integer_row_one_diastolic);
        integerRowOnePulse = root.findViewById(R.id.integer_row_one_pulse);
        integerRowTwoSystolic = root.findViewById(R.id.integer_row_two_systolic);
        integerRowTwoDiastolic = root.findViewById(R.id.integer_row_two_diastolic);
        integerRowTwoPulse = root.findViewById(R.id.integer_row_two_pulse);
        integerRowThreeSystolic = root.findViewById(R.id.integer_row_three_systolic);
        integerRowThreeDiastolic = root.findViewById(R.id.integer_row_three_diastolic);
        integerRowThreePulse = root.findViewById(R.id.integer_row_three_pulse);
        decimalRowOneSystolic = root.findViewById(R.id.decimal_row_one_systolic);
        decimalRowOneDiastolic = root.findViewById(R.id.decimal_row_one_diastolic);
        decimalRowOnePulse = root.findViewById(R.id.decimal_row_one_pulse);
        decimalRowTwoSystolic = root.findViewById(R.id.decimal_row_two_systolic);
        decimalRowTwoDiastolic = root.findViewById(R.id.decimal_row_two_diastolic);
        decimalRowTwoPulse = root.findViewById(R.id.decimal_row_two_pulse);
        setRootTag(root);
    }

    @NonNull
    public static TableBloodPressureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Goes through DataBindingUtil rather than the constructor, so the binding is built for
        // the layout and returned typed as this class.
        return DataBindingUtil.inflate(inflater, R.layout.table_blood_pressure, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, telling the caller the variable wasn't accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so executePendingBindings skips the empty executeBindings; invalidateAll
        // only schedules that skipped pass.
        return false;
    }
}
