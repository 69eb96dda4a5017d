/*
 * Drives the meal screens as a logged-in user, with a media provider that holds one photo. The
 * helpers find visible text in an activity and its dialog fragments, and click the nearest
 * clickable ancestor. They also replay each recorded intent into a new activity, so the tests
 * follow list, meal, camera, album and photo picker by hand. Meal results are passed back to the
 * list with receiveResult. The tests compare what the server recorded with what the list shows.
 * Other tests post meals over HTTP and check the rewards in the meal screen's result, or check
 * that an empty save posts nothing.
 */
package jp.welvovan.karte.presentation.ui.home.food_function

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.models.food.FoodAddUpdateImageModel
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.models.point.PointAddModel
import jp.welvovan.karte.presentation.ui.album_select.AlbumSelectActivity
import jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.FoodAddUpdateActivity
import jp.welvovan.karte.presentation.ui.home.food_function.food_list.FoodListActivity
import jp.welvovan.karte.presentation.ui.photo_select.PhotoSelectActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.threeten.bp.LocalDate
import stubdevice.MediaStoreStandIn
import stubserver.StubServer
import java.time.Duration

/** Meals with photos from the camera and the album, saved, listed and deleted; the points a save shows. */
@RunWith(RobolectricTestRunner::class)
class FoodTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private lateinit var token: String
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        token = server.login("hanako@example.com")
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, token, 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        // Registers the media provider under the "media" authority and adds one image named
        // Camera, which the album screen lists and the photo picker later shows as its only cell.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media").addImage("Camera", 0xFF4CAF50.toInt())
    }

    @After
    fun stopServer() {
        // the point bars of the saved meals run out (the bar manager outlives the test)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        server.stop()
    }

    /**
     * Yields v first and then each child's subtree in child order, so the matches come out in
     * on-screen tree order.
     */
    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence()

    /** The shown views of [activity] (and its dialogs) showing [text]. */
    private fun withText(activity: Activity, text: String): List<View> {
        // The activity window comes first, then the window of each DialogFragment's dialog.
        // Fragments that are not dialogs, or have no dialog, are dropped.
        val roots = listOf(activity.window.decorView) + ((activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView })
        // A match needs exactly the same text and a view that is shown. Hidden copies, such as
        // those in off-screen layouts, are left out.
        return roots.flatMap { views(it).filter { v -> v is TextView && v.text.toString() == text && v.isShown }.toList() }
    }

    private fun click(activity: Activity, text: String, index: Int = 0) {
        // Waiting until more than index matches exist lets index pick, for example, the third of
        // several identical cells.
        assertTrue("\"$text\" not shown", Screens.waitFor { withText(activity, text).size > index })
        var view = withText(activity, text)[index]
        // Climbs from the text view to the nearest ancestor that has a click listener. When none
        // has one, it clicks the topmost view it reached.
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        // Idling runs the work that the click posted, so callers see its effects at once.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : Activity> start(intent: Intent, type: Class<T>): T {
        // The check on the target class makes the test fail here, instead of building the wrong
        // screen.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The list's cell that adds a meal to the day [daysAgo] before today. */
    private fun addMeal(list: FoodListActivity, daysAgo: Int, addPhoto: (FoodAddUpdateActivity) -> Unit) {
        click(list, list.getString(R.string.food_list_add), daysAgo)
        // The request is kept so that its intent can be paired with the meal's result when it is
        // passed back at the end.
        val started = shadowOf(list).nextStartedActivityForResult
        val meal = start(started.intent, FoodAddUpdateActivity::class.java)
        click(meal, meal.getString(R.string.food_add_image))
        addPhoto(meal)
        // A count of 2 means the added photo plus the screen's blank row for another photo.
        assertTrue(Screens.waitFor { meal.binding.recyclerView.adapter!!.itemCount == 2 })
        click(meal, meal.getString(R.string.food_save))
        assertTrue(Screens.waitFor { meal.isFinishing })
        // The list gets the meal screen's own result code and intent, as Android would deliver
        // them when the screen finished.
        shadowOf(list).receiveResult(started.intent, shadowOf(meal).resultCode, shadowOf(meal).resultIntent)
    }

    @Test
    fun twoMealsFromTheCameraAndTheAlbumAreSavedListedAndOneIsDeleted() {
        val list = start(Intent(app, FoodListActivity::class.java), FoodListActivity::class.java)
        addMeal(list, 1) { meal ->
            click(meal, meal.getString(R.string.food_add_image_camera))
            val camera = shadowOf(meal).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            // the camera writes its photo where the app asked
            val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            app.contentResolver.openOutputStream(output)!!.use {
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            // The data is null because the photo is already at the output URI.
            shadowOf(meal).receiveResult(camera.intent, Activity.RESULT_OK, null)
        }
        addMeal(list, 2) { meal ->
            click(meal, meal.getString(R.string.food_add_image_gallery))
            // The album screen is started without a request for a result, so it is read from
            // nextStartedActivity.
            val album = start(shadowOf(meal).nextStartedActivity, AlbumSelectActivity::class.java)
            click(album, "Camera")
            val started = shadowOf(album).nextStartedActivityForResult
            val photos = start(started.intent, PhotoSelectActivity::class.java)
            assertTrue(Screens.waitFor { photos.findViewById<ViewGroup>(R.id.list).childCount == 1 })
            // The photo picker's only cell is the image that setup added.
            photos.findViewById<ViewGroup>(R.id.list).getChildAt(0).findViewById<View>(R.id.cell).performClick()
            click(photos, photos.getString(R.string.photo_select_decide))
            assertTrue(photos.isFinishing)
        }

        // For example, the dates for 1 day ago and 2 days ago, in the order the meals were added,
        // which the server's records must follow.
        val days = (1..2).map { LocalDate.now().minusDays(it.toLong()).toString() }
        val saved = server.records("hanako@example.com", "foods").map { it.asJsonObject }
        assertEquals(days, saved.map { it["record_date"].asString })
        // each meal posts its photo alone, not the add screen's blank row
        saved.forEach { assertEquals(it.toString(), 1, it["record_data"].asJsonObject["food_images"].asJsonArray.size()) }
        // Each record must point at an uploaded file on the server, not at a path on the device.
        saved.forEach { assertTrue(it.toString(), it["record_data"].toString().contains("https://app.example/uploads/")) }
        // Both meals show the time 07:00, since no time was chosen when they were added.
        assertTrue(Screens.waitFor { withText(list, "07:00").size == 2 })

        // the first meal, opened from the list, deleted through its menu
        click(list, "07:00")
        val meal = start(shadowOf(list).nextStartedActivityForResult.intent, FoodAddUpdateActivity::class.java)
        click(meal, meal.getString(R.string.food_update_delete_menu))
        click(meal, meal.getString(R.string.food_delete_record))
        click(meal, meal.getString(R.string.food_delete))
        // the screen closes a moment after the deletion
        assertTrue(Screens.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); meal.isFinishing })
        assertTrue(Screens.waitFor { withText(list, "07:00").size == 1 })
        assertEquals(1, server.records("hanako@example.com", "foods_deleted").size)
        // A new list loads again from scratch and must still show only the one meal left.
        val again = start(Intent(app, FoodListActivity::class.java), FoodListActivity::class.java)
        assertTrue(Screens.waitFor { withText(again, "07:00").size == 1 })
    }

    @Test
    fun aMealEditedAgainShowsNoPointAgain() {
        // two meals posted a second apart (reward times are in seconds), each earning today's point of its day
        for (daysAgo in 1..2) {
            // The first pass sleeps 0 seconds and the second sleeps 1 second, so the two posts
            // land in different seconds.
            Thread.sleep(1000L * (daysAgo - 1))
            val meal = """{"record_date":"${LocalDate.now().minusDays(daysAgo.toLong())}","record_data":{"food_images":[
                {"food_image_class":"7","food_image_index":4,"food_image_time":"07:30","food_image_comment":"朝ごはん"}]}}"""
            OkHttpClient().newCall(Request.Builder().url("https://app.example/api/v2/patient/foods").header("Authorization", "Bearer $token")
                .post(meal.toRequestBody("application/json".toMediaType())).build()).execute().use { assertTrue(it.isSuccessful) }
        }
        val list = start(Intent(app, FoodListActivity::class.java), FoodListActivity::class.java)
        // Opens the first meal shown at 07:30 and taps the menu, update and save in that order. It
        // returns the rewards from the result the screen set.
        fun edit(): List<*> {
            click(list, "07:30")
            val meal = start(shadowOf(list).nextStartedActivityForResult.intent, FoodAddUpdateActivity::class.java)
            for (text in listOf(R.string.food_update_delete_menu, R.string.food_update, R.string.food_save)) click(meal, meal.getString(text))
            assertTrue(Screens.waitFor { meal.isFinishing })
            // The cast fails if the result has no PointAddModel under this key.
            return (shadowOf(meal).resultIntent.getSerializableExtra("FOOD_POINT_ADD_MODEL_KEY") as PointAddModel).rewards
        }
        assertEquals(2, edit().size) // the day's first save shows the points of today
        assertEquals(0, edit().size) // the next has nothing new to show
    }

    @Test
    fun savingWithNothingEnteredShowsTheScreensMessage() {
        // The only image row has index -1 and no photo or comment, which is the case this test
        // expects the screen to reject.
        val model = FoodAddUpdateModel(LocalDate.now().minusDays(1).toString(), "07:00",
            foodImages = listOf(FoodAddUpdateImageModel(foodImageIndex = -1)))
        val meal = start(FoodAddUpdateActivity.IntentFactory.createIntent(app, false, false, false, model), FoodAddUpdateActivity::class.java)
        click(meal, meal.getString(R.string.food_save))
        assertEquals(meal.getString(R.string.food_nothing_entered), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // The rejected save must reach the server with nothing.
        assertTrue(server.records("hanako@example.com", "foods").isEmpty())
    }
}
