/*
 * Carries only the add button's listener into the heading's binding. The setter stores it behind
 * onMutation, setDataBindingVariables wraps it or passes null, and no callback runs after a bind.
 * equals and hashCode see only whether the listener is set, so swapping one listener for another
 * is not a change Epoxy acts on.
 */
package jp.welvovan.karte;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import databinding.EpoxyUserInfoDiseasesDetailHeaderBinding;

/**
 * Epoxy model of the diseases heading of the user info list (layout
 * epoxy_user_info_diseases_detail_header), in the form Epoxy's data-binding processor gives it:
 * the add button's listener.
 */
public class UserInfoDiseasesDetailHeaderBindingModel_ extends DataBindingEpoxyModel
        implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, UserInfoDiseasesDetailHeaderBindingModelBuilder {

    private OnModelClickListener<UserInfoDiseasesDetailHeaderBindingModel_, DataBindingHolder> onDiseasesAddClick;

    @Override
    protected int getDefaultLayout() {
        return R.layout.epoxy_user_info_diseases_detail_header;
    }

    public UserInfoDiseasesDetailHeaderBindingModel_ onDiseasesAddClick(
            OnModelClickListener<UserInfoDiseasesDetailHeaderBindingModel_, DataBindingHolder> listener) {
        onMutation();
        this.onDiseasesAddClick = listener;
        return this;
    }

    /**
     * The cast must match the binding generated for the layout getDefaultLayout returns. The
     * wrapper calls the listener with the model, holder and position bound at click time.
     */
    @Override
    protected void setDataBindingVariables(ViewDataBinding binding) {
        ((EpoxyUserInfoDiseasesDetailHeaderBinding) binding).setOnDiseasesAddClick(
                onDiseasesAddClick == null ? null : new WrappedEpoxyModelClickListener<>(onDiseasesAddClick));
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, DataBindingHolder object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * Nothing runs after a bind; this model takes no bound listener.
     */
    @Override
    public void handlePostBind(DataBindingHolder holder, int position) {
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof UserInfoDiseasesDetailHeaderBindingModel_)) return false;
        if (!super.equals(o)) return false;
        return (onDiseasesAddClick == null) == (((UserInfoDiseasesDetailHeaderBindingModel_) o).onDiseasesAddClick == null);
    }

    @Override
    public int hashCode() {
        // Example: take h as super's hash. The result is 31h + 1 when the listener is set and 31h
        // when it is not.
        return 31 * super.hashCode() + (onDiseasesAddClick != null ? 1 : 0);
    }
}
