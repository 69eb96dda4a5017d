/*
 * Shows one DiseasesLevelState row. setState and setItemClickListener store their value and call
 * invalidateAll, which schedules executeBindings to copy the name into nameText and attach the
 * listener to the whole row. The setters may be called in any order, since each bind reads both
 * fields.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.diseases.level.DiseasesLevelState;

/**
 * Binding of layout epoxy_diseases_level (root tagged "layout/epoxy_diseases_level_0"): one category row that leads to the next level; a tap opens it.
 */
public class EpoxyDiseasesLevelBinding extends ViewDataBinding {
    @NonNull public final TextView nameText;

    @Nullable private DiseasesLevelState mState;
    @Nullable private View.OnClickListener mItemClickListener;
    private boolean dirty = true;

    public EpoxyDiseasesLevelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.nameText = root.findViewById(R.id.name_text);
        setRootTag(root);
    }

    public void setState(@Nullable DiseasesLevelState state) {
        this.mState = state;
        invalidateAll();
    }

    public void setItemClickListener(@Nullable View.OnClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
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
        // A null state clears the text rather than keeping the name from an earlier bind of the
        // same view.
        nameText.setText(mState == null ? null : mState.getName());
        // The listener goes on the root, so a tap anywhere on the row fires it; null removes it.
        getRoot().setOnClickListener(mItemClickListener);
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
