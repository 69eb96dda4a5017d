/*
 * Holds the two icons and two texts of one point task row as final fields found by id, and
 * inflates the row layout through DataBindingUtil. No state or logic lives here, so the code
 * holding the binding fills every view.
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
import jp.welvovan.karte.R;

/**
 * Binding of layout list_item_point_task (root tagged "layout/list_item_point_task_0"): a point task: its icon, name, description and whether its reward is earned.
 */
public class ListItemPointTaskBinding extends ViewsBinding {
    @NonNull public final ImageView taskIcon;
    @NonNull public final TextView taskName;
    @NonNull public final TextView taskDescription;
    @NonNull public final ImageView taskRewardIcon;

    public ListItemPointTaskBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // findViewById casts to the field type, so an ImageView must sit at task_icon and
        // task_reward_icon or construction throws ClassCastException.
        this.taskIcon = root.findViewById(R.id.task_icon);
        this.taskName = root.findViewById(R.id.task_name);
        this.taskDescription = root.findViewById(R.id.task_description);
        this.taskRewardIcon = root.findViewById(R.id.task_reward_icon);
    }

    @NonNull
    public static ListItemPointTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With a null parent the row gets no parent layout params; with attachToParent true it is
        // added to parent at once.
        return DataBindingUtil.inflate(inflater, R.layout.list_item_point_task, parent, attachToParent);
    }
}
