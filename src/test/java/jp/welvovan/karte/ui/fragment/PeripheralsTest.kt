/*
 * Opens the home screen directly on the peripherals list under Robolectric, checks the row count
 * and two rows' texts, then clicks the last row and checks which screen the recorded intent
 * targets.
 */
package jp.welvovan.karte.ui.fragment

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.devices.omron_connect.OmronConnectActivity
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Home's peripherals tab lists the devices; a row opens its screen. */
@RunWith(RobolectricTestRunner::class)
class PeripheralsTest {
    @get:Rule
    val appTestRule = AppTestRule()

    @Test
    fun theTabListsTheDevicesAndARowOpensItsScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("goStraightToPeripheralsFragment", true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // findViewHolderForAdapterPosition gives null for rows not laid out, so the list is laid
        // out first; 5000 pixels must reach row 15, or row(15) fails on its !!.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        assertEquals(16, list.adapter!!.itemCount)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("UA-651BLE", row(0).findViewById<TextView>(R.id.model).text)
        // OMRON connect is not installed: its row keeps the plain title
        assertEquals("オムロンコネクト", row(15).findViewById<TextView>(R.id.title).text)

        row(15).performClick()
        // Robolectric records the intent instead of launching it.
        assertEquals(OmronConnectActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
