/*
 * Shows a message string in a dialog and exposes its OK button. setMessage stores the text, flags
 * the binding dirty and requests a rebind. The library then runs executeBindings, which writes the
 * text into messageText and clears the flag.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_medicine_lengt_over (root tagged "layout/dialog_medicine_lengt_over_0").
 */
public class DialogMedicineLengtOverBinding extends ViewDataBinding {

    @NonNull public final TextView messageText;
    @NonNull public final Button okButton;
    /**
     * The text to show; it reaches the view only when executeBindings runs, not when it is set.
     */
    @Nullable private String mMessage;
    private boolean dirty = true;

    public DialogMedicineLengtOverBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        messageText = root.findViewById(R.id.messageText);
        okButton = root.findViewById(R.id.okButton);
        setRootTag(root);
    }

    @Nullable
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(@Nullable String message) {
        mMessage = message;
        // Rebinds later rather than writing at once, so callers needing the text on screen
        // immediately should run executePendingBindings.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A null message leaves the text view empty.
        messageText.setText(mMessage);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
