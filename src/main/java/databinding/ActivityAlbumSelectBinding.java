/*
 * Binds the album-select screen's toolbar and list by id and, when a view model is set, draws the
 * toolbar from the view model's toolbar state during executeBindings. setViewModel stores the view
 * model and then calls invalidateAll, so the new state is picked up on the next bind pass.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.album_select.AlbumSelectViewModel;

/**
 * Binding of layout activity_album_select (root tagged "layout/activity_album_select_0"): the albums of the gallery.
 */
public class ActivityAlbumSelectBinding extends ViewsBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final RecyclerView list;

    public ActivityAlbumSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.list = root.findViewById(R.id.list);
    }

    @Nullable private AlbumSelectViewModel mViewModel;

    public void setViewModel(@Nullable AlbumSelectViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    public AlbumSelectViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void executeBindings() {
        // The ViewsBinding steps run first, and the toolbar state is applied only when a view
        // model is present.
        super.executeBindings();
        if (mViewModel != null) mViewModel.getToolbarState().applyTo(toolbar);
    }
}
