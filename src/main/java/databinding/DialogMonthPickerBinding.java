/*
 * Gives callers the views of a month picker dialog: the year text, previous and next year buttons,
 * twelve month buttons and a cancel button. Nothing is bound from data; callers set the year text
 * and click handling themselves. The static inflate builds the layout through DataBindingUtil,
 * which constructs this binding, looks up every view by id and tags the root.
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
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_month_picker (root tagged "layout/dialog_month_picker_0"): the year with its arrows, the twelve month buttons and cancel.
 */
public class DialogMonthPickerBinding extends ViewDataBinding {
    /**
     * Holds no year value itself; whatever year logic exists lives in the code that writes this
     * text.
     */
    @NonNull public final TextView textYear;
    @NonNull public final Button buttonPreviousYear;
    @NonNull public final Button buttonNextYear;
    /**
     * Each buttonMonthN field holds the view with id button_monthN, so buttonMonth1 through
     * buttonMonth12 follow id order, not layout position.
     */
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
    /**
     * Only tracks whether a pass is pending; nothing is written when it runs.
     */
    private boolean dirty = true;

    public DialogMonthPickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.textYear = root.findViewById(R.id.text_year);
        this.buttonPreviousYear = root.findViewById(R.id.button_previous_year);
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
        setRootTag(root);
    }

    @NonNull
    public static DialogMonthPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates the layout and returns the binding built for it. Following
        // LayoutInflater rules, root supplies layout params, and attachToRoot true also adds the
        // inflated view to root.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_month_picker, root, attachToRoot);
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
        // Nothing is bound, so the pass only clears the flag.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // The flag is set first so the scheduled pass sees pending work.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
