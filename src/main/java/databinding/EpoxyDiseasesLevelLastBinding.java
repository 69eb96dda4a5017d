/*
 * Shows one selectable disease name of the deepest level from a DiseasesLevelState. The setters
 * store the state or the click listener and schedule a rebind, and executeBindings writes the
 * name, the selected mark and the row listener in one pass. The row keeps no selection of its own;
 * it only mirrors isSelected from the state it was given.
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
 * Binding of layout epoxy_diseases_level_last (root tagged "layout/epoxy_diseases_level_last_0"): one disease name of the last level, marked when selected; a tap selects it.
 */
public class EpoxyDiseasesLevelLastBinding extends ViewDataBinding {
    @NonNull public final TextView nameText;
    @NonNull public final View selectedMark;

    @Nullable private DiseasesLevelState mState;
    @Nullable private View.OnClickListener mItemClickListener;
    private boolean dirty = true;

    public EpoxyDiseasesLevelLastBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.nameText = root.findViewById(R.id.name_text);
        this.selectedMark = root.findViewById(R.id.selected_mark);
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
        // A null state gives null text, clearing the name.
        nameText.setText(mState == null ? null : mState.getName());
        // INVISIBLE rather than GONE keeps the mark's space, so the row's layout does not shift
        // when selection changes; a null state counts as not selected.
        selectedMark.setVisibility(mState != null && mState.isSelected() ? View.VISIBLE : View.INVISIBLE);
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
