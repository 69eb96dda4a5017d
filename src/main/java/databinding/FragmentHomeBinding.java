/*
 * Binds the home tab layout: a banner ViewPager and ten FrameLayout tiles, all found by id when
 * the binding is constructed. The layout declares no binding variables and no expressions, so the
 * ViewDataBinding hooks are all no-ops and a rebind request has nothing to apply. Callers get an
 * instance through inflate, which lets data binding's mapper create it from the layout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout fragment_home (root tagged "layout/fragment_home_0"). the home tab's banner pager and its category tiles, found by id.
 */
public class FragmentHomeBinding extends ViewDataBinding {
    @NonNull
    public final ViewPager bannerViewPager;

    @NonNull
    public final FrameLayout actionLayout;

    @NonNull
    public final FrameLayout bloodAgeLayout;

    @NonNull
    public final FrameLayout bloodGlucoseLayout;

    @NonNull
    public final FrameLayout weightLayout;

    @NonNull
    public final FrameLayout inspectionLayout;

    @NonNull
    public final FrameLayout foodLayout;

    @NonNull
    public final FrameLayout motionLayout;

    @NonNull
    public final FrameLayout sleepLayout;

    @NonNull
    public final FrameLayout drugLayout;

    @NonNull
    public final FrameLayout bloodPressureLayout;


    public FragmentHomeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The trailing 0 tells ViewDataBinding there are no observable fields to track, which is
        // why onFieldChange never has an id to handle.
        super(bindingComponent, root, 0);
        this.bannerViewPager = root.findViewById(R.id.banner_view_pager);
        // Tiles map to numbered section ids by position only: actionLayout is section_home_1,
        // bloodAgeLayout is section_home_2 and so on, while bloodPressureLayout takes
        // section_home_11. Swapping two field lines here swaps which tile the code talks to.
        this.actionLayout = root.findViewById(R.id.section_home_1);
        this.bloodAgeLayout = root.findViewById(R.id.section_home_2);
        this.bloodGlucoseLayout = root.findViewById(R.id.section_home_3);
        this.weightLayout = root.findViewById(R.id.section_home_4);
        this.inspectionLayout = root.findViewById(R.id.section_home_5);
        this.foodLayout = root.findViewById(R.id.section_home_6);
        this.motionLayout = root.findViewById(R.id.section_home_7);
        this.sleepLayout = root.findViewById(R.id.section_home_8);
        this.drugLayout = root.findViewById(R.id.section_home_9);
        this.bloodPressureLayout = root.findViewById(R.id.section_home_11);
        // Stores this binding in the root's tag so DataBindingUtil.getBinding(root) can return it
        // later.
        setRootTag(root);
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_home, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a change is never treated as needing a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so every id is rejected with false.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Schedules a pass whose executeBindings does nothing.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because there is no state that could be pending.
        return false;
    }
}
