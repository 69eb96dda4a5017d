/*
 * Describes a category row for an Epoxy list. The chained setters record a state and a click
 * listener. Epoxy binds them into EpoxyDiseasesLevelBinding through setDataBindingVariables, and
 * equals and hashCode decide when the diff sees the row as changed. handlePreBind checks that no
 * setter ran after the model was added to a controller.
 */
package jp.welvovan.karte;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import databinding.EpoxyDiseasesLevelBinding;
import jp.welvovan.karte.presentation.ui.diseases.level.DiseasesLevelState;

/**
 * Epoxy model of one category row that opens the next level (layout epoxy_diseases_level), written in the form Epoxy's data-binding processor gives it.
 */
public class DiseasesLevelBindingModel_ extends DataBindingEpoxyModel
        implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, DiseasesLevelBindingModelBuilder {

    private DiseasesLevelState state;
    private OnModelClickListener<DiseasesLevelBindingModel_, DataBindingHolder> itemClickListener;

    @Override
    protected int getDefaultLayout() {
        return R.layout.epoxy_diseases_level;
    }

    @Override
    public DiseasesLevelBindingModel_ id(long id) {
        super.id(id);
        return this;
    }

    /**
     * Epoxy combines these numbers into one id; returning this subclass keeps the setter chain
     * typed.
     */
    public DiseasesLevelBindingModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    public DiseasesLevelBindingModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    public DiseasesLevelBindingModel_ state(DiseasesLevelState state) {
        // Epoxy throws here when the model is already added to a controller, so every value must
        // be set before adding.
        onMutation();
        this.state = state;
        return this;
    }

    public DiseasesLevelState state() {
        return state;
    }

    public DiseasesLevelBindingModel_ itemClickListener(OnModelClickListener<DiseasesLevelBindingModel_, DataBindingHolder> listener) {
        onMutation();
        this.itemClickListener = listener;
        return this;
    }

    @Override
    protected void setDataBindingVariables(ViewDataBinding binding) {
        EpoxyDiseasesLevelBinding row = (EpoxyDiseasesLevelBinding) binding;
        row.setState(state);
        // The wrapper turns a view click into a call to the listener with this model, the bound
        // holder, the clicked view and the position.
        row.setItemClickListener(itemClickListener == null ? null : new WrappedEpoxyModelClickListener<>(itemClickListener));
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, DataBindingHolder object, int position) {
        // Compares the model's current hash with the one recorded when it was added, and throws
        // with this message if a setter ran since then.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(DataBindingHolder holder, int position) {
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DiseasesLevelBindingModel_)) return false;
        if (!super.equals(o)) return false;
        DiseasesLevelBindingModel_ that = (DiseasesLevelBindingModel_) o;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        // Only whether a listener is set counts, not which one, so a build that passes a fresh
        // listener each time still finds the row equal.
        if ((itemClickListener == null) != (that.itemClickListener == null)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null state adds 0, and the listener adds 1 only when set, matching equals.
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (itemClickListener != null ? 1 : 0);
        return result;
    }
}
