/*
 * Provides an abstract screen for pairing with and receiving from a Bluetooth device. Subclasses
 * implement the pair and forget actions and report progress through updateBleStatus. The observer
 * set in onCreate redraws the message, the pairing button colour, its enabled state and the
 * animation. Coroutines launched from the activity run on the main dispatcher under one Job, which
 * onDestroy cancels. A settings button opens the system Bluetooth settings.
 */
package jp.welvovan.karte.devices.common

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import databinding.ActivityBluetoothPairReceiveBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setVisible
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import util.Logger

abstract class BaseBluetoothPairReceiveActivity : BaseDeviceActivity(), CoroutineScope {

    lateinit var binding: ActivityBluetoothPairReceiveBinding

    lateinit var animParing: AnimationDrawable

    /**
     * Fixed at false, so the password field is never shown.
     */
    val needPassword: Boolean = false

    /**
     * Parent of every coroutine launched in this scope; cancelling it stops them all.
     */
    val job = Job()

    // Job plus main dispatcher
    override val coroutineContext: CoroutineContext = job.plus(Dispatchers.Main)

    enum class BleStatus {
        READY_TO_PAIR,
        PAIRING,
        READY_TO_RECEIVE,
        RECEIVING
    }

    /**
     * Starts at READY_TO_PAIR, so the observer's first delivery shows the pairing message and a
     * blue, enabled button.
     */
    val bleStatus = MutableLiveData<BleStatus>().apply { value = BleStatus.READY_TO_PAIR }

    abstract fun onPairButtonTapped()

    abstract fun onForgetBleDeviceButtonTapped()

    /**
     * Uses LiveData setValue, so it must be called on the main thread.
     */
    fun updateBleStatus(status: BleStatus) {
        bleStatus.value = status
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Base setting
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bluetooth_pair_receive)

        // Password
        Logger.debug("### needPassword:[$needPassword] ###")
        binding.etPassword.setVisible(needPassword)

        // Pairing
        animParing = binding.ivPairing.background as AnimationDrawable

        // Bound to the activity lifecycle: updates arrive only while it is started, and the
        // observer is removed on destroy.
        bleStatus.observe(this, Observer { status ->
            binding.tvMessage.text = when (status) {
                BleStatus.READY_TO_PAIR, BleStatus.PAIRING -> "計測機器とペアリング"
                else -> "計測を開始してください"
            }
            binding.btnPairing.setBackgroundResource(
                when (status) {
                    BleStatus.READY_TO_PAIR, BleStatus.PAIRING -> R.drawable.button_blue
                    else -> R.drawable.button_gray
                }
            )
            // Example: PAIRING runs the animation and disables the button. RECEIVING runs it but
            // keeps the grey button enabled. READY_TO_RECEIVE stops it and enables the grey
            // button.
            if (status == BleStatus.RECEIVING || status == BleStatus.PAIRING) {
                animParing.start()
                // ペアリング中ならdisable
                binding.btnPairing.isEnabled = bleStatus.value != BleStatus.PAIRING
            } else {
                animParing.stop()
                binding.btnPairing.isEnabled = true
            }
            // A disabled button is drawn at half opacity.
            binding.btnPairing.alpha = if (binding.btnPairing.isEnabled) 1F else 0.5F
        })

        // Pairing
        binding.btnPairing.setOnClickListener {
            onPairButtonTapped()
        }

        // Settings
        // 純正設定画面への導線を追加する。
        binding.btnSettings.setOnClickListener { startSettings() }

    }

    private fun startSettings() {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        startActivity(intent)
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that no coroutine keeps running after the screen is
        // gone.
        job.cancel()
        super.onDestroy()
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
