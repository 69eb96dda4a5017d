/*
 * Holds the picture viewer's zoomable PhotoView and its progress bar, both found by id in the
 * constructor, along with a slot for a PictureViewerViewModel.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.github.chrisbanes.photoview.PhotoView;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.pictureviewer.PictureViewerViewModel;

/**
 * Binding of layout activity_picture_viewer (root tagged "layout/activity_picture_viewer_0"): the photo, zoomable, and a progress bar.
 */
public class ActivityPictureViewerBinding extends ViewsBinding {
    @NonNull public final PhotoView photoView;
    @NonNull public final ProgressBar progressBar;

    public ActivityPictureViewerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.photoView = root.findViewById(R.id.photo_view);
        this.progressBar = root.findViewById(R.id.progress_bar);
    }

    @Nullable private PictureViewerViewModel mVm;

    /**
     * Stores the view model and asks for a rebind. This class itself sets nothing on the two
     * views.
     */
    public void setVm(@Nullable PictureViewerViewModel vm) {
        this.mVm = vm;
        invalidateAll();
    }

    public PictureViewerViewModel getVm() {
        return mVm;
    }
}
