/*
 * Gives the receive-time-error dialog's message text and OK button to its caller, finding both
 * once from the root passed to the constructor. Bindings carry no data: the dirty flag, raised at
 * creation and by invalidateAll, is cleared by an otherwise empty executeBindings.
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
 * Binding of layout dialog_prescription_transmit_receive_time_error (root tagged "layout/dialog_prescription_transmit_receive_time_error_0").
 */
public class DialogPrescriptionTransmitReceiveTimeErrorBinding extends ViewDataBinding {

    @NonNull public final TextView messageText;
    @NonNull public final Button okButton;
    private boolean dirty = true;

    public DialogPrescriptionTransmitReceiveTimeErrorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 field count means ViewDataBinding registers no observers for this binding.
        super(bindingComponent, root, 0);
        // Any message is written onto this view directly, as no variable can carry it.
        messageText = root.findViewById(R.id.messageText);
        okButton = root.findViewById(R.id.okButton);
        setRootTag(root);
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
