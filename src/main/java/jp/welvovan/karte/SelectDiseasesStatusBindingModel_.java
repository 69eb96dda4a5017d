/*
 * Holds one selectable status row's values and hands them to the row's data binding. A controller
 * sets the fields through the chained setters, each of which calls onMutation first. Epoxy then
 * inflates getDefaultLayout and calls setDataBindingVariables, after handlePreBind has compared
 * the current hash with the one taken when the model was added. Epoxy's diffing and that check
 * both use equals and hashCode, so every field the binding reads must be part of them.
 */
package jp.welvovan.karte;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import databinding.EpoxySelectDiseasesStatusBinding;
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseaseStatusType;

/**
 * Epoxy model of one row of the status picker (layout epoxy_select_diseases_status), written in the
 * form Epoxy's data-binding processor gives it: the status, whether it is selected or the last row,
 * and the tap listener.
 */
public class SelectDiseasesStatusBindingModel_ extends DataBindingEpoxyModel
        implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, SelectDiseasesStatusBindingModelBuilder {

    private DiseaseStatusType status;
    private boolean isSelected;
    private boolean isLast;
    /**
     * Only whether a listener is set counts in equals and hashCode. A fresh listener object on
     * each build is therefore not seen as a change.
     */
    private OnModelClickListener<SelectDiseasesStatusBindingModel_, DataBindingHolder> onSelectClick;

    @Override
    protected int getDefaultLayout() {
        return R.layout.epoxy_select_diseases_status;
    }

    @Override
    public SelectDiseasesStatusBindingModel_ id(long id) {
        super.id(id);
        return this;
    }

    /**
     * Epoxy folds the numbers into one long id; the override keeps the chain typed as this model.
     */
    public SelectDiseasesStatusBindingModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    public SelectDiseasesStatusBindingModel_ status(DiseaseStatusType status) {
        // onMutation lets Epoxy reject a change made after the model was added to a controller,
        // when its validation is on.
        onMutation();
        this.status = status;
        return this;
    }

    public DiseaseStatusType status() {
        return status;
    }

    public SelectDiseasesStatusBindingModel_ isSelected(boolean isSelected) {
        onMutation();
        this.isSelected = isSelected;
        return this;
    }

    public SelectDiseasesStatusBindingModel_ isLast(boolean isLast) {
        onMutation();
        this.isLast = isLast;
        return this;
    }

    public SelectDiseasesStatusBindingModel_ onSelectClick(
            OnModelClickListener<SelectDiseasesStatusBindingModel_, DataBindingHolder> listener) {
        onMutation();
        this.onSelectClick = listener;
        return this;
    }

    @Override
    protected void setDataBindingVariables(ViewDataBinding binding) {
        // The cast holds only while getDefaultLayout names the layout that generates this binding
        // class.
        EpoxySelectDiseasesStatusBinding row = (EpoxySelectDiseasesStatusBinding) binding;
        row.setStatus(status);
        row.setIsSelected(isSelected);
        row.setIsLast(isLast);
        // A null listener clears a handler left on a recycled view. When the view is clicked, the
        // wrapper finds the model, holder and position bound to it and passes them to
        // onSelectClick.
        row.setOnSelectClick(onSelectClick == null ? null : new WrappedEpoxyModelClickListener<>(onSelectClick));
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, DataBindingHolder object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(DataBindingHolder holder, int position) {
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SelectDiseasesStatusBindingModel_)) return false;
        if (!super.equals(o)) return false;
        SelectDiseasesStatusBindingModel_ that = (SelectDiseasesStatusBindingModel_) o;
        // status is compared by identity, not with equals.
        if (status != that.status) return false;
        if (isSelected != that.isSelected) return false;
        if (isLast != that.isLast) return false;
        return (onSelectClick == null) == (that.onSelectClick == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (isSelected ? 1 : 0);
        result = 31 * result + (isLast ? 1 : 0);
        // Example: take h as super's hash, with a null status, selected, not last and a listener
        // set. The result is ((31h * 31 + 1) * 31 + 0) * 31 + 1.
        result = 31 * result + (onSelectClick != null ? 1 : 0);
        return result;
    }
}
