/*
 * Gives the point history screen its toolbar and a TabLayout over a ViewPager, looked up by id
 * once in the constructor. Nothing is bound from data here. Pairing the tabs with the pager and
 * filling the pager are left to the holder of this binding.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_point_ref (root tagged "layout/activity_point_ref_0"): the tabs of acquired and lost points.
 */
public class ActivityPointRefBinding extends ViewsBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final ViewPager viewPager;

    public ActivityPointRefBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.tabLayout = root.findViewById(R.id.tab_layout);
        this.viewPager = root.findViewById(R.id.view_pager);
    }
}
