/*
 * Runs the medical-institution search from start to finish under Robolectric, against a stub
 * server that each test starts fresh. Before each test, a logged-in account and location
 * permissions are set up. Each test then places the device with a GPS fix, runs the search from
 * the conditions screen and checks the result screen. Robolectric only records the activities that
 * a screen starts, so the test builds each next screen itself from the recorded intent. Screens
 * also never get activity results on their own, so the subjects screen's result is handed back by
 * hand. Screens.waitForFrames polls until the asynchronous UI shows the expected state.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoActivity
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoParams
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.ResultMapFragment
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultActivity
import jp.welvovan.karte.presentation.ui.search_medical_institution.subjects.SelectSubjectsActivity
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
import stubserver.StubServer

/** Institutions found by subject (a whole group) around the device's location, on the list and the map, and one opened and its number dialled. */
@RunWith(RobolectricTestRunner::class)
class SearchMedicalInstitutionTest {
    @get:Rule
    val appTestRule = AppTestRule()

    /**
     * Started in logIn and stopped in stopServer, so no server state carries over between tests.
     */
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        // The account row is written straight into the local database with the token the stub
        // issued, so every screen opens already logged in.
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        // Granted up front, so the search can read the simulated location without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun stopServer() = server.stop()

    /** The device is at [lat], [lon] (near Shibuya's sample clinic, or far from everything). */
    private fun deviceAt(lat: Double, lon: Double) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The provider is enabled before the fix is simulated, so the fix is reported for an
        // active GPS provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon })
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T {
        // Fails with a null-pointer error if nothing was started, or if the intent has no explicit
        // component. Fails on the assert if a different screen was started.
        assertEquals(type.name, intent!!.component!!.className)
        // setup drives the activity through create, start and resume, so its views exist and its
        // loading has begun.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The search conditions screen as my page opens it, its search run from where the device is. */
    private fun search(pickSubject: (SearchConditionsActivity) -> Unit): SearchResultActivity {
        val intent = Intent(app, SearchConditionsActivity::class.java)
            .putExtra("MEDICAL_INSTITUTION_INFO_PARAMS_KEY", MedicalInstitutionInfoParams.FromSearchMedical)
        val conditions = Robolectric.buildActivity(SearchConditionsActivity::class.java, intent).setup().get()
        // Waits for the initial conditions to show before the lambda changes anything.
        assertTrue(Screens.waitForFrames { text(conditions, R.id.subjects_text) == "指定なし" })
        assertTrue(conditions.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.drawable.ic_help).isVisible) // its help action
        pickSubject(conditions)
        conditions.findViewById<View>(R.id.search_button).performClick()
        return open(SearchResultActivity::class.java, Screens.nextStarted(conditions))
    }

    private fun listed(result: AppCompatActivity): RecyclerView = result.findViewById(R.id.list_list_view)

    @Test
    fun institutionsOfASubjectNearbyAreOnTheListAndTheMapAndOneOpensWithItsDetails() {
        deviceAt(35.659, 139.701)
        val result = search { conditions ->
            conditions.findViewById<View>(R.id.subjects_text).performClick()
            // The for-result request is kept so that receiveResult can later match the subjects
            // screen's reply to it.
            val request = shadowOf(conditions).nextStartedActivityForResult.intent
            val subjects = open(SelectSubjectsActivity::class.java, request)
            val rows = subjects.findViewById<RecyclerView>(R.id.category_list_view)
            fun tap(name: String) {
                // Rows are bound asynchronously, so the test waits until a row with that exact
                // text is on screen before clicking it.
                assertTrue(Screens.waitForFrames { (0 until rows.childCount).any { (rows.getChildAt(it) as TextView).text == name } })
                (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.first { it.text == name }.performClick()
            }
            tap("内科")
            // The group entry is looked for only after the category has been tapped.
            tap("内科すべて")
            subjects.findViewById<View>(R.id.done_button).performClick()
            // Passes back the result code and intent that done_button set on the subjects screen.
            shadowOf(conditions).receiveResult(request, shadowOf(subjects).resultCode, shadowOf(subjects).resultIntent)
            assertTrue(Screens.waitForFrames { text(conditions, R.id.subjects_text) == "内科すべて" })
        }

        assertTrue(Screens.waitForFrames { text(result, R.id.map_status_text) == result.getString(R.string.map_result_found) })
        // single() fails if there is no map fragment, or more than one.
        val map = result.supportFragmentManager.fragments.filterIsInstance<ResultMapFragment>().single()
        // the device's own place and the one clinic
        assertEquals(2, map.googleMap!!.markers.size)
        // Index 1 is the clinic. The device is at latitude 35.659 and the clinic at 35.658, so a
        // swapped marker order fails this check.
        assertEquals(35.658, map.googleMap!!.markers[1].position.latitude, 1e-9)

        result.findViewById<View>(R.id.btn_change_list).performClick()
        val list = listed(result)
        // Both an item count of 1 and a bound holder at position 0 are needed before the row can
        // be clicked.
        assertTrue(Screens.waitForFrames { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val info = open(MedicalInstitutionInfoActivity::class.java, Screens.nextStarted(result))
        assertTrue(Screens.waitForFrames { text(info, R.id.name_text) == "見本クリニック" && text(info, R.id.phone_number_text).isNotEmpty() })
        info.findViewById<View>(R.id.phone_number_text).performClick()
        // Only the scheme is checked; the dialled number itself is not.
        assertEquals("tel", shadowOf(info).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun aSearchWhereNothingMatchesShowsTheEmptyState() {
        deviceAt(43.06, 141.35)
        // An empty lambda leaves the subject unchosen, so only the location limits the search.
        val result = search { }
        assertTrue(Screens.waitForFrames { text(result, R.id.result_text) == result.getString(R.string.search_results_empty) })
        // No wait is needed here, because result_text has already settled, and this check runs
        // after it.
        assertEquals(View.GONE, listed(result).visibility)
        assertEquals(result.getString(R.string.map_no_result), text(result, R.id.map_status_text))
    }
}
