/*
 * Holds a static helper that shows the envelope view with the ID-card drawable and hides the
 * mobile view, doing nothing unless both views are non-null, plus an end-listener slot.
 */
package jp.welvovan.karte.network.record;

import android.view.View;
import android.widget.ImageView;

import jp.welvovan.karte.R;

public final class NetworkClinic {
    public static void switchImageViews(ImageView envelopeImageView, ImageView mobileImageView) {
        if (envelopeImageView != null && mobileImageView != null) {
            envelopeImageView.setVisibility(View.VISIBLE);
            envelopeImageView.setImageResource(R.drawable.contact_id_card);
            mobileImageView.setVisibility(View.GONE);
        }
    }

    public NetworkClinicEndListener endListener = null;
    public interface NetworkClinicEndListener {
        void onFinished();
    }
}
