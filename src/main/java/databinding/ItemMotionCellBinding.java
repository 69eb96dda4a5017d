/*
 * Gives typed access to the views of one motion cell, which pairs a label text with a value text
 * for each figure it shows and adds a date, a display button and a graph area. Every field is
 * found by id once at construction. The binding holds no variables, so the texts and the graph are
 * filled by the code that owns it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/** Binding of layout item_motion_cell (root tagged "layout/item_motion_cell_0"). */
public class ItemMotionCellBinding extends ViewDataBinding {

    @NonNull public final TextView motionDate;
    @NonNull public final View motionItemDisplayButton;
    @NonNull public final TextView motionDeviceLabel;
    @NonNull public final TextView motionDeviceValue;
    @NonNull public final TextView motionStepsLabel;
    @NonNull public final TextView motionStepsValue;
    @NonNull public final TextView motionStepsText;
    @NonNull public final TextView motionDistanceLabel;
    @NonNull public final TextView motionDistanceValue;
    @NonNull public final TextView motionCaloriesLabel;
    @NonNull public final TextView motionCaloriesValue;
    @NonNull public final TextView activityTimeValue;
    /**
     * A plain View, so only generic View calls apply to it unless the caller casts it.
     */
    @NonNull public final View motionGraphLine;
    /**
     * Typed as FrameLayout, so child views can be added to or removed from this wrapper through
     * the field.
     */
    @NonNull public final FrameLayout motionGraphWrapper;

    public ItemMotionCellBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are zero observable fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        motionDate = root.findViewById(R.id.motion_date);
        motionItemDisplayButton = root.findViewById(R.id.motion_item_display_button);
        motionDeviceLabel = root.findViewById(R.id.motion_device_label);
        motionDeviceValue = root.findViewById(R.id.motion_device_value);
        motionStepsLabel = root.findViewById(R.id.motion_steps_label);
        motionStepsValue = root.findViewById(R.id.motion_steps_value);
        motionStepsText = root.findViewById(R.id.motion_steps_text);
        motionDistanceLabel = root.findViewById(R.id.motion_distance_label);
        motionDistanceValue = root.findViewById(R.id.motion_distance_value);
        motionCaloriesLabel = root.findViewById(R.id.motion_calories_label);
        motionCaloriesValue = root.findViewById(R.id.motion_calories_value);
        activityTimeValue = root.findViewById(R.id.activity_time_value);
        motionGraphLine = root.findViewById(R.id.motion_graph_line);
        motionGraphWrapper = root.findViewById(R.id.motion_graph_wrapper);
        // Registers this binding as the root's tag so DataBindingUtil can look it up from the
        // view.
        setRootTag(root);
    }

    @NonNull
    public static ItemMotionCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The generic inflate result is cast to this class at this return, so a layout mapped to
        // another binding fails with ClassCastException.
        return DataBindingUtil.inflate(inflater, R.layout.item_motion_cell, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is refused, since there is nothing to set.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Only schedules a pass; because hasPendingBindings is always false, that pass skips the
        // empty executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
