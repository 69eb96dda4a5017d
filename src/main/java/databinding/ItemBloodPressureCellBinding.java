/*
 * Exposes the views of one blood-pressure cell, from its click area and reading texts to its
 * device and error indicators, as final fields found by id once at construction. It binds no data
 * itself: setVariable rejects every id, executeBindings does nothing and nothing is ever pending.
 * Callers therefore write values into the views directly through the fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/** Binding of layout item_blood_pressure_cell (root tagged "layout/item_blood_pressure_cell_0"). */
public class ItemBloodPressureCellBinding extends ViewDataBinding {

    @NonNull public final View clickArea;
    @NonNull public final TextView tagView;
    @NonNull public final TextView timeView;
    @NonNull public final TextView systolicView;
    @NonNull public final TextView diastolicView;
    @NonNull public final TextView pulseView;
    @NonNull public final ImageView heartIcon;
    @NonNull public final TextView deviceView;
    @NonNull public final View deviceIndicator;
    @NonNull public final View errorIndicator;

    public ItemBloodPressureCellBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are zero local observable fields, so onFieldChange has nothing to track and
        // returns false.
        super(bindingComponent, root, 0);
        clickArea = root.findViewById(R.id.click_area);
        tagView = root.findViewById(R.id.tag_view);
        timeView = root.findViewById(R.id.time_view);
        systolicView = root.findViewById(R.id.systolic_view);
        diastolicView = root.findViewById(R.id.diastolic_view);
        pulseView = root.findViewById(R.id.pulse_view);
        heartIcon = root.findViewById(R.id.heart_icon);
        deviceView = root.findViewById(R.id.device_view);
        deviceIndicator = root.findViewById(R.id.device_indicator);
        errorIndicator = root.findViewById(R.id.error_indicator);
        // Stores this binding in the root's tag, letting DataBindingUtil hand back this instance
        // for the same view.
        setRootTag(root);
    }

    @NonNull
    public static ItemBloodPressureCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The generic result is cast to this class here, so the call throws ClassCastException if
        // the layout id maps to another binding class.
        return DataBindingUtil.inflate(inflater, R.layout.item_blood_pressure_cell, root, attachToRoot);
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
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, and the library skips executeBindings when nothing is pending, so a rebind
        // requested by invalidateAll does no work.
        return false;
    }
}
