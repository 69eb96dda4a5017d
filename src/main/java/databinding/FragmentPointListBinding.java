/*
 * Holds the point list screen's views: the list, its progress bar, a text for no data, an error
 * layout and a retry button, all looked up by id once. None of them gets a listener or state here,
 * so the caller drives all of them. Construction is passed on to ViewsBinding, and inflate goes
 * through DataBindingUtil.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;

/**
 * Binding of layout fragment_point_list (root tagged "layout/fragment_point_list_0"): the point list, its progress, empty and error views.
 */
public class FragmentPointListBinding extends ViewsBinding {
    @NonNull public final RecyclerView recyclerViewForPoints;
    @NonNull public final ProgressBar progressBarForPoint;
    @NonNull public final TextView viewForNoPointData;
    @NonNull public final LinearLayout viewForPointRefError;
    @NonNull public final Button retryButton;

    /**
     * A missing id leaves its field null even though the field is marked NonNull.
     */
    public FragmentPointListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.recyclerViewForPoints = root.findViewById(R.id.recycler_view_for_points);
        this.progressBarForPoint = root.findViewById(R.id.progress_bar_for_point);
        this.viewForNoPointData = root.findViewById(R.id.view_for_no_point_data);
        this.viewForPointRefError = root.findViewById(R.id.view_for_point_ref_error);
        this.retryButton = root.findViewById(R.id.retry_button);
    }

    @NonNull
    public static FragmentPointListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The returned binding is cast to this class, so the layout must be mapped to it.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_point_list, parent, attachToParent);
    }
}
