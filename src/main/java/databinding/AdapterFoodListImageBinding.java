/*
 * Holds the two views of one grid cell, found once by id when the binding is built, and offers an
 * inflate factory so an adapter can create the layout and its binding in one call.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;

/**
 * Binding of layout adapter_food_list_image (root tagged "layout/adapter_food_list_image_0"): a meal of the grid: its first photo and its time.
 */
public class AdapterFoodListImageBinding extends ViewsBinding {
    @NonNull public final ImageView image;
    @NonNull public final TextView time;

    public AdapterFoodListImageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.image = root.findViewById(R.id.image);
        this.time = root.findViewById(R.id.time);
    }

    @NonNull
    public static AdapterFoodListImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil inflates the layout and returns the binding the library maps to it; with
        // attachToParent false, attaching the view is left to the caller.
        return DataBindingUtil.inflate(inflater, R.layout.adapter_food_list_image, parent, attachToParent);
    }
}
