/*
 * Drives Robolectric's paused main looper from tests. waitFor polls a condition, running the
 * main-thread tasks that are due and giving other threads time between checks; the other helpers
 * are built on it. deviceTab opens Home on its device tab and hands back a function that taps a
 * row by position.
 */
package jp.welvovan.karte

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: wait for the app's background work (the stub server answers on other threads). */
object Screens {
    /** Runs the main looper until [done] holds, for at most [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // idle runs every task due at the looper's current time without moving its clock. The
            // 20 ms sleep lets server threads post their answers.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // One last run and check happens after the deadline, so work posted during the final sleep
        // still counts. With the default 10000 ms that is about 500 rounds at most, and a timeout
        // gives false, which callers pass to assertTrue.
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** As [waitFor], with the looper's clock moving on, so that frames (bindings, layouts) come too. */
    fun waitForFrames(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean =
        waitFor(timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); done() }

    /** The next activity [activity] started, waiting for it. */
    fun nextStarted(activity: Activity, timeoutMs: Long = 10_000): Intent? {
        var intent: Intent? = null
        // nextStartedActivity takes the intent off the shadow's queue, so each intent is returned
        // only once.
        waitFor(timeoutMs) { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent
    }

    /** Home opened on its device tab; the function taps the row at a position (PeripheralsFragment's order) and gives what it opens. */
    fun deviceTab(): (Int) -> Intent {
        val app = RuntimeEnvironment.getApplication()
        val start = Intent(app, HomeActivity::class.java).putExtra(HomeActivity.GO_STRAIGHT_TO_PERIPHERALS, true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, start).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // measure(0, 0) asks for an unspecified size. The 1080 by 5000 px layout gives rows their
        // views so that findViewHolderForAdapterPosition finds them. A row beyond that height has
        // no holder and fails on !!.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        return { position -> list.findViewHolderForAdapterPosition(position)!!.itemView.performClick(); shadowOf(home).nextStartedActivity }
    }
}
