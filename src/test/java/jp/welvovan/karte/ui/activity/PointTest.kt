/*
 * Saves a meal straight to the stub server through its API, then opens PointHistoryActivity and
 * PointTaskActivity. It waits until each screen shows the text the meal should produce: the
 * history line with today's date and +1pt, and the meal task. Since the test stores only the
 * account locally, both screens must take this data from the server.
 */
package jp.welvovan.karte.ui.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import stubserver.StubServer

/** The points a saved meal earned, in the history, and the tasks. */
@RunWith(RobolectricTestRunner::class)
class PointTest {
    @get:org.junit.Rule
    val appTestRule = AppTestRule()

    private val server = StubServer.start(443)
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() = server.stop()

    /**
     * Walks the view tree depth first and is true if any shown TextView's text equals the string
     * exactly, so partial matches and hidden views do not count.
     */
    private fun shows(root: View, text: String): Boolean = when {
        root is TextView -> root.isShown && root.text.toString() == text
        root is ViewGroup -> (0 until root.childCount).any { shows(root.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun afterAMealIsSavedTheHistoryListsItsPointsAndTheTasksShowIt() {
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        val token = server.login("hanako@example.com")
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, token, 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        // Today's date ties the meal to the day the history labels it with.
        val today = LocalDate.now().toString()
        val meal = """{"record_date":"$today","record_data":{"food_images":[{"food_image_class":"7","food_image_index":4,"food_image_time":"07:30","food_image_comment":"朝ごはん"}]}}"""
        OkHttpClient().newCall(Request.Builder().url("https://app.example/api/v2/patient/foods?apikey=karte-android")
            .header("Authorization", "Bearer $token").post(meal.toRequestBody("application/json".toMediaType())).build())
            .execute().use { assertTrue(it.isSuccessful) }

        val history = Robolectric.buildActivity(PointHistoryActivity::class.java, Intent(app, PointHistoryActivity::class.java)).setup().get()
        // On failure the assertion message lists the requests the server received.
        assertTrue(server.requests().toString(), Screens.waitFor { shows(history.window.decorView, "食事の記録 $today") && shows(history.window.decorView, "+1pt") })

        val tasks = Robolectric.buildActivity(PointTaskActivity::class.java, Intent(app, PointTaskActivity::class.java)).setup().get()
        assertTrue(Screens.waitFor { shows(tasks.window.decorView, "食事を記録") })
    }
}
