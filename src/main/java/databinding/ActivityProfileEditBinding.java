/*
 * Finds the profile form's fields once and fills them from a ProfileState the first time a rebind
 * runs with a state present. After that fill the fields belong to the user, and later states are
 * only stored. Either setter raises the dirty flag and requests a rebind, and executeBindings
 * lowers it before writing, so hasPendingBindings reports whether a write is still owed. The
 * toolbar, unlike the fields, is redrawn from the view model on every rebind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.mypage.user_info.ProfileState;
import jp.welvovan.karte.presentation.ui.profile.ProfileEditViewModel;

/**
 * Binding of layout activity_profile_edit (root tagged "layout/activity_profile_edit_0"): the profile fields, filled from the profile (profileState) being edited.
 */
public class ActivityProfileEditBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final EditText lastName;
    @NonNull public final EditText firstName;
    @NonNull public final EditText height;
    @NonNull public final EditText weight;
    @NonNull public final EditText year;
    @NonNull public final EditText month;
    @NonNull public final EditText day;
    @NonNull public final TextView male;
    @NonNull public final TextView female;
    @NonNull public final Button registerBtn;
    @Nullable private ProfileEditViewModel mViewModel;
    @Nullable private ProfileState mProfileState;
    /**
     * Starts true so the first executePendingBindings after construction actually runs
     * executeBindings.
     */
    private boolean dirty = true;
    /**
     * Set on the first fill and never cleared, so a later setProfileState or invalidateAll cannot
     * overwrite what the user has typed.
     */
    private boolean filled;

    public ActivityProfileEditBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.lastName = root.findViewById(R.id.last_name);
        this.firstName = root.findViewById(R.id.first_name);
        this.height = root.findViewById(R.id.height);
        this.weight = root.findViewById(R.id.weight);
        this.year = root.findViewById(R.id.year);
        this.month = root.findViewById(R.id.month);
        this.day = root.findViewById(R.id.day);
        this.male = root.findViewById(R.id.male);
        this.female = root.findViewById(R.id.female);
        this.registerBtn = root.findViewById(R.id.register_btn);
        // Tags the root with this binding so DataBindingUtil can find the binding from the view
        // later.
        setRootTag(root);
    }

    @NonNull
    public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_profile_edit, root, attachToRoot);
    }

    public void setViewModel(@Nullable ProfileEditViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    public ProfileEditViewModel getViewModel() {
        return mViewModel;
    }

    public void setProfileState(@Nullable ProfileState profileState) {
        this.mProfileState = profileState;
        invalidateAll();
    }

    @Nullable
    public ProfileState getProfileState() {
        return mProfileState;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so nothing triggers a rebind on its own; only the
        // setters and invalidateAll do.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so variables cannot be set by id and callers must use the
        // typed setters.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (mViewModel != null) mViewModel.getToolbarState().applyTo(toolbar);
        ProfileState state = mProfileState;
        // A null state leaves the fields empty and keeps filled false, so a state arriving later
        // still gets its one fill.
        if (state != null && !filled) {
            filled = true;
            lastName.setText(state.getLastName());
            firstName.setText(state.getFirstName());
            // A stored 0 is shown as an empty field rather than "0.0", while 170.5f shows as
            // "170.5".
            height.setText(state.getHeight() == 0f ? "" : String.valueOf(state.getHeight()));
            weight.setText(state.getWeight() == 0f ? "" : String.valueOf(state.getWeight()));
            // The birthday is split on hyphens, so "1990-04-12" gives year 1990, month 04 and day
            // 12; any other number of parts leaves all three fields untouched.
            String[] date = state.getBirthday().split("-");
            if (date.length == 3) {
                year.setText(date[0]);
                month.setText(date[1]);
                day.setText(date[2]);
            }
            // Gender 1 selects the male view and 2 the female one; any other value selects
            // neither.
            male.setSelected(state.getGender() == 1);
            female.setSelected(state.getGender() == 2);
        }
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
