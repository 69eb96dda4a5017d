/*
 * Binds a one-TextView header row. setRecordDate stores the string and marks the binding dirty,
 * and the next executeBindings copies it into date. The static inflate goes through
 * DataBindingUtil, which picks the binding class from the layout's root tag. setRootTag lets
 * DataBindingUtil.getBinding find this object again from the root view. hasPendingBindings reports
 * the dirty flag, so executePendingBindings rebinds only after a setter or invalidateAll.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout adapter_sleep_list_tab_section (root tagged "layout/adapter_sleep_list_tab_section_0"): a day's header with its date.
 */
public class AdapterSleepListTabSectionBinding extends ViewDataBinding {
    @NonNull public final TextView date;
    /**
     * Null until setRecordDate is called; binding null leaves the date view with empty text.
     */
    @Nullable private String mRecordDate;
    /**
     * Starts true so the first pending pass runs and writes the initial date, even when it is
     * still null.
     */
    private boolean dirty = true;

    public AdapterSleepListTabSectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.date = root.findViewById(R.id.date);
        setRootTag(root);
    }

    @NonNull
    public static AdapterSleepListTabSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_sleep_list_tab_section, root, attachToRoot);
    }

    public void setRecordDate(@Nullable String recordDate) {
        this.mRecordDate = recordDate;
        invalidateAll();
    }

    @Nullable
    public String getRecordDate() {
        return mRecordDate;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero observable fields were registered in the constructor, so no field change ever needs
        // a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Generic variable ids are not handled; the date can only be set through setRecordDate.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        date.setText(mRecordDate);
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
