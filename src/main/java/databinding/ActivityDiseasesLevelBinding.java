/*
 * Binds the disease level screen: the search area, headers, Epoxy list and register controls are
 * found by id. The view model drives only the toolbar. A model arrives through setViewModel or,
 * under any id, through setVariable. Either way invalidateAll requests a rebind, and the following
 * executeBindings applies the model's getToolbar() result.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.diseases.level.DiseasesLevelViewModel;

/**
 * Binding of layout activity_diseases_level (root tagged "layout/activity_diseases_level_0"):
 * the level list and its buttons found by id, and the tool bar drawn from viewModel.toolbar.
 */
public class ActivityDiseasesLevelBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final View searchLayout;
    @NonNull public final View searchKeyword;
    @NonNull public final View header;
    @NonNull public final View lastHeader;
    @NonNull public final EpoxyRecyclerView recyclerView;
    @NonNull public final TextView moveToRegister;
    @NonNull public final Button registerBtn;

    @Nullable private DiseasesLevelViewModel mViewModel;
    /**
     * True until the first executeBindings pass, and raised again by each setViewModel through
     * invalidateAll.
     */
    private boolean dirty = true;

    public ActivityDiseasesLevelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.searchLayout = root.findViewById(R.id.search_layout);
        this.searchKeyword = root.findViewById(R.id.search_keyword);
        this.header = root.findViewById(R.id.header);
        this.lastHeader = root.findViewById(R.id.last_header);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.moveToRegister = root.findViewById(R.id.move_to_register);
        this.registerBtn = root.findViewById(R.id.register_btn);
        setRootTag(root);
    }

    public void setViewModel(@Nullable DiseasesLevelViewModel viewModel) {
        this.mViewModel = viewModel;
        // Goes through invalidateAll, so the dirty flag is raised and the toolbar is redrawn on
        // the next pass.
        invalidateAll();
    }

    @Nullable
    public DiseasesLevelViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The variable id is ignored and the type decides: a DiseasesLevelViewModel under any id
        // is stored and true is returned. Null or any other object returns false, so setVariable
        // cannot clear the view model, while setViewModel(null) can.
        if (variable instanceof DiseasesLevelViewModel) {
            setViewModel((DiseasesLevelViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // With no view model, the toolbar keeps its current look.
        if (mViewModel != null) mViewModel.getToolbar().applyTo(toolbar);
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
