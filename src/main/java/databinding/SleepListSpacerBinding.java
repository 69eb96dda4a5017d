/*
 * Shows or hides the spacer view at the end of the sleep list. setHasSpacer stores the flag and
 * marks the binding dirty, and the next pass of executePendingBindings applies it as the spacer's
 * visibility. The dirty flag drives hasPendingBindings, so without invalidateAll no pass would
 * reach executeBindings.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout sleep_list_spacer (no data-binding tag: inflated directly): the list's last row, a spacer when older days can still be loaded.
 */
public class SleepListSpacerBinding extends ViewDataBinding {
    @NonNull public final View spacer;
    @Nullable private Boolean mHasSpacer;
    /**
     * True at construction, so the first pass hides the spacer even if setHasSpacer was never
     * called.
     */
    private boolean dirty = true;

    public SleepListSpacerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.spacer = root.findViewById(R.id.spacer);
        setRootTag(root);
    }

    @NonNull
    public static SleepListSpacerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return new SleepListSpacerBinding(null, inflater.inflate(R.layout.sleep_list_spacer, root, attachToRoot));
    }

    @NonNull
    public static SleepListSpacerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public void setHasSpacer(@Nullable Boolean hasSpacer) {
        this.mHasSpacer = hasSpacer;
        invalidateAll();
    }

    @Nullable
    public Boolean getHasSpacer() {
        return mHasSpacer;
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
        // Only an exact TRUE shows the spacer. Null and FALSE both give GONE, which also removes
        // the spacer's room from the layout.
        spacer.setVisibility(Boolean.TRUE.equals(mHasSpacer) ? View.VISIBLE : View.GONE);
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
