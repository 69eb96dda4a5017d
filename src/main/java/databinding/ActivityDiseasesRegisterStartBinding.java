/*
 * Binds the disease register start screen and draws its toolbar directly from the view model's
 * action bar state instead of through applyTo. The constructor finds the views and gives the
 * toolbar a back arrow with a click listener that forwards to the view model's back event. Each
 * bind pass then copies the title, tint and background from that state. setViewModel and a
 * matching setVariable both route through invalidateAll to schedule the pass.
 */
package databinding;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.base.ToolbarState;
import jp.welvovan.karte.presentation.ui.diseases.start.DiseasesRegisterStartViewModel;

/**
 * Binding of layout activity_diseases_register_start (root tagged "layout/activity_diseases_register_start_0"):
 * the views its screen uses, found by id, and the tool bar drawn from viewModel.actionBarData.
 */
public class ActivityDiseasesRegisterStartBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final RelativeLayout layoutContainer;
    @NonNull public final ScrollView scrollView;
    @NonNull public final EpoxyRecyclerView recyclerView;
    @NonNull public final LinearLayout layoutButton;
    @NonNull public final TextView registerLater;
    @NonNull public final Button btnGoRegisterDiseases;
    @NonNull public final Button btnSkip;
    @NonNull public final FrameLayout layoutCallApi;
    @NonNull public final ProgressBar progressBar;

    @Nullable private DiseasesRegisterStartViewModel mViewModel;
    private boolean dirty = true;

    public ActivityDiseasesRegisterStartBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.layoutContainer = root.findViewById(R.id.layout_container);
        this.scrollView = root.findViewById(R.id.scroll_view);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.layoutButton = root.findViewById(R.id.layout_button);
        this.registerLater = root.findViewById(R.id.register_later);
        this.btnGoRegisterDiseases = root.findViewById(R.id.btn_go_register_diseases);
        this.btnSkip = root.findViewById(R.id.btn_skip);
        this.layoutCallApi = root.findViewById(R.id.layout_call_api);
        this.progressBar = root.findViewById(R.id.progress_bar);
        // The icon is set here, before any bind pass, because executeBindings tints the navigation
        // icon and skips the tint when there is none.
        this.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        this.toolbar.setNavigationOnClickListener(v -> {
            // Reads the field at click time rather than at construction, so a view model set later
            // is the one used. A null model or a null back event makes the click do nothing.
            DiseasesRegisterStartViewModel vm = mViewModel;
            if (vm != null && vm.getActionBarData().getBackButtonClickEvent() != null) {
                vm.getActionBarData().getBackButtonClickEvent().invoke();
            }
        });
        setRootTag(root);
    }

    public void setViewModel(@Nullable DiseasesRegisterStartViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    @Nullable
    public DiseasesRegisterStartViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The type decides, not the id: null or another type returns false and keeps the current
        // model.
        if (variable instanceof DiseasesRegisterStartViewModel) {
            setViewModel((DiseasesRegisterStartViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        DiseasesRegisterStartViewModel vm = mViewModel;
        if (vm == null) return;
        // These values are read once per pass and nothing observes them, so later changes appear
        // only after setViewModel or invalidateAll.
        ToolbarState state = vm.getActionBarData();
        toolbar.setTitle(state.getTitle().get());
        // The int is used as a color, and 0 means leave the toolbar as is. For example, 0xFFFF0000
        // tints the arrow with a one-color list and sets the title to the same red. The title
        // color changes only when a navigation icon exists.
        int iconColor = state.getNavigationIcon().get();
        if (iconColor != 0 && toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTintList(ColorStateList.valueOf(iconColor));
            toolbar.setTitleTextColor(iconColor);
        }
        // Used as a resource id, not as a color value; 0 leaves the layout's background in place.
        int background = state.getBackgroundColor().get();
        if (background != 0) {
            toolbar.setBackgroundResource(background);
        }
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
