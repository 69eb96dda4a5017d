/*
 * Gives the point task screen its toolbar, task list, loading spinner and a reload panel with its
 * button, each found by id in the constructor. No data is bound and no listener is set here.
 * Showing the loading or reload views and handling the reload tap are left to the holder of this
 * binding.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_point_task (root tagged "layout/activity_point_task_0"): the point tasks, with loading and reload views.
 */
public class ActivityPointTaskBinding extends ViewsBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final ProgressBar loadingView;
    @NonNull public final LinearLayout reloadView;
    @NonNull public final Button reloadButton;

    public ActivityPointTaskBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.loadingView = root.findViewById(R.id.loading_view);
        this.reloadView = root.findViewById(R.id.reload_view);
        this.reloadButton = root.findViewById(R.id.reload_button);
    }
}
