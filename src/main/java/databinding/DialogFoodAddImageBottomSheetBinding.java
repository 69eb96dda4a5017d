/*
 * Holds the camera and gallery TextViews of a bottom sheet, found by id after ViewsBinding's
 * constructor has taken the root. The static inflate goes through DataBindingUtil, which chooses
 * the binding class from the layout, so the returned object is this type.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_food_add_image_bottom_sheet (root tagged "layout/dialog_food_add_image_bottom_sheet_0"): the choice of camera or gallery.
 */
public class DialogFoodAddImageBottomSheetBinding extends ViewsBinding {
    @NonNull public final TextView camera;
    @NonNull public final TextView gallery;

    public DialogFoodAddImageBottomSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.camera = root.findViewById(R.id.camera);
        this.gallery = root.findViewById(R.id.gallery);
    }

    @NonNull
    public static DialogFoodAddImageBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false the view comes back detached, and parent only supplies layout
        // parameters.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_food_add_image_bottom_sheet, parent, attachToParent);
    }
}
