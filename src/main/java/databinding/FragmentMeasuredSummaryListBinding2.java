/*
 * Binds fragment_measured_summary_list to a list, a progress bar, a date error text and two date
 * bar icons, each resolved once by id in the constructor. Apart from the list, the views are typed
 * as plain View. Nothing is bound from data, so the overrides that would track fields and
 * variables return false, and a rebind request runs an empty executeBindings. inflate goes through
 * DataBindingUtil, whose mapper decides which binding class is built for the layout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;

/** Binding of layout fragment_measured_summary_list (root tagged "layout/fragment_measured_summary_list_0"). */
public class FragmentMeasuredSummaryListBinding2 extends ViewDataBinding {

    @NonNull public final RecyclerView listView;
    @NonNull public final View progressBar;
    @NonNull public final View dateErrorText;
    @NonNull public final View dateBarCalendarIcon;
    @NonNull public final View dateBarGraphIcon;

    public FragmentMeasuredSummaryListBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 declares that no fields are observed.
        super(bindingComponent, root, 0);
        listView = root.findViewById(R.id.list_view);
        progressBar = root.findViewById(R.id.progress_bar);
        dateErrorText = root.findViewById(R.id.date_error_text);
        dateBarCalendarIcon = root.findViewById(R.id.date_bar_calendar_icon);
        dateBarGraphIcon = root.findViewById(R.id.date_bar_graph_icon);
        // Lets DataBindingUtil.getBinding find this instance from the root view.
        setRootTag(root);
    }

    @NonNull
    public static FragmentMeasuredSummaryListBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The cast to this class succeeds only while the layout's mapper entry names
        // FragmentMeasuredSummaryListBinding2.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_measured_summary_list, root, attachToRoot);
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
        // No flag is kept, so this stays false even straight after invalidateAll.
        return false;
    }
}
