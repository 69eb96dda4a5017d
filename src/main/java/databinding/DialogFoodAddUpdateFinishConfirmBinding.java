/*
 * Exposes the dismiss and confirm buttons, resolved by id once after ViewsBinding's constructor
 * receives the root. Callers attach their click listeners to these fields instead of searching the
 * view tree.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_food_add_update_finish_confirm (root tagged "layout/dialog_food_add_update_finish_confirm_0"): the question whether to leave without saving.
 */
public class DialogFoodAddUpdateFinishConfirmBinding extends ViewsBinding {
    @NonNull public final Button dismissButton;
    @NonNull public final Button confirmButton;

    public DialogFoodAddUpdateFinishConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // Field names are camel case while the layout ids are snake case, as in dismiss_button.
        this.dismissButton = root.findViewById(R.id.dismiss_button);
        this.confirmButton = root.findViewById(R.id.confirm_button);
    }
}
