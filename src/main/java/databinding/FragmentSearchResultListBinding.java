/*
 * Binds the search result list: a result text and a RecyclerView that gets a vertical
 * LinearLayoutManager at construction. Its inflate builds the binding directly from LayoutInflater
 * instead of going through DataBindingUtil. No variables are bound, so the ViewDataBinding
 * overrides do nothing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.welvovan.karte.R;

/** Binding of layout fragment_search_result_list (root tagged "layout/fragment_search_result_list_0"): the result line and the list. */
public class FragmentSearchResultListBinding extends ViewDataBinding {
    @NonNull public final TextView resultText;
    @NonNull public final RecyclerView listListView;

    public FragmentSearchResultListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        resultText = root.findViewById(R.id.result_text);
        listListView = root.findViewById(R.id.list_list_view);
        // LinearLayoutManager(context) is vertical and not reversed. Setting it here lets an
        // adapter be attached without the caller supplying a manager, and it replaces any manager
        // declared in the layout.
        listListView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        setRootTag(root);
    }

    @NonNull
    public static FragmentSearchResultListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        // Constructs the binding itself with a null component, using whatever view
        // LayoutInflater.inflate returns for these arguments as the root.
        return new FragmentSearchResultListBinding(null, inflater.inflate(R.layout.fragment_search_result_list, parent, attach));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
    @Override protected void executeBindings() {}
    @Override public void invalidateAll() { requestRebind(); }
    /**
     * Nothing is tracked, so no pass is ever pending.
     */
    @Override public boolean hasPendingBindings() { return false; }
}
