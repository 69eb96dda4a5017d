/*
 * Click listeners that only forward to the pairing activity, reading its model when clicked rather
 * than when constructed.
 */
package common

import android.view.View
import jp.welvovan.karte.devices.aandd.UA651DataReciveActivity
import jp.welvovan.karte.devices.aandd.UA651PairingActivity
import jp.welvovan.karte.devices.aandd.UC352DataReciveActivity

/** The A&D pairing screen's back button. */
class MedicineFinishExplainPrimaryClickListener(private val activity: UA651PairingActivity, private val flag: Int) : View.OnClickListener {
    override fun onClick(v: View) = activity.returnToPeripheralList()
}

/** Pairs the screen's model and opens its receive screen. */
class PairingButtonClickListener(private val activity: UA651PairingActivity) : View.OnClickListener {
    /**
     * Picks the receive screen by exact match: model "UC352" opens UC352DataReciveActivity, and
     * every other value, null included, opens UA651DataReciveActivity. pair() gets both the model
     * and that class.
     */
    override fun onClick(v: View) = activity.pair(
        activity.model,
        if (activity.model == "UC352") UC352DataReciveActivity::class.java else UA651DataReciveActivity::class.java
    )
}

/** Opens the model's instructions. */
class QrDuplicateConfirmClickListener(private val activity: UA651PairingActivity, private val flag: Int) : View.OnClickListener {
    override fun onClick(v: View) = activity.goTutorial(activity.model)
}
