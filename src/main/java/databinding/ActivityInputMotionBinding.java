/*
 * Finds the motion entry screen's tool bar, its title, the date text, four entry fields for steps,
 * distance, calories and medium walking time, and the register control. No data is bound.
 * hasPendingBindings is always false, so executePendingBindings never calls the empty
 * executeBindings, and the screen reads and writes the views through the public references.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/** Binding of layout activity_input_motion (root tagged "layout/activity_input_motion_0"). */
public class ActivityInputMotionBinding extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView toolbarTitle;
    @NonNull public final TextView dateText;
    @NonNull public final EditText editTextForStep;
    @NonNull public final EditText editTextForDistance;
    @NonNull public final EditText editTextForCalorie;
    @NonNull public final EditText editTextForMediumWalkingTime;
    @NonNull public final TextView registerButton;

    public ActivityInputMotionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed fields, so onFieldChange is never called.
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        toolbarTitle = root.findViewById(R.id.toolbar_title);
        dateText = root.findViewById(R.id.date_text);
        editTextForStep = root.findViewById(R.id.edit_text_for_step);
        editTextForDistance = root.findViewById(R.id.edit_text_for_distance);
        editTextForCalorie = root.findViewById(R.id.edit_text_for_calorie);
        editTextForMediumWalkingTime = root.findViewById(R.id.edit_text_for_medium_walking_time);
        registerButton = root.findViewById(R.id.register_button);
        // Tags the root with this binding so the binding can be looked up later from the root
        // view.
        setRootTag(root);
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
        // Schedules a pass that does nothing here, since hasPendingBindings returns false.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
