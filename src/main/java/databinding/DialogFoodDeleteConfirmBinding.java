/*
 * Exposes the title and the cancel and OK buttons of a delete question, looked up by id after
 * ViewsBinding's constructor takes the root. inflate defers to DataBindingUtil, which creates this
 * class from the layout. The title text and both click listeners are then set on the returned
 * fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_food_delete_confirm (root tagged "layout/dialog_food_delete_confirm_0"): the question whether to delete, with cancel and delete.
 */
public class DialogFoodDeleteConfirmBinding extends ViewsBinding {
    @NonNull public final TextView title;
    @NonNull public final Button cancelButton;
    @NonNull public final Button okButton;

    public DialogFoodDeleteConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.title = root.findViewById(R.id.title);
        this.cancelButton = root.findViewById(R.id.cancel_button);
        // The layout ids are snake case (ok_button, cancel_button), while the field names are
        // camel case.
        this.okButton = root.findViewById(R.id.ok_button);
    }

    @NonNull
    public static DialogFoodDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false the inflated view is returned unattached; parent only provides
        // layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_food_delete_confirm, parent, attachToParent);
    }
}
