/*
 * Binds one day row of the blood-pressure list: a date text and four cells of the app's own
 * BloodPressureItemCell view, two for morning and two for evening, all found by id once at
 * construction. With no variables and an empty executeBindings, the binding never writes to them.
 * Filling each cell is up to the code that holds the row.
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
import jp.welvovan.karte.ui.others.BloodPressureItemCell;

/** Binding of layout list_item_blood_pressure (root tagged "layout/list_item_blood_pressure_0"). */
public class ListItemBloodPressureBinding extends ViewDataBinding {

    @NonNull public final TextView dateText;
    @NonNull public final BloodPressureItemCell morning1;
    @NonNull public final BloodPressureItemCell morning2;
    @NonNull public final BloodPressureItemCell evening1;
    @NonNull public final BloodPressureItemCell evening2;

    public ListItemBloodPressureBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        dateText = root.findViewById(R.id.date_text);
        // findViewById casts to the field's type, so the layout must use BloodPressureItemCell at
        // these ids or construction fails with ClassCastException.
        morning1 = root.findViewById(R.id.morning1);
        morning2 = root.findViewById(R.id.morning2);
        evening1 = root.findViewById(R.id.evening1);
        evening2 = root.findViewById(R.id.evening2);
        // Tags the root with this binding so DataBindingUtil can find it again from the view.
        setRootTag(root);
    }

    @NonNull
    public static ListItemBloodPressureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_blood_pressure, root, attachToRoot);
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
        // Never pending, so a rebind from invalidateAll skips the empty executeBindings.
        return false;
    }
}
