/*
 * Finds the sleep list's toolbar, help and calendar icons, tabs and pager. At construction it
 * gives the toolbar a back arrow and wires the three header taps to the view model's action
 * callbacks. Each setter stores its value and calls invalidateAll. executeBindings draws the title
 * and the two icons from viewModel.action, read once per rebind. The tabs and pager are only
 * exposed; whoever holds the binding sets them up.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListActivity;
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListViewModel;
import kotlin.jvm.functions.Function0;

/**
 * Binding of layout activity_sleep_list (root tagged "layout/activity_sleep_list_0"): the header drawn from viewModel.action, the tabs and their pager.
 */
public class ActivitySleepListBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final ImageView help;
    @NonNull public final ImageView calendar;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final ViewPager viewPager;
    @Nullable private SleepListViewModel mViewModel;
    /**
     * Stored and returned as given; setting it schedules a rebind like the view model does.
     */
    @Nullable private SleepListActivity mActivity;
    private boolean dirty = true;

    public ActivitySleepListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.help = root.findViewById(R.id.help);
        this.calendar = root.findViewById(R.id.calendar);
        this.tabLayout = root.findViewById(R.id.tab_layout);
        this.viewPager = root.findViewById(R.id.view_pager);
        // The back arrow is set here, before any view model exists, so the navigation button shows
        // from the start; executeBindings never changes it.
        this.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        // The back, help and calendar taps fetch their callbacks from the view model's action when
        // tapped, so a missing model or null callback makes the tap do nothing.
        this.toolbar.setNavigationOnClickListener(v -> run(mViewModel == null ? null : mViewModel.getAction().getOnClickBack()));
        this.help.setOnClickListener(v -> run(mViewModel == null ? null : mViewModel.getAction().getOnHelp()));
        this.calendar.setOnClickListener(v -> run(mViewModel == null ? null : mViewModel.getAction().getOnCalendarListener()));
        setRootTag(root);
    }

    @NonNull
    public static ActivitySleepListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_sleep_list, root, attachToRoot);
    }

    public void setViewModel(@Nullable SleepListViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    @Nullable
    public SleepListViewModel getViewModel() {
        return mViewModel;
    }

    public void setActivity(@Nullable SleepListActivity activity) {
        this.mActivity = activity;
        invalidateAll();
    }

    @Nullable
    public SleepListActivity getActivity() {
        return mActivity;
    }

    private static void run(@Nullable Function0<?> action) {
        if (action != null) action.invoke();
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
        // Without a view model the title and icons keep the values the layout gave them.
        if (mViewModel == null) return;
        SleepListViewModel.Action action = mViewModel.getAction();
        toolbar.setTitle(action.getTitle().get());
        // An icon id of 0 is skipped, so the view keeps its current image.
        if (action.getIconHelp().get() != 0) help.setImageResource(action.getIconHelp().get());
        if (action.getIconFilterCalendar().get() != 0) calendar.setImageResource(action.getIconFilterCalendar().get());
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
