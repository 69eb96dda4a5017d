/*
 * Shows one hour label of the sleep graph. setIndex stores a position and marks the binding dirty,
 * and the next pending-bindings pass writes twice that index into the root TextView. The dirty
 * flag is what lets executePendingBindings reach executeBindings at all.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout sleep_graph_time_label (no data-binding tag: inflated directly): one hour label (0, 2, ... 24) of the list's graph.
 */
public class SleepGraphTimeLabelBinding extends ViewDataBinding {
    @Nullable private Integer mIndex;
    /**
     * Starts true so the first pass runs even before setIndex is called.
     */
    private boolean dirty = true;

    public SleepGraphTimeLabelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @NonNull
    public static SleepGraphTimeLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Builds the binding with the constructor and no DataBindingComponent, after inflating
        // with the given parent and attach flag.
        return new SleepGraphTimeLabelBinding(null, inflater.inflate(R.layout.sleep_graph_time_label, root, attachToRoot));
    }

    @NonNull
    public static SleepGraphTimeLabelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public void setIndex(@Nullable Integer index) {
        this.mIndex = index;
        invalidateAll();
    }

    @Nullable
    public Integer getIndex() {
        return mIndex;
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
        // The root is cast directly, so it must be a TextView. Index 5 shows "10" and index 12
        // shows "24", while a null index leaves the previous text in place.
        if (mIndex != null) ((TextView) getRoot()).setText(String.valueOf(mIndex * 2));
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
