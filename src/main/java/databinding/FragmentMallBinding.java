/*
 * Binds the mall tab layout and exposes its SwipeRefreshLayout and WebView, found by id at
 * construction. No expressions are bound, so a dirty flag alone records whether a binding pass is
 * outstanding. The flag starts true, invalidateAll sets it and requests a pass, and
 * executeBindings clears it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout fragment_mall (root tagged "layout/fragment_mall_0"): the mall tab's pull-to-refresh and web view, found by id.
 */
public class FragmentMallBinding extends ViewDataBinding {
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final WebView webView;

    /**
     * True from construction until the first executeBindings, so hasPendingBindings reports a
     * pending pass before the first one runs.
     */
    private boolean dirty = true;

    public FragmentMallBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.swipeRefresh = root.findViewById(R.id.swipe_refresh);
        this.webView = root.findViewById(R.id.web_view);
        setRootTag(root);
    }

    @NonNull
    public static FragmentMallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_mall, root, attachToRoot);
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
        // Only clears the flag; the views are never changed here.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        // Set before requestRebind so that a hasPendingBindings query made before the pass runs
        // sees true.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
