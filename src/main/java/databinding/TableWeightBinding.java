/*
 * Gives typed access to the five value cells of the weight table, found by id once in the
 * constructor. Callers write the cells directly; nothing is bound from a variable, and the bind
 * pass is empty.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/** Binding of layout table_weight (root tagged "layout/table_weight_0"). */
public class TableWeightBinding extends ViewDataBinding {

    @NonNull public final TextView avgValue;
    @NonNull public final TextView maxValue;
    @NonNull public final TextView minValue;
    @NonNull public final TextView sdValue;
    @NonNull public final TextView countValue;

    /**
     * Each of the five ids must exist in the layout, because a missing one leaves its final field
     * null.
     */
    public TableWeightBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        avgValue = root.findViewById(R.id.avg_value);
        maxValue = root.findViewById(R.id.max_value);
        minValue = root.findViewById(R.id.min_value);
        sdValue = root.findViewById(R.id.sd_value);
        countValue = root.findViewById(R.id.count_value);
        setRootTag(root);
    }

    @NonNull
    public static TableWeightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates through DataBindingUtil, which builds the binding for table_weight and returns
        // it typed as this class.
        return DataBindingUtil.inflate(inflater, R.layout.table_weight, root, attachToRoot);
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
        // False keeps executePendingBindings from ever calling the empty executeBindings.
        return false;
    }
}
