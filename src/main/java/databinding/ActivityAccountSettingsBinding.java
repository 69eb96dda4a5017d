/*
 * Looks up the account-settings form's views once, at construction, and keeps them in final fields
 * for direct access. It declares no observable fields and no variables, so every data-binding hook
 * does nothing or reports no change. Callers read and write the views themselves.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_acount_settings (root tagged "layout/activity_acount_settings_0"). the account settings form.
 */
public class ActivityAccountSettingsBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView accountNameView;
    @NonNull public final EditText familyNameEdit;
    @NonNull public final EditText givenNameEdit;
    @NonNull public final EditText heightEdit;
    @NonNull public final View yearInputLayout;
    @NonNull public final View monthInputLayout;
    @NonNull public final View dayInputLayout;
    @NonNull public final EditText yearEdit;
    @NonNull public final EditText monthEdit;
    @NonNull public final EditText dayEdit;
    @NonNull public final RadioGroup radioGroupSex;
    @NonNull public final Button saveButton;

    public ActivityAccountSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base class there are no observable fields to track, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.accountNameView = root.findViewById(R.id.account_name_view);
        this.familyNameEdit = root.findViewById(R.id.family_name_edit);
        this.givenNameEdit = root.findViewById(R.id.given_name_edit);
        this.heightEdit = root.findViewById(R.id.height_edit);
        this.yearInputLayout = root.findViewById(R.id.year_input_layout);
        this.monthInputLayout = root.findViewById(R.id.month_input_layout);
        this.dayInputLayout = root.findViewById(R.id.day_input_layout);
        this.yearEdit = root.findViewById(R.id.year_edit);
        this.monthEdit = root.findViewById(R.id.month_edit);
        this.dayEdit = root.findViewById(R.id.day_edit);
        this.radioGroupSex = root.findViewById(R.id.radio_group_sex);
        this.saveButton = root.findViewById(R.id.save_button);
        // Tagging the root after all lookups lets the base class map the root view back to this
        // binding.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any variable id is refused, since this layout declares no variables to set.
        return false;
    }

    /**
     * Empty because there are no expressions to evaluate, so the views keep whatever values code
     * gives them.
     */
    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Still schedules a rebind pass even though executeBindings has nothing to apply.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because with nothing bound no update can be waiting.
        return false;
    }
}
