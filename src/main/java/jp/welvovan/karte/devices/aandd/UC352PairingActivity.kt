/*
 * Runs the parent pairing flow unchanged, with the model name "UC352".
 */
package jp.welvovan.karte.devices.aandd

/** Pairing screen of the A&D scale UC-352BLE: the A&D pairing screen for this model. */
class UC352PairingActivity : UA651PairingActivity() {
    override val model = "UC352"
}
