/*
 * Holds final references to the views of the GT-7510 screen, each found by id once when the
 * binding is created. These are the title and description texts, a state block with an icon and
 * several messages, a result area split into a several-readings variant and a single-reading
 * variant, and the action buttons. The class keeps no other state and runs no logic. What each
 * view shows, which variant is visible and what the buttons do all belong to the code that holds
 * the binding.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_gt7510 (root tagged "layout/activity_gt7510_0"): the GT-7510 screen's pairing state,
 * its received-readings summary and its buttons.
 */
public class Gt7510Binding extends ViewsBinding {
    @NonNull public final TextView titleText;
    @NonNull public final TextView descriptionText;
    @NonNull public final TextView stateText;
    @NonNull public final TextView stateTitle;
    @NonNull public final TextView stateMessage;
    @NonNull public final TextView stateDescription;
    @NonNull public final TextView resultCount;
    @NonNull public final TextView resultFirstMeasuredAt;
    @NonNull public final TextView multipleFirstMeasuredAt;
    @NonNull public final TextView multipleLastMeasuredAt;
    @NonNull public final TextView singleTitle;
    @NonNull public final TextView singleMeasuredAt;
    @NonNull public final TextView singleBloodSugar;
    @NonNull public final ImageView howToUseIcon;
    @NonNull public final ImageView stateIcon;
    @NonNull public final Button howToUseBtn;
    @NonNull public final Button pairingBtn;
    @NonNull public final Button unPairingBtn;
    @NonNull public final Button registrationBtn;
    @NonNull public final Button finishBtn;
    @NonNull public final Button cancelBtn;
    /**
     * Typed as plain View, so only generic View calls such as setVisibility work on these
     * containers without a cast.
     */
    @NonNull public final View stateLayout;
    @NonNull public final View resultArea;
    /**
     * The field name keeps the spelling of its id, R.id.resultMutiple.
     */
    @NonNull public final View resultMutiple;
    @NonNull public final View resultSingle;

    public Gt7510Binding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The superclass receives the component and root; everything after this call is id lookups
        // against that same root.
        super(bindingComponent, root);
        // findViewById is generic, so each assignment casts to the field's type and fails with
        // ClassCastException if the layout puts a different view class at that id.
        this.titleText = root.findViewById(R.id.titleText);
        this.descriptionText = root.findViewById(R.id.descriptionText);
        this.stateText = root.findViewById(R.id.stateText);
        this.stateTitle = root.findViewById(R.id.stateTitle);
        this.stateMessage = root.findViewById(R.id.stateMessage);
        this.stateDescription = root.findViewById(R.id.stateDescription);
        this.resultCount = root.findViewById(R.id.resultCount);
        this.resultFirstMeasuredAt = root.findViewById(R.id.resultFirstMeasuredAt);
        this.multipleFirstMeasuredAt = root.findViewById(R.id.multipleFirstMeasuredAt);
        this.multipleLastMeasuredAt = root.findViewById(R.id.multipleLastMeasuredAt);
        this.singleTitle = root.findViewById(R.id.singleTitle);
        this.singleMeasuredAt = root.findViewById(R.id.singleMeasuredAt);
        this.singleBloodSugar = root.findViewById(R.id.singleBloodSugar);
        this.howToUseIcon = root.findViewById(R.id.howToUseIcon);
        this.stateIcon = root.findViewById(R.id.stateIcon);
        this.howToUseBtn = root.findViewById(R.id.howToUseBtn);
        this.pairingBtn = root.findViewById(R.id.pairingBtn);
        this.unPairingBtn = root.findViewById(R.id.unPairingBtn);
        this.registrationBtn = root.findViewById(R.id.registrationBtn);
        this.finishBtn = root.findViewById(R.id.finishBtn);
        this.cancelBtn = root.findViewById(R.id.cancelBtn);
        this.stateLayout = root.findViewById(R.id.stateLayout);
        this.resultArea = root.findViewById(R.id.resultArea);
        this.resultMutiple = root.findViewById(R.id.resultMutiple);
        this.resultSingle = root.findViewById(R.id.resultSingle);
    }
}
