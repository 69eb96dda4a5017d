/*
 * A plain view holder, not a ViewDataBinding: inflate is the only way to build it, and it inflates
 * the layout without a parent, then looks up the negative-button area, the divider and the
 * positive button once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import jp.welvovan.karte.R;

/** View binding of layout dialog_search_condition_confirm: the message, the buttons and the divider between them. */
public class DialogSearchConditionConfirmBinding {
    /**
     * Declared as View, so only View methods are available on these without a cast.
     */
    @NonNull public final View root, negativeButtonLayout, buttonDivider;
    @NonNull public final Button positiveButton;

    private DialogSearchConditionConfirmBinding(@NonNull View root) {
        this.root = root;
        negativeButtonLayout = root.findViewById(R.id.negative_button_layout);
        buttonDivider = root.findViewById(R.id.button_divider);
        positiveButton = root.findViewById(R.id.positive_button);
    }

    @NonNull public View getRoot() { return root; }

    @NonNull
    public static DialogSearchConditionConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with false means the root has no parent layout parameters and must be
        // added by the caller, for example as dialog content.
        return new DialogSearchConditionConfirmBinding(inflater.inflate(R.layout.dialog_search_condition_confirm, null, false));
    }
}
