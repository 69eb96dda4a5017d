/*
 * Binds one disease row: its state, an edit listener and a delete listener, plus an optional
 * callback after each bind. The setters store values behind onMutation, and
 * setDataBindingVariables pushes them into the generated binding. handlePostBind then calls the
 * onBind listener. Both click listeners go through the same wrapper type, so the layout decides
 * which gesture fires each one. equals and hashCode cover the state and each listener's presence,
 * which are the values Epoxy hashes when it checks before a bind.
 */
package jp.welvovan.karte;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import databinding.EpoxyUserInfoDiseasesDetailBinding2;
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState;

/**
 * Epoxy model of one disease row (layout epoxy_user_info_diseases_detail), written in the form
 * Epoxy's data-binding processor gives it: the state shown, the edit (tap) and delete (long press)
 * listeners, and a listener run after each bind.
 */
public class UserInfoDiseasesDetailBindingModel_ extends DataBindingEpoxyModel
        implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, UserInfoDiseasesDetailBindingModelBuilder {

    private DiseasesInfoState state;
    private OnModelClickListener<UserInfoDiseasesDetailBindingModel_, DataBindingHolder> onEditClick;
    private OnModelClickListener<UserInfoDiseasesDetailBindingModel_, DataBindingHolder> onDeleteClick;
    private OnModelBoundListener<UserInfoDiseasesDetailBindingModel_, DataBindingHolder> onModelBoundListener;

    @Override
    protected int getDefaultLayout() {
        return R.layout.epoxy_user_info_diseases_detail;
    }

    /**
     * Epoxy combines the numbers into one id; the override keeps the chain typed as this model.
     */
    public UserInfoDiseasesDetailBindingModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    public UserInfoDiseasesDetailBindingModel_ state(DiseasesInfoState state) {
        onMutation();
        this.state = state;
        return this;
    }

    /**
     * A click listener receives this model, so it can read the row's state from here.
     */
    public DiseasesInfoState state() {
        return state;
    }

    public UserInfoDiseasesDetailBindingModel_ onEditClick(
            OnModelClickListener<UserInfoDiseasesDetailBindingModel_, DataBindingHolder> listener) {
        onMutation();
        this.onEditClick = listener;
        return this;
    }

    public UserInfoDiseasesDetailBindingModel_ onDeleteClick(
            OnModelClickListener<UserInfoDiseasesDetailBindingModel_, DataBindingHolder> listener) {
        onMutation();
        this.onDeleteClick = listener;
        return this;
    }

    public UserInfoDiseasesDetailBindingModel_ onBind(
            OnModelBoundListener<UserInfoDiseasesDetailBindingModel_, DataBindingHolder> listener) {
        onMutation();
        this.onModelBoundListener = listener;
        return this;
    }

    @Override
    protected void setDataBindingVariables(ViewDataBinding binding) {
        EpoxyUserInfoDiseasesDetailBinding2 row = (EpoxyUserInfoDiseasesDetailBinding2) binding;
        row.setState(state);
        // When triggered, each wrapper finds the model, holder and position bound to the view and
        // hands them to its listener; null removes the handler.
        row.setOnEditClick(onEditClick == null ? null : new WrappedEpoxyModelClickListener<>(onEditClick));
        row.setOnDeleteClick(onDeleteClick == null ? null : new WrappedEpoxyModelClickListener<>(onDeleteClick));
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, DataBindingHolder object, int position) {
        // This throws if the state or any listener's presence changed after the model was added,
        // judged by comparing hashCode with the value recorded then.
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
        if (!(o instanceof UserInfoDiseasesDetailBindingModel_)) return false;
        if (!super.equals(o)) return false;
        UserInfoDiseasesDetailBindingModel_ that = (UserInfoDiseasesDetailBindingModel_) o;
        // Rebinding depends on DiseasesInfoState's equals, which must agree with its hashCode for
        // the pre-bind check to hold.
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if ((onEditClick == null) != (that.onEditClick == null)) return false;
        if ((onDeleteClick == null) != (that.onDeleteClick == null)) return false;
        return (onModelBoundListener == null) == (that.onModelBoundListener == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (onEditClick != null ? 1 : 0);
        result = 31 * result + (onDeleteClick != null ? 1 : 0);
        // Example: take h as super's hash and s as the state's hash, with edit and delete set and
        // no bound listener. The result is (((31h + s) * 31 + 1) * 31 + 1) * 31.
        result = 31 * result + (onModelBoundListener != null ? 1 : 0);
        return result;
    }
}
