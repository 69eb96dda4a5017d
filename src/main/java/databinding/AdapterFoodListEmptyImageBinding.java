/*
 * Holds the add cell shown for a day's meal list. Its one text view is found by id once, and any
 * action on it is set by the code holding the binding.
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
 * Binding of layout adapter_food_list_empty_image (root tagged "layout/adapter_food_list_empty_image_0"): the cell that adds a meal to a day.
 */
public class AdapterFoodListEmptyImageBinding extends ViewsBinding {
    @NonNull public final TextView add;

    public AdapterFoodListEmptyImageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The parent receives only the component and the root view.
        super(bindingComponent, root);
        // A single lookup; add stays null if the layout has no view with that id.
        this.add = root.findViewById(R.id.add);
    }

    @NonNull
    public static AdapterFoodListEmptyImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_food_list_empty_image, parent, attachToParent);
    }
}
