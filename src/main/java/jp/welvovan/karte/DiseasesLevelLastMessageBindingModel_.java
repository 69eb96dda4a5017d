/*
 * Describes the fixed note row under the last level, with no fields of its own. Only the layout
 * and the id set by the base class define it, so two instances with the same id compare equal and
 * Epoxy does not rebind the row.
 */
package jp.welvovan.karte;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

import databinding.EpoxyDiseasesLevelLastMessageBinding;

/**
 * Epoxy model of the note under the last level (layout epoxy_diseases_level_last_message), written in the form Epoxy's data-binding processor gives it.
 */
public class DiseasesLevelLastMessageBindingModel_ extends DataBindingEpoxyModel
        implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, DiseasesLevelLastMessageBindingModelBuilder {


    @Override
    protected int getDefaultLayout() {
        return R.layout.epoxy_diseases_level_last_message;
    }

    @Override
    public DiseasesLevelLastMessageBindingModel_ id(long id) {
        super.id(id);
        return this;
    }

    public DiseasesLevelLastMessageBindingModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    public DiseasesLevelLastMessageBindingModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    protected void setDataBindingVariables(ViewDataBinding binding) {
        // Only the cast happens here, so a layout whose binding class is not
        // EpoxyDiseasesLevelLastMessageBinding throws at bind time.
        EpoxyDiseasesLevelLastMessageBinding row = (EpoxyDiseasesLevelLastMessageBinding) binding;
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, DataBindingHolder object, int position) {
        // Even with no fields, the recorded hash is still compared, so any base value changed
        // after adding makes Epoxy throw.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(DataBindingHolder holder, int position) {
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DiseasesLevelLastMessageBindingModel_)) return false;
        if (!super.equals(o)) return false;
        DiseasesLevelLastMessageBindingModel_ that = (DiseasesLevelLastMessageBindingModel_) o;
        // Equality rests wholly on the base class check above.
        return true;
    }

    @Override
    public int hashCode() {
        // Only the base fields enter the hash, matching equals.
        int result = super.hashCode();
        return result;
    }
}
