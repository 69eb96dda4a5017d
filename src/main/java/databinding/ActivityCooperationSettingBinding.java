/*
 * Binds the cooperation setting screen's toolbar and service list by id and draws the toolbar from
 * the view model's toolbar state. setViewModel stores the model, raises the dirty flag and
 * requests a rebind, the same steps as invalidateAll. The toolbar is then redrawn on the next
 * executeBindings pass.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingViewModel;

/**
 * Binding of layout activity_cooperation_setting (root tagged "layout/activity_cooperation_setting_0"): the services to link, under the toolbar.
 */
public class ActivityCooperationSettingBinding extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final RecyclerView recyclerView;

    /**
     * Set only through setViewModel, because setVariable refuses every id.
     */
    @Nullable private CooperationSettingViewModel mViewModel;
    private boolean dirty = true;

    public ActivityCooperationSettingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recyclerView);
        setRootTag(root);
    }

    public void setViewModel(@Nullable CooperationSettingViewModel viewModel) {
        mViewModel = viewModel;
        dirty = true;
        requestRebind();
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
        // The flag is lowered before the state is applied, and a null view model leaves the
        // toolbar untouched.
        if (mViewModel != null) mViewModel.getToolbarState().applyTo(toolbar);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction, and after each setViewModel or invalidateAll, until
        // executeBindings runs.
        return dirty;
    }
}
