/*
 * Binds the search result map screen: a ViewPager2 of institutions, a status text and a retry
 * layout, plus an optional SearchResultViewModel. A click on the retry layout asks the current
 * model to rebuild its institution list. The model can be set through setViewModel or through
 * setVariable with any id, and it is read at click time, not bind time. There are no expressions,
 * so a binding pass never does any work.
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
import androidx.viewpager2.widget.ViewPager2;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultViewModel;

/**
 * Binding of layout fragment_search_result_map (root tagged "layout/fragment_search_result_map_0"): the map's place, the
 * result line, the pages of the institutions and the "search here" button (tap: search around the map's centre).
 */
public class FragmentSearchResultMapBinding extends ViewDataBinding {
    @NonNull public final ViewPager2 mapPager;
    @NonNull public final TextView mapStatusText;
    @NonNull public final View mapRetryButtonLayout;
    @Nullable private SearchResultViewModel mViewModel;

    public FragmentSearchResultMapBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        mapPager = root.findViewById(R.id.map_pager);
        mapStatusText = root.findViewById(R.id.map_status_text);
        mapRetryButtonLayout = root.findViewById(R.id.map_retry_button_layout);
        // The lambda reads mViewModel when clicked, so it calls the most recently set model,
        // including one set after construction.
        mapRetryButtonLayout.setOnClickListener(v -> mViewModel.createInstitutionList());
        setRootTag(root);
    }

    @NonNull
    public static FragmentSearchResultMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        // Built directly with a null component instead of through DataBindingUtil.
        return new FragmentSearchResultMapBinding(null, inflater.inflate(R.layout.fragment_search_result_map, parent, attach));
    }

    /**
     * No rebind is requested, because nothing in the layout depends on the model.
     */
    public void setViewModel(@Nullable SearchResultViewModel viewModel) { mViewModel = viewModel; }
    @Nullable public SearchResultViewModel getViewModel() { return mViewModel; }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The variable id is ignored, so any SearchResultViewModel is accepted. A null variable
        // fails instanceof, so the method returns false and keeps the stored model.
        if (!(variable instanceof SearchResultViewModel)) return false;
        setViewModel((SearchResultViewModel) variable);
        return true;
    }

    @Override protected void executeBindings() {}
    @Override public void invalidateAll() { requestRebind(); }
    /**
     * Constant false; invalidateAll schedules an empty pass.
     */
    @Override public boolean hasPendingBindings() { return false; }
}
