/*
 * Finds the login top screen's background image and the buttons that move to login and to
 * registration, and binds nothing to them. A rebind requested through invalidateAll sets the dirty
 * flag, and the next pass only clears it.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_login_top (root tagged "layout/activity_login_top_0"): the views its screen uses, found by id.
 */
public class ActivityLoginTopBinding2 extends ViewDataBinding {
    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final View moveToLoginButton;

    @NonNull
    public final View moveToRegisterButton;


    private boolean dirty = true;

    public ActivityLoginTopBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.backgroundImage = root.findViewById(R.id.background_image);
        this.moveToLoginButton = root.findViewById(R.id.move_to_login_button);
        this.moveToRegisterButton = root.findViewById(R.id.move_to_register_button);

        // Tags the root with this binding so it can be fetched from the root view later.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are kept, so every id and value is refused.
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
