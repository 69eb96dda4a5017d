/*
 * Binds the user-info screen. The toolbar is drawn from the view model's toolbar state on each
 * rebind, while the recycler view is only exposed as a field. setViewModel stores the model and
 * schedules a rebind; a null model leaves the toolbar unchanged on the next pass.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.airbnb.epoxy.EpoxyRecyclerView;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.mypage.user_info.UserInfoViewModel;

/**
 * Binding of layout activity_user_info (root tagged "layout/activity_user_info_0"): the toolbar drawn from the view model's state and the profile and disease list.
 */
public class ActivityUserInfoBinding2 extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final EpoxyRecyclerView recyclerView;
    @Nullable private UserInfoViewModel mViewModel;
    /**
     * Starts true so the first pending-bindings pass runs; invalidateAll sets it and
     * executeBindings clears it.
     */
    private boolean dirty = true;

    public ActivityUserInfoBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        // The id used here is recycler_view in the layout, not recyclerView.
        this.recyclerView = root.findViewById(R.id.recycler_view);
        setRootTag(root);
    }

    @NonNull
    public static ActivityUserInfoBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_user_info, root, attachToRoot);
    }

    public void setViewModel(@Nullable UserInfoViewModel viewModel) {
        this.mViewModel = viewModel;
        // Routes through invalidateAll, so storing the model and scheduling the redraw always
        // happen together.
        invalidateAll();
    }

    @Nullable
    public UserInfoViewModel getViewModel() {
        return mViewModel;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields registered, there is never a field change to handle.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id is refused, so only setViewModel can set the model.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Only the toolbar depends on the view model; with null the toolbar keeps its last state.
        if (mViewModel != null) mViewModel.getToolbarState().applyTo(toolbar);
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
