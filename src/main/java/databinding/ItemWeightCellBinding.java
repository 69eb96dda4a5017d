/*
 * Holds the time text, weight text and entry button of one weight row as final fields found by id,
 * and inflates the row layout through DataBindingUtil. The row keeps no other state, so the owning
 * code fills the texts and handles the button.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;

/**
 * Binding of layout item_weight_cell (root tagged "layout/item_weight_cell_0"): the time and weight of a reading with its entry button.
 */
public class ItemWeightCellBinding extends ViewsBinding {
    @NonNull public final TextView weightTime;
    @NonNull public final TextView weightValue;
    @NonNull public final Button weightEntryDisplayButton;

    public ItemWeightCellBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The superclass call takes only the component and root; every lookup below uses that
        // root.
        super(bindingComponent, root);
        this.weightTime = root.findViewById(R.id.weight_time);
        this.weightValue = root.findViewById(R.id.weight_value);
        this.weightEntryDisplayButton = root.findViewById(R.id.weight_entry_display_button);
    }

    @NonNull
    public static ItemWeightCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The generic result is cast to ItemWeightCellBinding here, so the layout's mapping must
        // produce this class or the call throws ClassCastException.
        return DataBindingUtil.inflate(inflater, R.layout.item_weight_cell, parent, attachToParent);
    }
}
