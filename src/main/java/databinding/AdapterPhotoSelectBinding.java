/*
 * Binds one album photo cell: the adapter sets the view model and the cell's index, each setter
 * calls invalidateAll, and executeBindings then fetches that photo from the view model, dims the
 * cell while it is selected and loads its bitmap. The photo is not bound until a view model has
 * been set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;
import jp.welvovan.karte.models.photo_select.PhotoSelectModel;
import jp.welvovan.karte.presentation.ui.photo_select.PhotoSelectViewModel;
import jp.welvovan.karte.utils.ImageFileUtils;

/**
 * Binding of layout adapter_photo_select (root tagged "layout/adapter_photo_select_0"): a photo of the album, marked while chosen.
 */
public class AdapterPhotoSelectBinding extends ViewsBinding {
    @NonNull public final FrameLayout cell;
    @NonNull public final ImageView picture;

    public AdapterPhotoSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.cell = root.findViewById(R.id.cell);
        this.picture = root.findViewById(R.id.picture);
    }

    @NonNull
    public static AdapterPhotoSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_photo_select, parent, attachToParent);
    }

    @Nullable private PhotoSelectViewModel mViewModel;

    public void setViewModel(@Nullable PhotoSelectViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    public PhotoSelectViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Position passed to the view model's getPhoto; it stays 0 until setIndex is called.
     */
    private int mIndex;

    public void setIndex(int index) {
        this.mIndex = index;
        invalidateAll();
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    protected void executeBindings() {
        super.executeBindings();
        // Without a view model there is no photo to fetch, so a recycled cell keeps the image and
        // alpha it showed before.
        if (mViewModel == null) return;
        PhotoSelectModel photo = mViewModel.getPhoto(mIndex);
        // Reads the cell's selected state at bind time: a selected cell is drawn at half opacity,
        // others fully opaque, and a later selection change shows only after another rebind.
        cell.setAlpha(cell.isSelected() ? 0.5f : 1f);
        picture.setImageBitmap(ImageFileUtils.loadBitmap(300, photo.getId(), picture.getContext(), photo.getData()));
    }
}
