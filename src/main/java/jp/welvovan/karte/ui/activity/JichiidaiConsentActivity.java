/*
 * Shows a consent prompt whose text comes from the "message" extra, with accept and decline
 * buttons whose listeners receive this activity so they can act on the choice.
 */
package jp.welvovan.karte.ui.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.base.BaseActivity;

public class JichiidaiConsentActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jichidai_consent);

        ImageButton accept_button = findViewById(R.id.jichidai_consent_accept_button);
        accept_button.setOnClickListener(new ConsentAcceptListener(this));
        ImageButton decline_button = findViewById(R.id.jichidai_consent_decline_button);
        decline_button.setOnClickListener(new ConsentDeclineListener(this));

        TextView consent_message = findViewById(R.id.jichidai_message_text);
        // A missing "message" extra gives null, which TextView shows as empty text.
        String message = getIntent().getStringExtra("message");
        consent_message.setText(message);
    }
}
