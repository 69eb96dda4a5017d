/*
 * Binds the sleep list tab: a RecyclerView and its SwipeRefreshLayout, plus two variables, a
 * SleepListModel and the SleepListTabListFragment. Setting either one stores it and calls
 * invalidateAll, which raises the dirty flag and requests a pass. executeBindings only clears the
 * flag, so the stored values are used only through the getters. hasPendingBindings reports the
 * flag, which is true from construction until the first pass.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import jp.welvovan.karte.R;
import jp.welvovan.karte.models.sleep.SleepListModel;
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list.SleepListTabListFragment;

/**
 * Binding of layout fragment_sleep_list_tab_list (root tagged "layout/fragment_sleep_list_tab_list_0"): the list of days and its pull-to-refresh.
 */
public class FragmentSleepListTabListBinding extends ViewDataBinding {
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final SwipeRefreshLayout swipeRefresh;
    /**
     * Kept for getListModel; no view is updated from it here.
     */
    @Nullable private SleepListModel mListModel;
    @Nullable private SleepListTabListFragment mFragment;
    private boolean dirty = true;

    public FragmentSleepListTabListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.swipeRefresh = root.findViewById(R.id.swipe_refresh);
        setRootTag(root);
    }

    @NonNull
    public static FragmentSleepListTabListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_sleep_list_tab_list, root, attachToRoot);
    }

    public void setListModel(@Nullable SleepListModel listModel) {
        this.mListModel = listModel;
        // Runs even for null, so clearing the model still marks the binding pending.
        invalidateAll();
    }

    @Nullable
    public SleepListModel getListModel() {
        return mListModel;
    }

    public void setFragment(@Nullable SleepListTabListFragment fragment) {
        this.mFragment = fragment;
        // Setting both values in a row calls requestRebind twice, and the flag stays true until
        // the next pass.
        invalidateAll();
    }

    @Nullable
    public SleepListTabListFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Both values can be set only through their own setters, because no variable id is
        // accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No view reads the models, so clearing the flag is all a pass does.
        dirty = false;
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
