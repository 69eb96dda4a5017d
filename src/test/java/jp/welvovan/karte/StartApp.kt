/*
 * Walks the app from its launcher screen with no one at the controls. Each activity is built in
 * Robolectric and given up to 5 seconds to start the next one, and the last screen reached is
 * reported. That screen's visible texts are collected depth first from its decor view, and a
 * picture is drawn only under native graphics. StubServer is stopped in finally, so a failed run
 * does not leave port 443 taken.
 */
package jp.welvovan.karte

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/**
 * The README's start command: with the stub server up, launches the app's launcher intent in Robolectric, lets
 * each screen run until it hands on to the next, and prints the screen reached with its visible texts (and a
 * PNG of it, target/start-screen.png, when Robolectric's native graphics are on). Left out of the test run
 * (surefire excludes it); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = StubServer.start(443)
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var screen: Activity
            while (true) {
                println("screen: ${intent.component!!.className}")
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                screen = Robolectric.buildActivity(type, intent).setup().get()
                // The loop ends when a screen starts nothing within 5 seconds; that screen is the
                // one reported.
                intent = Screens.nextStarted(screen, 5_000) ?: break
            }
            val root = screen.window.decorView
            println("reached: ${screen.javaClass.name}")
            texts(root).forEach { println("  text: $it") }
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                // Width and height are raised to at least 1 because createBitmap throws on a zero
                // size, which a screen that was never laid out has.
                val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("picture: target/start-screen.png")
            }
        } finally {
            server.stop()
        }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, so its children are not visited.
        view.visibility != View.VISIBLE -> emptyList()
        // Buttons and other TextView subclasses count as well; blank texts are dropped.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
