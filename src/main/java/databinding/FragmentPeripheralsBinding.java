/*
 * Binds the peripherals tab layout to its one RecyclerView, found under the camel-case id
 * recyclerView. The layout declares no variables, so every ViewDataBinding hook is a no-op and no
 * binding is ever pending. inflate hands creation to DataBindingUtil, whose mapper constructs this
 * class for the layout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout fragment_peripherals (root tagged "layout/fragment_peripherals_0"). the peripherals tab's device list, found by id.
 */
public class FragmentPeripheralsBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;

    public FragmentPeripheralsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The id here is recyclerView, not recycler_view, so a layout that uses the other spelling
        // leaves the field null.
        this.recyclerView = root.findViewById(R.id.recyclerView);
        setRootTag(root);
    }

    @NonNull
    public static FragmentPeripheralsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_peripherals, root, attachToRoot);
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
        // Always false, even after invalidateAll, because nothing is tracked.
        return false;
    }
}
