/*
 * Looks up the meal list's tool bar, pull-to-refresh layout and grid, and keeps a view model and
 * the owning FoodListActivity that the screen sets. Only the model feeds the views: each rebind
 * draws the tool bar from it. The activity is stored and returned but never read by
 * executeBindings.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.home.food_function.food_list.FoodListActivity;
import jp.welvovan.karte.presentation.ui.home.food_function.food_list.FoodListViewModel;

/**
 * Binding of layout activity_food_list (root tagged "layout/activity_food_list_0"): the tool bar drawn from vm.toolbarState, the pull-to-refresh and the grid of meals.
 */
public class ActivityFoodListBinding extends ViewsBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final SwipeRefreshLayout refreshSwipe;
    @NonNull public final RecyclerView foodRecyclerView;

    public ActivityFoodListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.refreshSwipe = root.findViewById(R.id.refresh_swipe);
        this.foodRecyclerView = root.findViewById(R.id.food_recycler_view);
    }

    @Nullable private FoodListViewModel mVm;

    public void setVm(@Nullable FoodListViewModel vm) {
        this.mVm = vm;
        invalidateAll();
    }

    public FoodListViewModel getVm() {
        return mVm;
    }

    /**
     * Setting the activity still invalidates the binding, so a rebind runs even though no view is
     * written from it.
     */
    @Nullable private FoodListActivity mActivity;

    public void setActivity(@Nullable FoodListActivity activity) {
        this.mActivity = activity;
        invalidateAll();
    }

    public FoodListActivity getActivity() {
        return mActivity;
    }

    @Override
    protected void executeBindings() {
        super.executeBindings();
        // Skipped while no model is set, which leaves the tool bar as the layout drew it.
        if (mVm != null) mVm.getToolbarState().applyTo(toolbar);
    }
}
