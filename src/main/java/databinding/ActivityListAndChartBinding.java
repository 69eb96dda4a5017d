/*
 * Finds the list-and-chart screen's tool bar, title, calendar and help buttons, tab strip and view
 * pager. Nothing is bound: setVariable refuses every value and executeBindings is empty. Because
 * hasPendingBindings is always false, a requested rebind never calls executeBindings.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import jp.welvovan.karte.R;

/** Binding of layout activity_list_and_chart (root tagged "layout/activity_list_and_chart_0"). */
public class ActivityListAndChartBinding extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView titleText;
    @NonNull public final ImageView calendarButton;
    @NonNull public final ImageView helpButton;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final ViewPager listAndChartViewpager;

    public ActivityListAndChartBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed fields, so no change callback ever reaches onFieldChange.
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        // The field name and the id differ: titleText holds the view whose id is toolbar_title.
        titleText = root.findViewById(R.id.toolbar_title);
        calendarButton = root.findViewById(R.id.calendar_button);
        helpButton = root.findViewById(R.id.help_button);
        tabLayout = root.findViewById(R.id.tab_layout);
        listAndChartViewpager = root.findViewById(R.id.list_and_chart_viewpager);
        // Tags the root with this binding so the binding can be looked up from that view.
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
        // The scheduled pass stops before executeBindings because hasPendingBindings returns
        // false.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
