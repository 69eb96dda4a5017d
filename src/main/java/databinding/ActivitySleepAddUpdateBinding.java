/*
 * Finds the sleep editor's toolbar, save label and two time fields, and wires their taps in the
 * constructor. The taps look up the view model only when they fire, so a model set later still
 * receives them. Every setter stores its value and calls invalidateAll, which raises the dirty
 * flag and requests a rebind. executeBindings then lowers the flag, writes both times, and draws
 * the title, action label, icon and tint from the toolbar state. These values are read once per
 * rebind and not observed, so later changes show only after another invalidation.
 */
package databinding;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;
import jp.welvovan.karte.models.sleep.SleepDetailModel;
import jp.welvovan.karte.presentation.ui.base.ToolbarState;
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update.SleepAddUpdateViewModel;
import kotlin.jvm.functions.Function0;

/**
 * Binding of layout activity_sleep_add_update (root tagged "layout/activity_sleep_add_update_0"): the toolbar drawn from viewModel.toolbarState with its save action, and the bedtime and wake-up fields (a tap opens the picker).
 */
public class ActivitySleepAddUpdateBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView save;
    @NonNull public final TextView bedtime;
    @NonNull public final TextView wakeTime;
    @Nullable private SleepAddUpdateViewModel mViewModel;
    @Nullable private Boolean mIsRecordDateUpdatePossible;
    @Nullable private SleepDetailModel mSleepDetail;
    @Nullable private String mStartDatetime;
    @Nullable private String mEndDatetime;
    /**
     * Starts true so the first executePendingBindings after construction draws the screen.
     */
    private boolean dirty = true;

    public ActivitySleepAddUpdateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.save = root.findViewById(R.id.save);
        this.bedtime = root.findViewById(R.id.bedtime);
        this.wakeTime = root.findViewById(R.id.wake_time);
        // Both toolbar taps fetch the view model's callbacks at click time and go through run, so
        // a missing view model or a null callback turns the tap into a no-op.
        this.toolbar.setNavigationOnClickListener(v -> run(mViewModel == null ? null : mViewModel.getToolbarState().getOnBackClick()));
        this.save.setOnClickListener(v -> run(mViewModel == null ? null : mViewModel.getToolbarState().getOnActionClick()));
        // The flag tells its observer which time is being picked: true for bedtime, false for
        // wake-up.
        this.bedtime.setOnClickListener(v -> { if (mViewModel != null) mViewModel.getFlagData().setValue(true); });
        this.wakeTime.setOnClickListener(v -> { if (mViewModel != null) mViewModel.getFlagData().setValue(false); });
        setRootTag(root);
    }

    @NonNull
    public static ActivitySleepAddUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_sleep_add_update, root, attachToRoot);
    }

    public void setViewModel(@Nullable SleepAddUpdateViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    @Nullable
    public SleepAddUpdateViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Like every setter here, this marks the binding dirty and requests a rebind.
     */
    public void setIsRecordDateUpdatePossible(@Nullable Boolean isRecordDateUpdatePossible) {
        this.mIsRecordDateUpdatePossible = isRecordDateUpdatePossible;
        invalidateAll();
    }

    @Nullable
    public Boolean getIsRecordDateUpdatePossible() {
        return mIsRecordDateUpdatePossible;
    }

    public void setSleepDetail(@Nullable SleepDetailModel sleepDetail) {
        this.mSleepDetail = sleepDetail;
        invalidateAll();
    }

    @Nullable
    public SleepDetailModel getSleepDetail() {
        return mSleepDetail;
    }

    public void setStartDatetime(@Nullable String startDatetime) {
        this.mStartDatetime = startDatetime;
        invalidateAll();
    }

    @Nullable
    public String getStartDatetime() {
        return mStartDatetime;
    }

    public void setEndDatetime(@Nullable String endDatetime) {
        this.mEndDatetime = endDatetime;
        invalidateAll();
    }

    @Nullable
    public String getEndDatetime() {
        return mEndDatetime;
    }

    /**
     * Invokes the callback only when it is present, so callers can pass null instead of checking
     * first.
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
        // The times are written before the view-model check, so they appear even while no model is
        // set; a null string shows as empty text.
        bedtime.setText(mStartDatetime);
        wakeTime.setText(mEndDatetime);
        if (mViewModel == null) return;
        ToolbarState state = mViewModel.getToolbarState();
        // Title and action label are read from the toolbar state's observable fields once per
        // rebind; the binding does not subscribe to them.
        toolbar.setTitle(state.getTitle().get());
        save.setText(state.getActionLabel().get());
        // Resource id 0 means no icon, so the toolbar keeps its current navigation icon.
        if (state.getNavigationIcon().get() != 0) toolbar.setNavigationIcon(state.getNavigationIcon().get());
        int color = state.getIconColor().get();
        // The tint applies to the icon the toolbar holds after the line above, so a newly set icon
        // is tinted in the same pass; a colour of 0 leaves the existing tint unchanged.
        if (color != 0 && toolbar.getNavigationIcon() != null) toolbar.getNavigationIcon().setTintList(ColorStateList.valueOf(color));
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
