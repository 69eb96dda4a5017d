/*
 * Looks up the transmit log's list and four text views once from the inflated root, then fills the
 * text views in a single pass when a view model is set. The transmit date comes from the view
 * model itself, while the pharmacy, pickup date and message come from its prescription detail.
 * Nothing is observed afterwards, so changed data reaches the screen only when setViewModel is
 * called again. Both inflate overloads return whatever binding DataBindingUtil maps to this
 * layout, typed as this class.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.models.medicine.PrescriptionRecordModel;
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.log.PrescriptionTransmitLogViewModel;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_prescription_transmit_log (root tagged "layout/activity_prescription_transmit_log_0").
 */
public class ActivityPrescriptionTransmitLogBinding extends ViewsBinding {
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final TextView transmitDateText;
    @NonNull public final TextView pharmacyText;
    @NonNull public final TextView pickupDateText;
    @NonNull public final TextView messageText;
    @Nullable private PrescriptionTransmitLogViewModel mViewModel;

    /**
     * Each view is found once here and kept in a final field, so later calls never search the
     * hierarchy again.
     */
    public ActivityPrescriptionTransmitLogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        recyclerView = root.findViewById(R.id.recyclerView);
        transmitDateText = root.findViewById(R.id.transmitDateText);
        pharmacyText = root.findViewById(R.id.pharmacyText);
        pickupDateText = root.findViewById(R.id.pickupDateText);
        messageText = root.findViewById(R.id.messageText);
    }

    public static ActivityPrescriptionTransmitLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_prescription_transmit_log, root, attachToRoot);
    }

    public static ActivityPrescriptionTransmitLogBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and does not attach, so the caller must add the returned root to a
        // hierarchy itself.
        return inflate(inflater, null, false);
    }

    /** Shows the prescription sent: its date, pharmacy, receive time and message. */
    public void setViewModel(@Nullable PrescriptionTransmitLogViewModel viewModel) {
        mViewModel = viewModel;
        // A null model still replaces the stored one, but the texts keep what they last showed, so
        // clearing the model never blanks the screen.
        if (viewModel == null) return;
        // The detail is read once and supplies three of the four texts, so all three reflect the
        // same record.
        PrescriptionRecordModel detail = viewModel.getPrescriptionDetail();
        transmitDateText.setText(viewModel.getTransmitDate());
        pharmacyText.setText(detail.getPartnerName());
        pickupDateText.setText(detail.getPickupDate());
        messageText.setText(detail.getMessage());
    }

    @Nullable
    public PrescriptionTransmitLogViewModel getViewModel() {
        return mViewModel;
    }
}
