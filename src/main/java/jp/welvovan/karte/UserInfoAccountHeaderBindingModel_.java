/*
 * Feeds the header's state and edit-button listener to its data binding and runs an optional
 * callback after every bind. The setters record values behind onMutation, and
 * setDataBindingVariables copies them into the generated binding. handlePostBind then calls the
 * onBind listener with this model, its holder and its position. equals and hashCode cover the
 * state and whether each listener is set, which is what Epoxy's pre-bind hash check and its
 * diffing compare.
 */
package jp.welvovan.karte;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import databinding.EpoxyUserInfoAccountHeaderBinding;
import jp.welvovan.karte.presentation.ui.mypage.user_info.UserInfoState;

/**
 * Epoxy model of the account header of the user info list (layout epoxy_user_info_account_header),
 * in the form Epoxy's data-binding processor gives it: the state shown, the edit button's listener,
 * and a listener run after each bind.
 */
public class UserInfoAccountHeaderBindingModel_ extends DataBindingEpoxyModel
        implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, UserInfoAccountHeaderBindingModelBuilder {

    private UserInfoState state;
    private OnModelClickListener<UserInfoAccountHeaderBindingModel_, DataBindingHolder> onProfileEditClick;
    private OnModelBoundListener<UserInfoAccountHeaderBindingModel_, DataBindingHolder> onModelBoundListener;

    @Override
    protected int getDefaultLayout() {
        return R.layout.epoxy_user_info_account_header;
    }

    /**
     * Setter of state; like the other setters, it must run before the model is added to a
     * controller.
     */
    public UserInfoAccountHeaderBindingModel_ bindAccountHeaderModel(UserInfoState state) {
        onMutation();
        this.state = state;
        return this;
    }

    public UserInfoAccountHeaderBindingModel_ onProfileEditClick(
            OnModelClickListener<UserInfoAccountHeaderBindingModel_, DataBindingHolder> listener) {
        onMutation();
        this.onProfileEditClick = listener;
        return this;
    }

    /**
     * The listener runs after every bind, not only the first, from handlePostBind.
     */
    public UserInfoAccountHeaderBindingModel_ onBind(
            OnModelBoundListener<UserInfoAccountHeaderBindingModel_, DataBindingHolder> listener) {
        onMutation();
        this.onModelBoundListener = listener;
        return this;
    }

    @Override
    protected void setDataBindingVariables(ViewDataBinding binding) {
        EpoxyUserInfoAccountHeaderBinding header = (EpoxyUserInfoAccountHeaderBinding) binding;
        header.setState(state);
        // Passing null clears a listener left on a recycled view by an earlier bind.
        header.setOnProfileEditClick(onProfileEditClick == null ? null : new WrappedEpoxyModelClickListener<>(onProfileEditClick));
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, DataBindingHolder object, int position) {
        // This throws if hashCode now differs from the value recorded when the model was added,
        // meaning the state or a listener's presence changed in between.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(DataBindingHolder holder, int position) {
        if (onModelBoundListener != null) {
            onModelBoundListener.onModelBound(this, holder, position);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof UserInfoAccountHeaderBindingModel_)) return false;
        if (!super.equals(o)) return false;
        UserInfoAccountHeaderBindingModel_ that = (UserInfoAccountHeaderBindingModel_) o;
        // The state is compared with equals, so a new but equal UserInfoState does not make Epoxy
        // rebind the header.
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if ((onProfileEditClick == null) != (that.onProfileEditClick == null)) return false;
        return (onModelBoundListener == null) == (that.onModelBoundListener == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (onProfileEditClick != null ? 1 : 0);
        result = 31 * result + (onModelBoundListener != null ? 1 : 0);
        return result;
    }
}
