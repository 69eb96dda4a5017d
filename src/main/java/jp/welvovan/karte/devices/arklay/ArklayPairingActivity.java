/*
 * Shows the pairing screen: a PIN typed into passwordField is packed between a leading command
 * byte and a trailing '|' and then encrypted. onCreate wires a key listener and three buttons to
 * listener classes that each receive this activity and one shared InputMethodManager.
 */
package jp.welvovan.karte.devices.arklay;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import arklaysupport.BaseActivity;
import arklaysupport.CryptoHelper;
import arklaysupport.PairingCancelListener;
import arklaysupport.PairingConfirmListener;
import arklaysupport.PairingKeyListener;
import arklaysupport.PairingSendListener;

import jp.welvovan.karte.db.DatabaseHelper;

import di.AppComponentProvider;

import javax.inject.Inject;

import jp.welvovan.karte.R;
import jp.welvovan.karte.infra.repository.firebase.analytics.FirebaseAnalyticsRepository;

/**
 * Arklay ペアリングActivity.
 */
public class ArklayPairingActivity extends BaseActivity {
    public static final int PAIRING_CODE = 0;
    /** ハンドラ. */
    public final Handler handler = new Handler();

    public boolean running = false;

    /** Analytics Repository. */
    @Inject
    public FirebaseAnalyticsRepository analyticsRepository;

    /** DBアクセスオブジェクト. */
    public DatabaseHelper vitalRepository;

    /** 背景画像. */
    public ImageView bgImage;
    /** アニメーション. */
    public AnimationDrawable animation;
    /** パスワード入力テキストフィールド. */
    public EditText passwordField;


    /**
     * 暗号化.
     * @param isPairing ペアリング可否
     * @return 暗号化データ
     */
    public final byte[] buildPairingPacket(final boolean isPairing) {
        // ペアリングパケット生成
        CryptoHelper mCryptoHelper = new CryptoHelper();

        String pin = null;
        if (passwordField.getText() != null) {
            pin = passwordField.getText().toString();
        }

        // 送信パケット長
        byte[] cmdLen = new byte[pin.length() + 2];

        // コマンドパケット生成
        if (isPairing) {
            cmdLen[0] = (byte) 0xB0;
        } else {
            cmdLen[0] = (byte) 0xB2;
        }
        byte[] pwd = pin.getBytes();
        // A PIN of "1234" yields six bytes: the command byte chosen by isPairing, then '1', '2',
        // '3', '4', then '|'.
        System.arraycopy(pwd, 0, cmdLen, 1, pin.length());

        cmdLen[cmdLen.length - 1] = (byte) 0x7C; // '|' == 0x7C

        // 暗号化
        return mCryptoHelper.encrypt(cmdLen);
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_arklay_pairing);

        this.analyticsRepository = AppComponentProvider.from(getApplicationContext()).component.analyticsRepositoryProvider.get();
        this.vitalRepository = DatabaseHelper.getInstance(this);

        // 背景アニメーション
        bgImage = findViewById(R.id.pairing_bg);
        bgImage.setBackgroundResource(R.drawable.pairing_bg);
        // The animation is only stored here, not started; the background must be an animation-list
        // drawable or the cast throws.
        animation = (AnimationDrawable) bgImage.getBackground();

        // pin code

        passwordField = findViewById(R.id.pairingActivity_password);
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The same InputMethodManager, fetched once above, goes to every listener.
        passwordField.setOnKeyListener(new PairingKeyListener(this, inputMethodManager));

        // 確認
        ImageButton btnSend = findViewById(R.id.piaringActivity_btn_start_button);
        btnSend.setOnClickListener(new PairingConfirmListener(this, inputMethodManager));

        // 終了
        ImageButton btnFinish = findViewById(R.id.piaringActivity_btn_emergency_stop);
        btnFinish.setOnClickListener(new PairingCancelListener(this, inputMethodManager));

        // ペアリング
        ImageButton sleepFitbitCooperation = findViewById(R.id.sleepFitbitCooperation);
        sleepFitbitCooperation.setOnClickListener(new PairingSendListener(this, inputMethodManager));

    }

    /**
	 * 戻るボタン.
	 *
	 * @param item アクションメニュー
	 *
	 * @return 結果
	 */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// The up arrow triggers back navigation, and super's result is still returned.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
