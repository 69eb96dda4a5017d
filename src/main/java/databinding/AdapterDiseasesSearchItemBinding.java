/*
 * Binds one disease search-result row through its name text. The binding sets no data itself: each
 * rebind only clears the dirty flag, and whoever holds nameText writes the name.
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
 * Binding of layout adapter_diseases_search_item (root tagged "layout/adapter_diseases_search_item_0"):
 * the disease name of one search result.
 */
public class AdapterDiseasesSearchItemBinding extends ViewDataBinding {
    @NonNull public final TextView nameText;

    /**
     * Starts true and is set again by invalidateAll; executeBindings is the only place that clears
     * it.
     */
    private boolean dirty = true;

    public AdapterDiseasesSearchItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The layout id is name_text; the field is null if the row layout lacks it.
        this.nameText = root.findViewById(R.id.name_text);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // With no variables declared, every id returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only the flag changes; the name text is left as the caller set it.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // Scheduling a rebind here does not touch nameText.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
