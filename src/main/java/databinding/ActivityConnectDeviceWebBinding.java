/*
 * Holds the single web view of the device-link page, found by the webViewOfConnectDevice id, and
 * tags the root for DataBindingUtil. There are no variables, so setVariable refuses every one,
 * executeBindings is empty and hasPendingBindings always reports false.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_connect_device_web (root tagged "layout/activity_connect_device_web_0"): the link page of an outside service.
 */
public class ActivityConnectDeviceWebBinding extends ViewDataBinding {

    @NonNull public final WebView webViewOfConnectDevice;

    public ActivityConnectDeviceWebBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // This id is camel-case, unlike the snake-case ids used by most of the other layouts here.
        webViewOfConnectDevice = root.findViewById(R.id.webViewOfConnectDevice);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is accepted, so nothing can be bound into this layout.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
