/*
 * Holds the views of one meal-photo cell: the image, the comment and a delete button. Nothing is
 * bound from data and no listeners are installed here; the fields are found by id once for the
 * code that fills the cell.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;

/**
 * Binding of layout adapter_food_add_update (root tagged "layout/adapter_food_add_update_0"): one photo of the meal with its comment.
 */
public class AdapterFoodAddUpdateBinding extends ViewsBinding {
    @NonNull public final ImageView image;
    @NonNull public final TextView comment;
    @NonNull public final Button deleteButton;

    public AdapterFoodAddUpdateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Only the component and the root are passed up; no field count is given, unlike the
        // ViewDataBinding subclasses.
        super(bindingComponent, root);
        this.image = root.findViewById(R.id.image);
        this.comment = root.findViewById(R.id.comment);
        // The id is delete_button; a layout without it leaves deleteButton null.
        this.deleteButton = root.findViewById(R.id.delete_button);
    }

    @NonNull
    public static AdapterFoodAddUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_food_add_update, parent, attachToParent);
    }
}
