/*
 * Gives typed access to the motion chart's scroll container and chart view, found by id in the
 * constructor. Nothing is bound through this class, so data reaches the chart only by calling
 * MotionChartView through the public field. The binding hooks are empty and hasPendingBindings is
 * always false.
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
import jp.welvovan.karte.ui.others.GraphScrollView;
import jp.welvovan.karte.ui.others.MotionChartView;

/** Binding of layout fragment_chart_motion (root tagged "layout/fragment_chart_motion_0"). */
public class FragmentChartMotionBinding extends ViewDataBinding {

    @NonNull public final GraphScrollView scrollView;
    /**
     * Typed as MotionChartView, not the ChartView of the blood-pressure binding, though both
     * layouts use the chart_view id.
     */
    @NonNull public final MotionChartView chartView;

    public FragmentChartMotionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        scrollView = root.findViewById(R.id.scroll_view);
        chartView = root.findViewById(R.id.chart_view);
        setRootTag(root);
    }

    @NonNull
    public static FragmentChartMotionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_chart_motion, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Refuses every variable id, since no field here would hold it.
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
