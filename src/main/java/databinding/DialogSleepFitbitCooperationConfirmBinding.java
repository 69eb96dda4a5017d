/*
 * Exposes the setting and cancel buttons of the Fitbit-link prompt, looked up once in the
 * constructor from the inflated root. It is built through the static inflate and holds no
 * variables. A dirty flag, raised at creation and by invalidateAll and cleared by executeBindings,
 * is its only state.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_sleep_fitbit_cooperation_confirm (root tagged "layout/dialog_sleep_fitbit_cooperation_confirm_0"): the hint to link Fitbit, with its setting and cancel buttons.
 */
public class DialogSleepFitbitCooperationConfirmBinding extends ViewDataBinding {
    @NonNull public final Button settingButton;
    @NonNull public final Button cancelButton;
    private boolean dirty = true;

    public DialogSleepFitbitCooperationConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.settingButton = root.findViewById(R.id.setting_button);
        // Ids are looked up in this root only, so two dialogs shown at once each need their own
        // binding.
        this.cancelButton = root.findViewById(R.id.cancel_button);
        setRootTag(root);
    }

    @NonNull
    public static DialogSleepFitbitCooperationConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true inserts the view into root now; false returns it unattached, with
        // root's layout parameters if root is not null.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_sleep_fitbit_cooperation_confirm, root, attachToRoot);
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
        // The rebind writes nothing; the call only marks the binding clean.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns the flag, so the base class can skip executeBindings when nothing was
        // invalidated.
        return dirty;
    }
}
