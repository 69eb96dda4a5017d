/*
 * Describes the header row of the last level, holding only a disease name. The diseaseName setter
 * records it under onMutation. setDataBindingVariables passes it to
 * EpoxyDiseasesLevelLastHeaderBinding during Epoxy's bind. equals and hashCode compare the name
 * after the base fields, so a new name rebinds the header.
 */
package jp.welvovan.karte;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

import databinding.EpoxyDiseasesLevelLastHeaderBinding;

/**
 * Epoxy model of the header of the last level (its category name) (layout epoxy_diseases_level_last_header), written in the form Epoxy's data-binding processor gives it.
 */
public class DiseasesLevelLastHeaderBindingModel_ extends DataBindingEpoxyModel
        implements GeneratedModel<DataBindingEpoxyModel.DataBindingHolder>, DiseasesLevelLastHeaderBindingModelBuilder {

    private String diseaseName;

    @Override
    protected int getDefaultLayout() {
        return R.layout.epoxy_diseases_level_last_header;
    }

    @Override
    public DiseasesLevelLastHeaderBindingModel_ id(long id) {
        super.id(id);
        return this;
    }

    /**
     * Epoxy folds these numbers into one id for the header; the subclass return type keeps
     * chaining.
     */
    public DiseasesLevelLastHeaderBindingModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    public DiseasesLevelLastHeaderBindingModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    public DiseasesLevelLastHeaderBindingModel_ diseaseName(String diseaseName) {
        // After the model is added to a controller this throws, so the name must be set before
        // adding.
        onMutation();
        this.diseaseName = diseaseName;
        return this;
    }

    public String diseaseName() {
        return diseaseName;
    }

    @Override
    protected void setDataBindingVariables(ViewDataBinding binding) {
        EpoxyDiseasesLevelLastHeaderBinding row = (EpoxyDiseasesLevelLastHeaderBinding) binding;
        // The binding class of the layout must be EpoxyDiseasesLevelLastHeaderBinding, or the cast
        // above throws.
        row.setDiseaseName(diseaseName);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, DataBindingHolder object, int position) {
        // Throws with this message when the model's hash differs from the one recorded when it was
        // added.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(DataBindingHolder holder, int position) {
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DiseasesLevelLastHeaderBindingModel_)) return false;
        if (!super.equals(o)) return false;
        DiseasesLevelLastHeaderBindingModel_ that = (DiseasesLevelLastHeaderBindingModel_) o;
        // Null names are equal to each other; otherwise String.equals decides, so the text must
        // match exactly.
        if (diseaseName != null ? !diseaseName.equals(that.diseaseName) : that.diseaseName != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null name adds 0, the same treatment equals gives it.
        result = 31 * result + (diseaseName != null ? diseaseName.hashCode() : 0);
        return result;
    }
}
