/*
 * Gives a blood-pressure chart screen typed access to its four custom views: the scroll container,
 * the chart, the y-axis label view and the data table, found by id once in the constructor. No
 * data binds through this class; values reach the views only through their own methods, called on
 * these public fields, and the binding hooks are no-ops that report nothing pending.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;
import jp.welvovan.karte.ui.others.BloodPressureDataTable;
import jp.welvovan.karte.ui.others.ChartView;
import jp.welvovan.karte.ui.others.GraphScrollView;
import jp.welvovan.karte.ui.others.YAxisLabelView;

/** Binding of layout fragment_chart_blood_pressure (root tagged "layout/fragment_chart_blood_pressure_0"). */
public class FragmentChartBloodPressureBinding extends ViewDataBinding {

    @NonNull public final GraphScrollView scrollView;
    @NonNull public final ChartView chartView;
    @NonNull public final YAxisLabelView yAxisLabel;
    @NonNull public final BloodPressureDataTable dataTable;

    public FragmentChartBloodPressureBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each view is found by id once; the fields are final, so callers keep these references
        // for the life of the binding.
        scrollView = root.findViewById(R.id.scroll_view);
        chartView = root.findViewById(R.id.chart_view);
        yAxisLabel = root.findViewById(R.id.y_axis_label);
        dataTable = root.findViewById(R.id.data_table);
        setRootTag(root);
    }

    @NonNull
    public static FragmentChartBloodPressureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the returned binding's
        // root is the inflated view itself.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_chart_blood_pressure, root, attachToRoot);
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
        return false;
    }
}
