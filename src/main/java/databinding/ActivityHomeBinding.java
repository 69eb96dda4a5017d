/*
 * Finds the home screen's tab container, error view with its retry button, progress view with its
 * message, and bottom tabs. Nothing is bound, because the class takes no variables.
 * executeBindings only clears the dirty flag, which invalidateAll sets and which is already set
 * when the binding is constructed. Showing, hiding and filling these views is done through the
 * public fields.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_home (root tagged "layout/activity_home_0"): the home screen's tab container, progress and error views and bottom tabs, found by id.
 */
public class ActivityHomeBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout homeContainer;

    @NonNull
    public final View errorView;

    @NonNull
    public final Button errorRetryButton;

    @NonNull
    public final View progressView;

    @NonNull
    public final TextView progressMessage;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    /**
     * hasPendingBindings reports this flag, so executePendingBindings reaches executeBindings only
     * after construction or an invalidateAll, and not again until the next invalidation.
     */
    private boolean dirty = true;

    public ActivityHomeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed fields, so onFieldChange is never reached.
        super(bindingComponent, root, 0);
        this.homeContainer = root.findViewById(R.id.home_container);
        this.errorView = root.findViewById(R.id.error_view);
        this.errorRetryButton = root.findViewById(R.id.error_retry_button);
        this.progressView = root.findViewById(R.id.progress_view);
        this.progressMessage = root.findViewById(R.id.progress_message);
        this.bottomNavigation = root.findViewById(R.id.bottom_navigation);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable is refused, whatever its id or value, since this binding keeps none.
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
