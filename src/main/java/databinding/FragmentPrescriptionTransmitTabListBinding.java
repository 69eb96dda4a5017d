/*
 * Binds the prescription send tab: a list and a new-send button, plus a
 * PrescriptionTransmitTabListViewModel. There is no scheduled binding pass: setViewModel wires the
 * button at once, so a tap fires the model's finish event with Unit right after the call.
 * Construction goes through ViewsBinding, and the one-argument inflate delegates to the
 * three-argument one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_transmit.PrescriptionTransmitTabListViewModel;
import jp.welvovan.karte.R;

/**
 * Binding of layout fragment_prescription_transmit_tab_list (root tagged "layout/fragment_prescription_transmit_tab_list_0").
 */
public class FragmentPrescriptionTransmitTabListBinding extends ViewsBinding {
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final Button newTransmitButton;
    /**
     * Kept only for getViewModel; the listener closes over the argument passed in, not over this
     * field.
     */
    @Nullable private PrescriptionTransmitTabListViewModel mViewModel;

    public FragmentPrescriptionTransmitTabListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        recyclerView = root.findViewById(R.id.recyclerView);
        newTransmitButton = root.findViewById(R.id.newTransmitButton);
    }

    public static FragmentPrescriptionTransmitTabListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_prescription_transmit_tab_list, root, attachToRoot);
    }

    public static FragmentPrescriptionTransmitTabListBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so no parent layout params are applied.
        return inflate(inflater, null, false);
    }

    /** The new-send button asks the tab for the add-image sheet. */
    public void setViewModel(@Nullable PrescriptionTransmitTabListViewModel viewModel) {
        // Stored even when null, in which case getViewModel then returns null.
        mViewModel = viewModel;
        // A null model leaves any earlier listener on the button. A second non-null model replaces
        // the listener, since a view holds only one click listener.
        if (viewModel != null) newTransmitButton.setOnClickListener(v -> viewModel.getFinishEvent().setValue(kotlin.Unit.INSTANCE));
    }

    @Nullable
    public PrescriptionTransmitTabListViewModel getViewModel() {
        return mViewModel;
    }
}
