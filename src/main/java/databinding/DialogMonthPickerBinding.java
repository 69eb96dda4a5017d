package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/** Binding of layout dialog_month_picker (root tagged "layout/dialog_month_picker_0"). */
public class DialogMonthPickerBinding extends ViewDataBinding {

    @NonNull public final TextView textYear;
    @NonNull public final TextView buttonPreviousYear;
    @NonNull public final TextView buttonNextYear;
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
    @NonNull public final View buttonCancel;

    public DialogMonthPickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        textYear = root.findViewById(R.id.text_year);
        buttonPreviousYear = root.findViewById(R.id.button_previous_year);
        buttonNextYear = root.findViewById(R.id.button_next_year);
        buttonMonth1 = root.findViewById(R.id.button_month1);
        buttonMonth2 = root.findViewById(R.id.button_month2);
        buttonMonth3 = root.findViewById(R.id.button_month3);
        buttonMonth4 = root.findViewById(R.id.button_month4);
        buttonMonth5 = root.findViewById(R.id.button_month5);
        buttonMonth6 = root.findViewById(R.id.button_month6);
        buttonMonth7 = root.findViewById(R.id.button_month7);
        buttonMonth8 = root.findViewById(R.id.button_month8);
        buttonMonth9 = root.findViewById(R.id.button_month9);
        buttonMonth10 = root.findViewById(R.id.button_month10);
        buttonMonth11 = root.findViewById(R.id.button_month11);
        buttonMonth12 = root.findViewById(R.id.button_month12);
        buttonCancel = root.findViewById(R.id.button_cancel);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
