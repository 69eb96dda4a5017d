/*
 * Binds the Bluetooth pairing screen by id: the password field, pairing image, message, the
 * pairing, settings and forget-device buttons, and the connected-device text. The binding holds no
 * variables, so the bind methods do no work and the screen drives these views through the public
 * fields.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_bluetooth_pair_receive (root tagged "layout/activity_bluetooth_pair_receive_0"): the Bluetooth pair-and-receive screen.
 */
public class ActivityBluetoothPairReceiveBinding extends ViewDataBinding {
    public final EditText etPassword;
    public final ImageView ivPairing;
    public final TextView tvMessage;
    public final Button btnPairing;
    public final Button btnSettings;
    public final Button forgetDevice;
    public final TextView deviceConnectedText;

    public ActivityBluetoothPairReceiveBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 declares no observed fields, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        etPassword = root.findViewById(R.id.et_password);
        ivPairing = root.findViewById(R.id.iv_pairing);
        tvMessage = root.findViewById(R.id.tv_message);
        btnPairing = root.findViewById(R.id.btn_pairing);
        btnSettings = root.findViewById(R.id.btn_settings);
        forgetDevice = root.findViewById(R.id.forget_device);
        deviceConnectedText = root.findViewById(R.id.device_connected_text);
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
    }

    @Override
    public void invalidateAll() {
        // Requests a rebind that applies nothing, because executeBindings is empty.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because there is no dirty state to report.
        return false;
    }
}
