/*
 * Gives the title, systolic, diastolic and pulse texts of one blood-pressure summary cell as final
 * fields found by id at construction. No variables or observed fields exist, so the binding never
 * pushes data and callers set the texts themselves.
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

/** Binding of layout item_blood_pressure_summary_cell (root tagged "layout/item_blood_pressure_summary_cell_0"). */
public class ItemBloodPressureSummaryCellBinding extends ViewDataBinding {

    @NonNull public final TextView titleView;
    @NonNull public final TextView systolicView;
    @NonNull public final TextView diastolicView;
    @NonNull public final TextView pulseView;

    public ItemBloodPressureSummaryCellBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are zero observable fields, so onFieldChange below has nothing to report and
        // returns false.
        super(bindingComponent, root, 0);
        titleView = root.findViewById(R.id.title_view);
        systolicView = root.findViewById(R.id.systolic_view);
        diastolicView = root.findViewById(R.id.diastolic_view);
        pulseView = root.findViewById(R.id.pulse_view);
        setRootTag(root);
    }

    @NonNull
    public static ItemBloodPressureSummaryCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the view is added to root. With false, root only supplies layout
        // params, or none when it is null.
        return DataBindingUtil.inflate(inflater, R.layout.item_blood_pressure_summary_cell, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Rejects every variable id with false and stores nothing.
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
        return false;
    }
}
