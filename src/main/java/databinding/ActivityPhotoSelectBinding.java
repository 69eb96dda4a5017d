/*
 * Binds the photo choice screen. setViewModel and setHasSelection each store a value and ask for a
 * rebind. executeBindings then enables the decide button from the selection flag, applies the view
 * model's toolbar state and rewires the button. A tap on the button posts the chosen photos on Bus
 * and turns the view model's loading flag on.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import jp.welvovan.karte.R;
import jp.welvovan.karte.models.eventbus.PhotoSelectedEvent;
import jp.welvovan.karte.presentation.ui.photo_select.PhotoSelectViewModel;
import jp.welvovan.karte.utils.Bus;

/**
 * Binding of layout activity_photo_select (root tagged "layout/activity_photo_select_0"): the photos of an album and the button that takes the chosen ones (enabled while some are chosen).
 */
public class ActivityPhotoSelectBinding extends ViewsBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final RecyclerView list;
    @NonNull public final Button decideButton;

    public ActivityPhotoSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.list = root.findViewById(R.id.list);
        this.decideButton = root.findViewById(R.id.decide_button);
    }

    @Nullable private PhotoSelectViewModel mViewModel;

    public void setViewModel(@Nullable PhotoSelectViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    public PhotoSelectViewModel getViewModel() {
        return mViewModel;
    }

    private boolean mHasSelection;

    public void setHasSelection(boolean hasSelection) {
        this.mHasSelection = hasSelection;
        invalidateAll();
    }

    public boolean getHasSelection() {
        return mHasSelection;
    }

    @Override
    protected void executeBindings() {
        super.executeBindings();
        // Set before the view model check, so the button follows the selection flag even when no
        // view model is set.
        decideButton.setEnabled(mHasSelection);
        PhotoSelectViewModel vm = mViewModel;
        if (vm == null) return;
        vm.getToolbarState().applyTo(toolbar);
        // The listener keeps the view model read at this rebind, and it is replaced on every
        // rebind.
        decideButton.setOnClickListener(v -> {
            // The selected photos are copied into a new list, so changing the selection after the
            // tap does not change the list in the posted event.
            Bus.INSTANCE.post(new PhotoSelectedEvent(vm.conditions.getSelectMode(), new ArrayList<>(vm.getSelectedPhotos())));
            // Loading is raised only after the event has been posted.
            vm.getLoading().setValue(true);
        });
    }
}
