package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_month_picker (root tagged "layout/dialog_month_picker_0"): the year with its arrows, the twelve months and cancel.
 */
public class DialogMonthPickerBinding extends ViewsBinding {
    @NonNull public final Button buttonPreviousYear;
    @NonNull public final TextView textYear;
    @NonNull public final Button buttonNextYear;
    @NonNull public final Button buttonMonth1;
    @NonNull public final Button buttonMonth2;
    @NonNull public final Button buttonMonth3;
    @NonNull public final Button buttonMonth4;
    @NonNull public final Button buttonMonth5;
    @NonNull public final Button buttonMonth6;
    @NonNull public final Button buttonMonth7;
    @NonNull public final Button buttonMonth8;
    @NonNull public final Button buttonMonth9;
    @NonNull public final Button buttonMonth10;
    @NonNull public final Button buttonMonth11;
    @NonNull public final Button buttonMonth12;
    @NonNull public final Button buttonCancel;

    public DialogMonthPickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.buttonPreviousYear = root.findViewById(R.id.button_previous_year);
        this.textYear = root.findViewById(R.id.text_year);
        this.buttonNextYear = root.findViewById(R.id.button_next_year);
        this.buttonMonth1 = root.findViewById(R.id.button_month1);
        this.buttonMonth2 = root.findViewById(R.id.button_month2);
        this.buttonMonth3 = root.findViewById(R.id.button_month3);
        this.buttonMonth4 = root.findViewById(R.id.button_month4);
        this.buttonMonth5 = root.findViewById(R.id.button_month5);
        this.buttonMonth6 = root.findViewById(R.id.button_month6);
        this.buttonMonth7 = root.findViewById(R.id.button_month7);
        this.buttonMonth8 = root.findViewById(R.id.button_month8);
        this.buttonMonth9 = root.findViewById(R.id.button_month9);
        this.buttonMonth10 = root.findViewById(R.id.button_month10);
        this.buttonMonth11 = root.findViewById(R.id.button_month11);
        this.buttonMonth12 = root.findViewById(R.id.button_month12);
        this.buttonCancel = root.findViewById(R.id.button_cancel);
    }
}
