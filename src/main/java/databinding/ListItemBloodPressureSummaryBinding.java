/*
 * Binds one summary row of the blood-pressure list: a title text and six
 * BloodPressureSummaryItemCell views for the average, maximum, minimum, standard deviation,
 * measurement count and ihb figures, each found by id at construction. The binding pushes no data
 * of its own, so the holder fills every cell directly.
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
import jp.welvovan.karte.ui.others.BloodPressureSummaryItemCell;

/** Binding of layout list_item_blood_pressure_summary (root tagged "layout/list_item_blood_pressure_summary_0"). */
public class ListItemBloodPressureSummaryBinding extends ViewDataBinding {

    @NonNull public final TextView titleText;
    @NonNull public final BloodPressureSummaryItemCell average;
    @NonNull public final BloodPressureSummaryItemCell max;
    @NonNull public final BloodPressureSummaryItemCell min;
    @NonNull public final BloodPressureSummaryItemCell standardDeviation;
    @NonNull public final BloodPressureSummaryItemCell measurementCount;
    @NonNull public final BloodPressureSummaryItemCell ihb;

    public ListItemBloodPressureSummaryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        titleText = root.findViewById(R.id.title_text);
        // The field names drop the summary_ prefix of their ids, so match them to the layout by id
        // rather than by name.
        average = root.findViewById(R.id.summary_average);
        // Each assignment casts to BloodPressureSummaryItemCell, so a different view class at that
        // id throws ClassCastException here.
        max = root.findViewById(R.id.summary_max);
        min = root.findViewById(R.id.summary_min);
        standardDeviation = root.findViewById(R.id.summary_standardDeviation);
        measurementCount = root.findViewById(R.id.summary_measurementCount);
        ihb = root.findViewById(R.id.summary_ihb);
        // Stores the binding in the root's tag for later lookup through DataBindingUtil.
        setRootTag(root);
    }

    @NonNull
    public static ListItemBloodPressureSummaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_blood_pressure_summary, root, attachToRoot);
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
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so the pass that invalidateAll schedules never reaches executeBindings.
        return false;
    }
}
