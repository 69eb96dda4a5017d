/*
 * Binds the prescription picture viewer: a zoomable snapshot, a progress bar, and delete and close
 * buttons, all found by id in the constructor. Instances come from the static inflate methods or
 * from the constructor. setModel takes a PrescriptionPictureViewerViewModel and turns the two
 * button taps into the model's close and delete-dialog events. setActivity keeps an activity
 * reference that is only stored and returned.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import android.widget.Button;
import android.widget.ProgressBar;
import com.github.chrisbanes.photoview.PhotoView;
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.viewer.PrescriptionPictureViewerActivity;
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.viewer.PrescriptionPictureViewerViewModel;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_prescription_picture_viewer (root tagged "layout/activity_prescription_picture_viewer_0").
 */
public class ActivityPrescriptionPictureViewerBinding extends ViewsBinding {
    @NonNull public final PhotoView ivSnapshot;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final Button btnDelete;
    @NonNull public final Button btnClose;
    @Nullable private PrescriptionPictureViewerViewModel mModel;
    @Nullable private PrescriptionPictureViewerActivity mActivity;

    public ActivityPrescriptionPictureViewerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        ivSnapshot = root.findViewById(R.id.ivSnapshot);
        progressBar = root.findViewById(R.id.progressBar);
        btnDelete = root.findViewById(R.id.btnDelete);
        btnClose = root.findViewById(R.id.btnClose);
    }

    /**
     * DataBindingUtil builds the binding mapped to this layout id. With attachToRoot false, the
     * parent only supplies layout params.
     */
    public static ActivityPrescriptionPictureViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_prescription_picture_viewer, root, attachToRoot);
    }

    public static ActivityPrescriptionPictureViewerBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and false, so the root comes back unattached and without parent layout
        // params.
        return inflate(inflater, null, false);
    }

    /** The close and delete buttons raise the model's events. */
    public void setModel(@Nullable PrescriptionPictureViewerViewModel model) {
        mModel = model;
        // With a null model, the buttons' listeners are not touched.
        if (model == null) return;
        // No rebind is requested here; the listeners take effect as soon as they are set.
        btnClose.setOnClickListener(v -> model.getCloseEvent().setValue(true));
        // The delete tap only raises the model's dialog event and deletes nothing by itself.
        btnDelete.setOnClickListener(v -> model.getDeleteDialogEvent().setValue(true));
    }

    @Nullable
    public PrescriptionPictureViewerViewModel getModel() {
        return mModel;
    }

    public void setActivity(@Nullable PrescriptionPictureViewerActivity activity) {
        mActivity = activity;
    }

    @Nullable
    public PrescriptionPictureViewerActivity getActivity() {
        return mActivity;
    }
}
