/*
 * Holds direct references to the weight chart screen's scroll container, chart, y-axis label and
 * data table, each looked up once by id from an inflated root. It also offers an inflate entry
 * point that goes through data binding's DataBindingUtil. Any binding behaviour beyond these
 * lookups comes from ViewsBinding, which receives the component and root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;
import jp.welvovan.karte.ui.others.ChartView;
import jp.welvovan.karte.ui.others.GraphScrollView;
import jp.welvovan.karte.ui.others.WeightDataTable;
import jp.welvovan.karte.ui.others.YAxisLabelView;

/**
 * Binding of layout fragment_chart_weight (root tagged "layout/fragment_chart_weight_0"): the weight chart with its axis and the table of the loaded days.
 */
public class FragmentChartWeightBinding extends ViewsBinding {
    @NonNull public final GraphScrollView scrollView;
    @NonNull public final ChartView chartView;
    @NonNull public final YAxisLabelView yAxisLabel;
    @NonNull public final WeightDataTable dataTable;

    /**
     * Each id must be present under root, because findViewById returns null for a missing id even
     * though the fields are marked NonNull.
     */
    public FragmentChartWeightBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.scrollView = root.findViewById(R.id.scroll_view);
        this.chartView = root.findViewById(R.id.chart_view);
        this.yAxisLabel = root.findViewById(R.id.y_axis_label);
        this.dataTable = root.findViewById(R.id.data_table);
    }

    @NonNull
    public static FragmentChartWeightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The result is cast to this class, so data binding's mapper must map
        // fragment_chart_weight to this binding.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_chart_weight, parent, attachToParent);
    }
}
