/*
 * Finds a toolbar, three tab buttons and a container frame in its root and binds no variables, so
 * the screen using it sets up tabs and content itself. It still keeps a dirty flag: true from
 * construction, cleared by each executeBindings pass and set again by invalidateAll.
 * hasPendingBindings reports that flag.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_medicine_top (root tagged "layout/activity_medicine_top_0").
 */
public class ActivityMedicineTopBinding2 extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final Button tabTaking;
    @NonNull public final Button tabPrescription;
    @NonNull public final Button tabTransmit;
    @NonNull public final FrameLayout container;
    /**
     * Starts true so hasPendingBindings reports work until the first pass, even though that pass
     * applies nothing.
     */
    private boolean dirty = true;

    public ActivityMedicineTopBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 local fields: nothing is observed, which matches onFieldChange returning false.
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        tabTaking = root.findViewById(R.id.tabTaking);
        tabPrescription = root.findViewById(R.id.tabPrescription);
        tabTransmit = root.findViewById(R.id.tabTransmit);
        container = root.findViewById(R.id.container);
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
