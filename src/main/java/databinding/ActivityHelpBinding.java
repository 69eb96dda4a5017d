/*
 * Finds the help screen's image, image button, shadow, title and tool bar once, and binds nothing
 * to them. There are no variables and hasPendingBindings is always false, so setVariable refuses
 * every value and a scheduled rebind never reaches the empty executeBindings. Callers work with
 * the views directly through the public fields.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.appcompat.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_help (root tagged "layout/activity_help_0"): the help image, its button, title and tool bar.
 */
public class ActivityHelpBinding extends ViewDataBinding {
    @NonNull public final ImageView helpImage;
    @NonNull public final View helpImageButton;
    @NonNull public final View shadow;
    @NonNull public final TextView titleText;
    @NonNull public final Toolbar toolbar;

    public ActivityHelpBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed fields, so no change callbacks are ever registered and onFieldChange keeps
        // returning false.
        super(bindingComponent, root, 0);
        this.helpImage = root.findViewById(R.id.help_image);
        this.helpImageButton = root.findViewById(R.id.help_image_button);
        this.shadow = root.findViewById(R.id.shadow);
        this.titleText = root.findViewById(R.id.title_text);
        this.toolbar = root.findViewById(R.id.toolbar);
        // Stores this binding as the root's tag so it can be found again from the root view.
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
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
