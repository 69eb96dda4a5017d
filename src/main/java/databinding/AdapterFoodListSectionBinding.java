/*
 * Wraps the one date view of a heading row, found by id in the constructor, and offers an inflate
 * factory for the adapter that builds these rows.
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

/**
 * Binding of layout adapter_food_list_section (root tagged "layout/adapter_food_list_section_0"): a day's heading in the meal grid.
 */
public class AdapterFoodListSectionBinding extends ViewsBinding {
    @NonNull public final TextView date;

    public AdapterFoodListSectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.date = root.findViewById(R.id.date);
    }

    @NonNull
    public static AdapterFoodListSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating through DataBindingUtil makes the returned object the binding registered for
        // this layout; pass attachToParent false when a RecyclerView will attach the row.
        return DataBindingUtil.inflate(inflater, R.layout.adapter_food_list_section, parent, attachToParent);
    }
}
