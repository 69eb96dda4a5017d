/*
 * Binds the web-view screen's toolbar and web view. There are no variables and executeBindings
 * writes nothing, so the dirty flag is the only state this binding changes.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_web_view (root tagged "layout/activity_web_view_0"): the toolbar (its first child is the title) and the page.
 */
public class ActivityWebViewBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final WebView webView;
    /**
     * Starts true and is only ever changed by executeBindings, which clears it, and invalidateAll,
     * which sets it.
     */
    private boolean dirty = true;

    public ActivityWebViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        // The layout id is web_view; the field stays null if the inflated layout lacks it.
        this.webView = root.findViewById(R.id.web_view);
        setRootTag(root);
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_web_view, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist for this layout, so every id is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No views depend on data, so a pass only marks the binding clean.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        // Schedules a pass that has nothing to write; the only effect is that hasPendingBindings
        // turns true until it runs.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
