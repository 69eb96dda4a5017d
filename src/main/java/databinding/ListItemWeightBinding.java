/*
 * Holds the two views of one weight row, the date text and the weight cell, looked up once by id
 * when the binding is built from its root view. Callers then write to these views directly.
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
import jp.welvovan.karte.R;
import jp.welvovan.karte.ui.others.WeightItemCell;

/**
 * Binding of layout list_item_weight (root tagged "layout/list_item_weight_0"): a day with its weight.
 */
public class ListItemWeightBinding extends ViewsBinding {
    @NonNull public final TextView dateText;
    @NonNull public final WeightItemCell weightCell;

    public ListItemWeightBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.dateText = root.findViewById(R.id.date_text);
        this.weightCell = root.findViewById(R.id.weight_cell);
    }

    @NonNull
    public static ListItemWeightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Delegates to DataBindingUtil, which inflates the layout and returns the binding
        // registered for it, cast to this class.
        return DataBindingUtil.inflate(inflater, R.layout.list_item_weight, parent, attachToParent);
    }
}
