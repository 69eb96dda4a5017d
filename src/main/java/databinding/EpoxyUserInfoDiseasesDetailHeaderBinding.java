/*
 * Holds the diseases heading and its add button, and binds one value, the add-button listener:
 * setOnDiseasesAddClick stores it and schedules a rebind, getOnDiseasesAddClick returns it, and
 * executeBindings attaches it to addButton. The title is not written here, so its text comes from
 * the layout or from callers using the public field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout epoxy_user_info_diseases_detail_header (root tagged "layout/epoxy_user_info_diseases_detail_header_0"): the diseases heading and its add button.
 */
public class EpoxyUserInfoDiseasesDetailHeaderBinding extends ViewDataBinding {
    @NonNull public final TextView title;
    @NonNull public final Button addButton;
    /**
     * Null until set; binding null leaves the add button with no click listener.
     */
    @Nullable private View.OnClickListener mOnDiseasesAddClick;
    private boolean dirty = true;

    public EpoxyUserInfoDiseasesDetailHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.title = root.findViewById(R.id.title);
        this.addButton = root.findViewById(R.id.add_button);
        setRootTag(root);
    }

    @NonNull
    public static EpoxyUserInfoDiseasesDetailHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.epoxy_user_info_diseases_detail_header, root, attachToRoot);
    }

    public void setOnDiseasesAddClick(@Nullable View.OnClickListener onDiseasesAddClick) {
        this.mOnDiseasesAddClick = onDiseasesAddClick;
        invalidateAll();
    }

    @Nullable
    public View.OnClickListener getOnDiseasesAddClick() {
        return mOnDiseasesAddClick;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The listener is reachable only through its typed setter; the generic setVariable refuses
        // every id.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Applied on each rebind, so replacing the listener needs only another setter call; the
        // old listener is dropped when the new one is set.
        addButton.setOnClickListener(mOnDiseasesAddClick);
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
