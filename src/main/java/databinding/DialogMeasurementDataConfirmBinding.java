/*
 * Builds the device-readings confirmation view without DataBindingUtil: inflate inflates the
 * layout itself and wraps the result, passing no binding component. The constructor resolves the
 * buttons, content frame and message. It also wraps the measurement ViewStub in a ViewStubProxy so
 * the stub's layout can be inflated later. No data is bound: executeBindings and invalidateAll do
 * nothing, and hasPendingBindings is always false.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_measurement_data_confirm (not in the app's mapper, so it inflates
 * itself): the device readings' confirmation with its message, content stub and buttons.
 */
public class DialogMeasurementDataConfirmBinding extends ViewDataBinding {
    @NonNull
    public final View buttonClose;
    @NonNull
    public final View buttonOk;
    @NonNull
    public final View layoutContent;
    @NonNull
    public final ViewStubProxy stubMeasurement;
    @NonNull
    public final TextView textMessage;

    public DialogMeasurementDataConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.buttonClose = root.findViewById(R.id.button_close);
        this.buttonOk = root.findViewById(R.id.button_ok);
        this.layoutContent = root.findViewById(R.id.layout_content);
        // The cast fails with a ClassCastException unless stub_measurement is a ViewStub; the
        // proxy takes over the stub's inflate listener.
        this.stubMeasurement = new ViewStubProxy((ViewStub) root.findViewById(R.id.stub_measurement));
        // This must happen before the stub is inflated, so the proxy can use this binding's
        // component when it binds the inflated view.
        this.stubMeasurement.setContainingBinding(this);
        this.textMessage = root.findViewById(R.id.text_message);
        setRootTag(root);
    }

    @NonNull
    public static DialogMeasurementDataConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes are not applied, and the view is
        // returned unattached.
        return new DialogMeasurementDataConfirmBinding(null,
                inflater.inflate(R.layout.dialog_measurement_data_confirm, null, false));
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
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
