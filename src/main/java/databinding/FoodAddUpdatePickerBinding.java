/*
 * Gives typed access to the meal day and time picker views: the constructor passes the binding
 * component and root to ViewsBinding and finds the title, day picker, time picker and OK button by
 * id. Configuring the pickers and reading their values is left to the caller.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import jp.welvovan.karte.R;

/**
 * Binding of layout food_add_update_picker (root tagged "layout/food_add_update_picker_0"): the day and time pickers of a meal.
 */
public class FoodAddUpdatePickerBinding extends ViewsBinding {
    @NonNull public final TextView title;
    @NonNull public final NumberPicker datePicker;
    @NonNull public final TimePicker timePicker;
    @NonNull public final Button okButton;

    public FoodAddUpdatePickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.title = root.findViewById(R.id.title);
        this.datePicker = root.findViewById(R.id.date_picker);
        this.timePicker = root.findViewById(R.id.time_picker);
        this.okButton = root.findViewById(R.id.ok_button);
    }

    /**
     * Inflation uses parent for layout parameters and attaches the view only when attachToParent
     * is true.
     */
    @NonNull
    public static FoodAddUpdatePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Not in DataBinderMapperImpl's table, so it is built from the inflated view here.
        return new FoodAddUpdatePickerBinding(null, inflater.inflate(R.layout.food_add_update_picker, parent, attachToParent));
    }
}
