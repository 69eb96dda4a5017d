/*
 * Looks up the meal editing screen's tool bar, date-time text, photo list and three buttons in the
 * constructor, and draws the tool bar from the view model on each rebind. setVm invalidates the
 * binding, so the tool bar follows the newest model on the next pass.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.FoodAddUpdateViewModel;

/**
 * Binding of layout activity_food_add_update (root tagged "layout/activity_food_add_update_0"): the meal's date and time, its photos and comments, and the buttons to add a photo, open the update/delete menu and save.
 */
public class ActivityFoodAddUpdateBinding extends ViewsBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView dateTime;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final Button addImage;
    @NonNull public final Button menuButton;
    @NonNull public final Button saveButton;

    public ActivityFoodAddUpdateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The superclass takes the component and the root, and the view lookups below run after it
        // returns.
        super(bindingComponent, root);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.dateTime = root.findViewById(R.id.date_time);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.addImage = root.findViewById(R.id.add_image);
        this.menuButton = root.findViewById(R.id.menu_button);
        this.saveButton = root.findViewById(R.id.save_button);
    }

    /**
     * Null until setVm is called; while it is null, executeBindings leaves the tool bar as the
     * layout drew it.
     */
    @Nullable private FoodAddUpdateViewModel mVm;

    public void setVm(@Nullable FoodAddUpdateViewModel vm) {
        this.mVm = vm;
        invalidateAll();
    }

    public FoodAddUpdateViewModel getVm() {
        return mVm;
    }

    @Override
    protected void executeBindings() {
        // The superclass step runs first and the tool bar is applied after it, so the model's tool
        // bar state is the last thing written.
        super.executeBindings();
        if (mVm != null) mVm.getToolbarState().applyTo(toolbar);
    }
}
