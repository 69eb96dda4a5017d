/*
 * Binds one sleep row: the adapter sets the item, index and fragment, each setter schedules a
 * rebind, and executeBindings writes the row's time text from the item's detail. A click listener
 * attached once in the constructor reads the current fields at tap time and forwards them to the
 * fragment.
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
import jp.welvovan.karte.models.sleep.SleepDetailModel;
import jp.welvovan.karte.models.sleep.SleepListModel;
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list.SleepListTabListFragment;

/**
 * Binding of layout adapter_sleep_list_tab_list (root tagged "layout/adapter_sleep_list_tab_list_0"): a night of a day (or the day's empty row); a tap opens it.
 */
public class AdapterSleepListTabListBinding extends ViewDataBinding {
    @NonNull public final TextView time;
    @Nullable private Integer mIndex;
    @Nullable private SleepListTabListFragment mFragment;
    @Nullable private SleepListModel mItem;
    private boolean dirty = true;

    public AdapterSleepListTabListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.time = root.findViewById(R.id.time);
        root.setOnClickListener(v -> {
            // Taps are ignored until both fragment and item are set, and a null index is passed as
            // 0. Since the lambda reads the fields when clicked, a recycled row always opens the
            // item it was last given.
            if (mFragment != null && mItem != null) mFragment.openSleepDetailOrEdit(false, mIndex == null ? 0 : mIndex, mItem);
        });
        setRootTag(root);
    }

    @NonNull
    public static AdapterSleepListTabListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_sleep_list_tab_list, root, attachToRoot);
    }

    public void setIndex(@Nullable Integer index) {
        this.mIndex = index;
        invalidateAll();
    }

    @Nullable
    public Integer getIndex() {
        return mIndex;
    }

    public void setFragment(@Nullable SleepListTabListFragment fragment) {
        this.mFragment = fragment;
        invalidateAll();
    }

    public void setItem(@Nullable SleepListModel item) {
        this.mItem = item;
        invalidateAll();
    }

    @Nullable
    public SleepListModel getItem() {
        return mItem;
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
        // Cleared before the null check, so after a pass with no item the binding reports nothing
        // pending, even though the time text was not written and still shows its previous value.
        dirty = false;
        if (mItem == null) return;
        SleepDetailModel detail = mItem.getDetail();
        // An empty start time shows the no-record string; otherwise the characters from index 11
        // up to 16 of the start and end strings fill the range format, so both strings must be at
        // least 16 characters long or substring throws.
        time.setText(detail.getStartDatetime().isEmpty()
                ? getRoot().getContext().getString(R.string.sleep_list_no_record)
                : getRoot().getContext().getString(R.string.sleep_list_time_range,
                        detail.getStartDatetime().substring(11, 16), detail.getEndDatetime().substring(11, 16)));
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
