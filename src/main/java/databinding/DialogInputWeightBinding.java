/*
 * Collects the views of a weight-entry dialog: a time label, hour and minute pickers, and the
 * weight picker with its first- and second-decimal pickers. It also holds an error text and a
 * close button. Each view is found once by its snake-case id after ViewsBinding's constructor
 * takes the root, so dialog code reads and configures the pickers through these fields. No values
 * are bound here; reading the pickers and filling textError are left to that code.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_input_weight (root tagged "layout/dialog_input_weight_0"): the time and weight pickers, the error and close.
 */
public class DialogInputWeightBinding extends ViewsBinding {
    @NonNull public final TextView textTime;
    @NonNull public final NumberPicker numberPickerForHour;
    @NonNull public final NumberPicker numberPickerForMinute;
    @NonNull public final NumberPicker numberPickerForWeight;
    @NonNull public final NumberPicker numberPickerForWeightFirstDecimal;
    @NonNull public final NumberPicker numberPickerForWeightSecondDecimal;
    @NonNull public final TextView textError;
    @NonNull public final Button buttonClose;

    /**
     * Lookups run once here, so every later access is a plain field read rather than a tree
     * search.
     */
    public DialogInputWeightBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.textTime = root.findViewById(R.id.text_time);
        this.numberPickerForHour = root.findViewById(R.id.number_picker_for_hour);
        this.numberPickerForMinute = root.findViewById(R.id.number_picker_for_minute);
        this.numberPickerForWeight = root.findViewById(R.id.number_picker_for_weight);
        this.numberPickerForWeightFirstDecimal = root.findViewById(R.id.number_picker_for_weight_first_decimal);
        this.numberPickerForWeightSecondDecimal = root.findViewById(R.id.number_picker_for_weight_second_decimal);
        this.textError = root.findViewById(R.id.text_error);
        this.buttonClose = root.findViewById(R.id.button_close);
    }
}
