/*
 * Holds the pharmacy list and the send-other button of the pharmacy-select dialog, along with a
 * PrescriptionTransmitViewModel reference. Its base is ViewsBinding rather than ViewDataBinding,
 * so it carries none of the rebind overrides of the other dialog bindings. The inflate methods go
 * through DataBindingUtil, while setViewModel and getViewModel store and return the reference.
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
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitViewModel;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_prescription_select_pharmacy (root tagged "layout/dialog_prescription_select_pharmacy_0").
 */
public class DialogPrescriptionSelectPharmacyBinding extends ViewsBinding {
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final Button sendOtherBtn;
    /**
     * Null until setViewModel is called, and null may be set again to drop the reference.
     */
    @Nullable private PrescriptionTransmitViewModel mViewModel;

    public DialogPrescriptionSelectPharmacyBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        recyclerView = root.findViewById(R.id.recyclerView);
        sendOtherBtn = root.findViewById(R.id.sendOtherBtn);
    }

    public static DialogPrescriptionSelectPharmacyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_prescription_select_pharmacy, root, attachToRoot);
    }

    public static DialogPrescriptionSelectPharmacyBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the three-argument form with no parent and no attachment, so the caller
        // decides where the view goes.
        return inflate(inflater, null, false);
    }

    public void setViewModel(@Nullable PrescriptionTransmitViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Nullable
    public PrescriptionTransmitViewModel getViewModel() {
        return mViewModel;
    }
}
