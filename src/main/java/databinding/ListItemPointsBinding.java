/*
 * Holds the date, service, description and point texts of one point history row as final fields,
 * all found by id once at construction, and inflates that row through DataBindingUtil. The binding
 * holds nothing else, so the owner writes every text.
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
 * Binding of layout list_item_points (root tagged "layout/list_item_points_0"): one entry of the point history.
 */
public class ListItemPointsBinding extends ViewsBinding {
    @NonNull public final TextView date;
    @NonNull public final TextView service;
    @NonNull public final TextView description;
    @NonNull public final TextView point;

    public ListItemPointsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // The short field names match their ids one to one. Each lookup runs once, so the fields
        // stay tied to this root.
        this.date = root.findViewById(R.id.date);
        this.service = root.findViewById(R.id.service);
        this.description = root.findViewById(R.id.description);
        this.point = root.findViewById(R.id.point);
    }

    @NonNull
    public static ListItemPointsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The generic result is cast to ListItemPointsBinding at this return, so the layout must
        // map to this class or the call throws ClassCastException.
        return DataBindingUtil.inflate(inflater, R.layout.list_item_points, parent, attachToParent);
    }
}
