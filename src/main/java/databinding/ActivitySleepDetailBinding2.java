/*
 * Finds the sleep detail screen's toolbar, menu image, date and time labels, and stage graph, and
 * wires the two header taps to the view model's navigation callbacks at construction. Each setter
 * stores its value and calls invalidateAll. executeBindings then writes the date, the times from
 * the detail model, and the toolbar's title, background, left icon and menu image from
 * viewModel.navigation. These navigation values are read once per rebind, not observed. The graph
 * view is only exposed here; this class passes it no data.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;
import jp.welvovan.karte.models.sleep.SleepDetailModel;
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.SleepDetailViewModel;
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.view.SleepDetailBarGraphView;
import kotlin.jvm.functions.Function0;

/**
 * Binding of layout activity_sleep_detail (root tagged "layout/activity_sleep_detail_0"): the toolbar drawn from viewModel.navigation, the night's date and times, and its stage graph.
 */
public class ActivitySleepDetailBinding2 extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final ImageView menu;
    @NonNull public final TextView recordDate;
    @NonNull public final TextView bedtime;
    @NonNull public final TextView wakeTime;
    @NonNull public final SleepDetailBarGraphView sleepDetailBarGraph;
    @Nullable private SleepDetailViewModel mViewModel;
    @Nullable private String mRecordDate;
    @Nullable private SleepDetailModel mSleepDetailModel;
    /**
     * Starts true so the first executePendingBindings draws the screen.
     */
    private boolean dirty = true;

    public ActivitySleepDetailBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.menu = root.findViewById(R.id.menu);
        this.recordDate = root.findViewById(R.id.record_date);
        this.bedtime = root.findViewById(R.id.bedtime);
        this.wakeTime = root.findViewById(R.id.wake_time);
        this.sleepDetailBarGraph = root.findViewById(R.id.sleep_detail_bar_graph);
        // The left toolbar tap runs onLeftClick and the menu image tap runs onRightClick; both are
        // looked up when tapped, and a missing model or callback does nothing.
        this.toolbar.setNavigationOnClickListener(v -> run(mViewModel == null ? null : mViewModel.getNavigation().getOnLeftClick()));
        this.menu.setOnClickListener(v -> run(mViewModel == null ? null : mViewModel.getNavigation().getOnRightClick()));
        setRootTag(root);
    }

    @NonNull
    public static ActivitySleepDetailBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_sleep_detail, root, attachToRoot);
    }

    public void setViewModel(@Nullable SleepDetailViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    @Nullable
    public SleepDetailViewModel getViewModel() {
        return mViewModel;
    }

    public void setRecordDate(@Nullable String recordDate) {
        this.mRecordDate = recordDate;
        invalidateAll();
    }

    @Nullable
    public String getRecordDate() {
        return mRecordDate;
    }

    public void setSleepDetailModel(@Nullable SleepDetailModel sleepDetailModel) {
        this.mSleepDetailModel = sleepDetailModel;
        invalidateAll();
    }

    @Nullable
    public SleepDetailModel getSleepDetailModel() {
        return mSleepDetailModel;
    }

    /**
     * Invokes the callback only when present, which is what makes the taps no-ops when nothing is
     * set.
     */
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
        // The date is rewritten on every rebind, and a null date shows as empty text.
        recordDate.setText(mRecordDate);
        // Without a detail model the two times keep their last text instead of being blanked.
        if (mSleepDetailModel != null) {
            bedtime.setText(mSleepDetailModel.getStartDatetime());
            wakeTime.setText(mSleepDetailModel.getEndDatetime());
        }
        if (mViewModel == null) return;
        // The navigation holder is read once per rebind; changes to its fields show only after
        // another invalidateAll.
        SleepDetailViewModel.Navigation navigation = mViewModel.getNavigation();
        toolbar.setTitle(navigation.getTitleText().get());
        // A navigation value of 0 is skipped, leaving the toolbar's current background, icon or
        // menu image; a colour of 0 is therefore never applied.
        if (navigation.getBackgroundColor().get() != 0) toolbar.setBackgroundColor(navigation.getBackgroundColor().get());
        if (navigation.getLeftIcon().get() != 0) toolbar.setNavigationIcon(navigation.getLeftIcon().get());
        // The right icon goes to the separate menu image view, the same view whose tap runs
        // onRightClick.
        if (navigation.getRightIcon().get() != 0) menu.setImageResource(navigation.getRightIcon().get());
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
