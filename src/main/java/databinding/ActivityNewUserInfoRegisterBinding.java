/*
 * Looks up, once in the constructor, every view of a profile entry form, from its name, height,
 * birthday and sex inputs to its register button and loading overlay. No variables or expressions
 * are bound, so executeBindings is empty and hasPendingBindings is always false. The screen that
 * inflates the layout fills and reads these views itself.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_new_user_info_register (root tagged "layout/activity_new_user_info_register_0"): the views its screen uses, found by id.
 */
public class ActivityNewUserInfoRegisterBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ScrollView scrollView;

    @NonNull
    public final android.widget.LinearLayout layoutContent;

    @NonNull
    public final android.widget.LinearLayout layoutNote;

    @NonNull
    public final android.widget.TextView textTermsOfService;

    @NonNull
    public final android.widget.EditText editTextFamilyName;

    @NonNull
    public final android.widget.EditText editTextGivenName;

    @NonNull
    public final android.widget.LinearLayout layoutHeight;

    @NonNull
    public final android.widget.EditText editTextHeight;

    /**
     * Year, month and day are separate EditTexts, each found on its own, so the binding gives no
     * single date value.
     */
    @NonNull
    public final android.widget.LinearLayout layoutDateInput;

    @NonNull
    public final android.widget.EditText editTextBirthdayYear;

    @NonNull
    public final android.widget.EditText editTextBirthdayMonth;

    @NonNull
    public final android.widget.EditText editTextBirthdayDay;

    @NonNull
    public final android.widget.LinearLayout layoutSex;

    /**
     * The group and its two buttons are separate fields; the binding itself never checks or
     * unchecks either button.
     */
    @NonNull
    public final android.widget.RadioGroup radioGroupSex;

    @NonNull
    public final android.widget.RadioButton radioButtonMale;

    @NonNull
    public final android.widget.RadioButton radioButtonFemale;

    @NonNull
    public final android.widget.LinearLayout layoutOption;

    @NonNull
    public final android.widget.LinearLayout layoutConfirm;

    @NonNull
    public final android.widget.Button btnRegister;

    /**
     * The overlay and progress bar are only located here; whether they are shown is decided
     * outside this binding.
     */
    @NonNull
    public final android.view.View loadingOverlay;

    @NonNull
    public final android.widget.ProgressBar progressBar;

    public ActivityNewUserInfoRegisterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observed fields, matching the onFieldChange below that never reports a change.
        super(bindingComponent, root, 0);
        // Each lookup needs the layout to contain that id; findViewById returns null otherwise,
        // and the field would then hold null.
        scrollView = root.findViewById(R.id.scroll_view);
        layoutContent = root.findViewById(R.id.layout_content);
        layoutNote = root.findViewById(R.id.layout_note);
        textTermsOfService = root.findViewById(R.id.text_terms_of_service);
        editTextFamilyName = root.findViewById(R.id.edit_text_family_name);
        editTextGivenName = root.findViewById(R.id.edit_text_given_name);
        layoutHeight = root.findViewById(R.id.layout_height);
        editTextHeight = root.findViewById(R.id.edit_text_height);
        layoutDateInput = root.findViewById(R.id.layout_date_input);
        editTextBirthdayYear = root.findViewById(R.id.edit_text_birthday_year);
        editTextBirthdayMonth = root.findViewById(R.id.edit_text_birthday_month);
        editTextBirthdayDay = root.findViewById(R.id.edit_text_birthday_day);
        layoutSex = root.findViewById(R.id.layout_sex);
        radioGroupSex = root.findViewById(R.id.radio_group_sex);
        radioButtonMale = root.findViewById(R.id.radio_button_male);
        radioButtonFemale = root.findViewById(R.id.radio_button_female);
        layoutOption = root.findViewById(R.id.layout_option);
        layoutConfirm = root.findViewById(R.id.layout_confirm);
        btnRegister = root.findViewById(R.id.btn_register);
        loadingOverlay = root.findViewById(R.id.loading_overlay);
        progressBar = root.findViewById(R.id.progress_bar);
        // Tags the root so the data binding library can later return this binding for that view.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variables exist, so every id is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Only schedules a pass; with executeBindings empty it changes no view.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
