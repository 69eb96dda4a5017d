/*
 * Binds the my page layout's single RecyclerView and uses one flag to track whether a binding pass
 * is due. The flag starts true, invalidateAll raises it again together with a rebind request, and
 * executeBindings clears it without binding anything else.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;

/**
 * Binding of layout fragment_mypage (root tagged "layout/fragment_mypage_0"): the my page list.
 */
public class FragmentMypageBinding extends ViewDataBinding {
    @NonNull public final RecyclerView recyclerView;
    /**
     * Read by hasPendingBindings; it stays true until the first pass runs.
     */
    private boolean dirty = true;

    public FragmentMypageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The id must exist in fragment_mypage, or the field holds null.
        this.recyclerView = root.findViewById(R.id.recycler_view);
        setRootTag(root);
    }

    @NonNull
    public static FragmentMypageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_mypage, root, attachToRoot);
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
        // The pass has no expressions, so clearing the flag is its only effect.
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
