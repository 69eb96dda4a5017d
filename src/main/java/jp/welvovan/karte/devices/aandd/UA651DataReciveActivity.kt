/*
 * Runs a screen that receives measurements from a Bluetooth device, building on
 * BaseReceiveActivity and its receive and disconnect calls. onCreate resets the collected lists
 * and indices, reads the isAfterPairing extra and starts the animation views. It also wires three
 * buttons: clear pairing after a confirmation dialog, go back, and start receiving. It then
 * registers a ReceiveCallback bound to this activity. terminateMeasure later logs an analytics
 * entry and hands the collected measurements to HomeActivity as the "aanddBPs" extra.
 * returnToPeripherals disconnects and goes home with a flag that opens the peripherals view
 * directly.
 */
package jp.welvovan.karte.devices.aandd

import analytics.AnalyticsTracker
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import aa.BaseReceiveActivity
import receive.ClearPairingListener
import receive.ReceiveCallback

open class UA651DataReciveActivity : BaseReceiveActivity() {
    lateinit var statusText: TextView
    lateinit var animationImage: ImageView
    lateinit var returnButton: ImageButton
    lateinit var startButton: ImageButton
    lateinit var clearPairingButton: ImageButton
    /**
     * Stays false unless the launching intent carries extras; getBoolean also gives false when the
     * key is absent.
     */
    var isAfterPairing: Boolean? = false

    val measurements: ArrayList<HashMap<*, *>> = ArrayList()
    /**
     * Only the last element of this list is read, by terminateMeasure.
     */
    val pendingMeasurements: ArrayList<HashMap<*, *>> = ArrayList()
    var count = 0

    var pageIndex = 0
    var itemIndex = 0
    lateinit var animation: AnimationDrawable
    var pendingAddress: String? = null

    var isMeasuring = false
    var hasPendingItem = false

    var receivedData: HashMap<String, String>? = null

    var valueW: Float = 0f
    var valueX: Float = 0f
    var valueY: Float = 0f

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_receive)

        measurements.clear()
        pageIndex = 0
        itemIndex = 0
        pendingAddress = null

        animationImage = findViewById(R.id.benIv)
        animationImage.setBackgroundResource(R.drawable.anim_btnetooth_anim)
        // The cast succeeds only while the background resource is an animation-list drawable; any
        // other drawable throws ClassCastException here.
        animation = animationImage.background as AnimationDrawable

        statusText = findViewById(R.id.titleTv)

        if (intent != null && intent.extras != null)
            isAfterPairing = intent.extras!!.getBoolean("isAfterPairing")

        clearPairingButton = findViewById(R.id.pairingBtn)
        clearPairingButton.setOnClickListener {
            val dlg = AlertDialog.Builder(this)
            dlg.setMessage("ペアリングを解除します。よろしいですか？")
            // The positive button runs ClearPairingListener with this activity; the negative
            // button has no listener and only dismisses the dialog.
            dlg.setPositiveButton("はい", ClearPairingListener(this))
            dlg.setNegativeButton("いいえ", null)
            dlg.show()
        }

        returnButton = findViewById(R.id.returnBtn)
        returnButton.setOnClickListener {
            returnToPeripherals()
        }

        startButton = findViewById(R.id.startBtn)
        startButton.setOnClickListener {
            recvBluetoothData("UA651")
        }

        // Receiving is set up through the base class with a callback that keeps a reference to
        // this activity.
        startSetupReceiver(ReceiveCallback(this))
    }

    /**
     * センサーペリフェラルの選択画面に戻る
     */
    fun returnToPeripherals() {
        // The device is disconnected before the screen is left.
        disconnectDevice(device)
        val intent = Intent(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // ペリフェラルリストからペリフェラル選択画面に直接遷移させるためのフラグ
        intent.removeExtra("aanddBPs")
        intent.putExtra("goStraightToPeripheralsFragment", true)
        startActivity(intent)
        finish()
    }

    /**
     * Finishes the session: records an analytics event, packs the results into the home intent and
     * closes this screen.
     */
    fun terminateMeasure() {
        // The log entry holds a fixed label, today's date as yyyy-MM-dd and fixed version fields;
        // the map is sent as its toString text.
        val logMap: MutableMap<String, String> = HashMap()
        logMap["label"] = "UA651TerminateMeasure"
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        logMap["date"] = simpleDateFormat.format(Date())
        logMap["versionName"] = "2.11.1"
        logMap["versionCode"] = 120.toString()
        AnalyticsTracker.getInstance().log(logMap.toString())
        val intent = Intent(this, HomeActivity::class.java)
        // This is the same list object as measurements, not a copy, so the add below also grows
        // measurements.
        val tmpMeasurements = measurements
        val measureNum = tmpMeasurements.size
        val pendingMeasureNum = pendingMeasurements.size
        // Example: with no measurements and two pending, the list becomes [pending[1]]. With three
        // measurements and hasPendingItem true, it gets four. With both lists empty, HomeActivity
        // starts without the extra.
        if (measureNum > 0 || pendingMeasureNum > 0) {
            if (tmpMeasurements.size == 0) {
                tmpMeasurements.add(pendingMeasurements[pendingMeasureNum - 1])
            } else if (hasPendingItem) {
                tmpMeasurements.add(pendingMeasurements[pendingMeasureNum - 1])
            }
            // The ArrayList of maps is passed as a Serializable extra.
            intent.putExtra("aanddBPs", tmpMeasurements)
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow behaves like the back key.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
