/*
 * Shows the account summary from a UserInfoState and wires the profile edit button. setState and
 * setOnProfileEditClick store their value and schedule a rebind, the getters return what was
 * stored, and executeBindings formats the profile fields into the text views. Height and weight go
 * through string resources with the number as the format argument, and the birthday is shown as
 * the profile returns it.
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
import jp.welvovan.karte.presentation.ui.mypage.user_info.UserInfoState;

/**
 * Binding of layout epoxy_user_info_account_header (root tagged "layout/epoxy_user_info_account_header_0"): the account's name, body and birthday (state) and the edit button.
 */
public class EpoxyUserInfoAccountHeaderBinding extends ViewDataBinding {
    @NonNull public final TextView userNameText;
    @NonNull public final TextView heightText;
    @NonNull public final TextView weightText;
    @NonNull public final TextView birthdayText;
    @NonNull public final Button profileEditButton;
    /**
     * Kept so getState can return it; a new state replaces it wholesale and triggers a full
     * rebind.
     */
    @Nullable private UserInfoState mState;
    @Nullable private View.OnClickListener mOnProfileEditClick;
    private boolean dirty = true;

    public EpoxyUserInfoAccountHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.userNameText = root.findViewById(R.id.user_name_text);
        this.heightText = root.findViewById(R.id.height_text);
        this.weightText = root.findViewById(R.id.weight_text);
        this.birthdayText = root.findViewById(R.id.birthday_text);
        this.profileEditButton = root.findViewById(R.id.profile_edit_button);
        setRootTag(root);
    }

    @NonNull
    public static EpoxyUserInfoAccountHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.epoxy_user_info_account_header, root, attachToRoot);
    }

    public void setState(@Nullable UserInfoState state) {
        this.mState = state;
        invalidateAll();
    }

    @Nullable
    public UserInfoState getState() {
        return mState;
    }

    public void setOnProfileEditClick(@Nullable View.OnClickListener onProfileEditClick) {
        this.mOnProfileEditClick = onProfileEditClick;
        invalidateAll();
    }

    @Nullable
    public View.OnClickListener getOnProfileEditClick() {
        return mOnProfileEditClick;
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
        dirty = false;
        // Copied to a local so the null check and the reads below use the same object.
        UserInfoState state = mState;
        // With no state the texts keep whatever they last showed; only the button listener is
        // still refreshed.
        if (state != null) {
            // Example: a profile height of 170 is passed as the single format argument of
            // user_info_height, so the resource decides the units and wording of the text.
            heightText.setText(getRoot().getContext().getString(R.string.user_info_height, state.getProfile().getHeight()));
            weightText.setText(getRoot().getContext().getString(R.string.user_info_weight, state.getProfile().getWeight()));
            birthdayText.setText(state.getProfile().getBirthday());
        }
        // Set on the button rather than the root, so only the edit button reacts; null removes the
        // listener.
        profileEditButton.setOnClickListener(mOnProfileEditClick);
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
