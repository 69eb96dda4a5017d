/*
 * Holds the notification settings screen's toolbar, its two switches and the layout around the
 * weekly switch, each looked up once by id in the constructor. No variable or observable is bound:
 * setVariable and onFieldChange refuse everything, and a rebind only clears the dirty flag that
 * hasPendingBindings reports.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_notification_settings (root tagged "layout/activity_notification_settings_0"): the toolbar and the two notification switches.
 */
public class ActivityNotificationSettingsBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final SwitchCompat pointNotificationSwitch;
    @NonNull public final LinearLayout weeklyNotificationLayout;
    @NonNull public final SwitchCompat weeklyNotificationSwitch;
    /**
     * Starts true so the first executePendingBindings runs executeBindings. invalidateAll sets it
     * again and executeBindings clears it.
     */
    private boolean dirty = true;

    public ActivityNotificationSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable fields are tracked, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.pointNotificationSwitch = root.findViewById(R.id.notification_switch_setting_point);
        this.weeklyNotificationLayout = root.findViewById(R.id.weekly_notification_layout);
        this.weeklyNotificationSwitch = root.findViewById(R.id.notification_switch_setting_week);
        // Tags the root with this binding so DataBindingUtil.getBinding on the root view returns
        // it.
        setRootTag(root);
    }

    @NonNull
    public static ActivityNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil builds the binding mapped to this layout id. With attachToRoot false,
        // the parent only supplies layout params.
        return DataBindingUtil.inflate(inflater, R.layout.activity_notification_settings, root, attachToRoot);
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
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // Marks the binding dirty before scheduling, so the scheduled pass sees a pending binding
        // and calls executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
