/*
 * Exposes a QR read error dialog's status text and its button, and offers two static ways to
 * inflate the layout. Nothing is bound from data; callers write the status text and handle the
 * button. Both inflate methods go through DataBindingUtil, which builds this binding, looks up
 * both views by id and tags the root.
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
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_prescription_qr_read_error (root tagged "layout/dialog_prescription_qr_read_error_0").
 */
public class DialogPrescriptionQrReadErrorBinding extends ViewDataBinding {

    /**
     * Callers write the status message here; the binding never sets it.
     */
    @NonNull public final TextView textStatus;
    @NonNull public final Button buttonUpdateFieldFinish;
    /**
     * Only records whether a pass is pending; nothing is written when it runs.
     */
    private boolean dirty = true;

    public DialogPrescriptionQrReadErrorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        textStatus = root.findViewById(R.id.textStatus);
        buttonUpdateFieldFinish = root.findViewById(R.id.buttonUpdateFieldFinish);
        setRootTag(root);
    }

    @NonNull
    public static DialogPrescriptionQrReadErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Following LayoutInflater rules, root supplies layout params, and attachToRoot true also
        // adds the inflated view to root.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_prescription_qr_read_error, root, attachToRoot);
    }

    @NonNull
    public static DialogPrescriptionQrReadErrorBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root view is returned free, for
        // example as a dialog's content view.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_prescription_qr_read_error, null, false);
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
        // Nothing is bound, so the pass only clears the flag and leaves the status text as callers
        // set it.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // The flag is set first so hasPendingBindings reports true when the scheduled pass checks
        // it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
