/*
 * Runs the parent's receive flow under the model name "UC352" and ends by handing the readings to
 * Home.
 */
package jp.welvovan.karte.devices.aandd

import android.content.Intent
import jp.welvovan.karte.presentation.ui.home.HomeActivity

/** Receive screen of the A&D scale UC-352BLE: the A&D receive screen for this model; weights go to Home as aanddWSs. */
class UC352DataReciveActivity : UA651DataReciveActivity() {
    override val model = "UC352"

    /**
     * Any model name passed in is ignored; this model's name is always used.
     */
    override fun recvBluetoothData(model: String) = super.recvBluetoothData(this.model)

    fun sendWeights() {
        val intent = Intent(this, HomeActivity::class.java)
        if (measurements.isNotEmpty()) intent.putExtra("aanddWSs", measurements)
        // Home starts in a new task, and every screen behind it is cleared.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
