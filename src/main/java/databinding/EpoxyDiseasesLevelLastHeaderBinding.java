/*
 * Shows a single string, the header name, in nameText: setDiseaseName stores it and schedules a
 * rebind, and executeBindings copies it over.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout epoxy_diseases_level_last_header (root tagged "layout/epoxy_diseases_level_last_header_0"): the name of the category whose diseases are listed below.
 */
public class EpoxyDiseasesLevelLastHeaderBinding extends ViewDataBinding {
    @NonNull public final TextView nameText;

    /**
     * Null until setDiseaseName is called; binding null clears the text.
     */
    @Nullable private String mDiseaseName;
    private boolean dirty = true;

    public EpoxyDiseasesLevelLastHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.nameText = root.findViewById(R.id.name_text);
        setRootTag(root);
    }

    public void setDiseaseName(@Nullable String diseaseName) {
        this.mDiseaseName = diseaseName;
        // Each call requests a rebind even when the name is unchanged, since no comparison is
        // made.
        invalidateAll();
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
        // Written as given, without formatting.
        nameText.setText(mDiseaseName);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // requestRebind runs executeBindings later on a UI frame rather than at once, so nameText
        // still shows the old value right after the setter returns.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
