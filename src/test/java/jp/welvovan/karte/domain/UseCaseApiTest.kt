/*
 * Calls the use cases the way view models do, through BaseViewModel.apiCall, against a StubServer
 * started before each test. It checks which Resource kind comes back and which event postResult
 * then raises. Tokens come either from a real log-in through LoginModel, which logIn then saves as
 * the account, or from a bad token saved directly; the outcome follows from the account saved
 * beforehand. await runs each call on Dispatchers.IO while the test thread waits, so the main
 * looper can keep running the callbacks.
 */
package jp.welvovan.karte.domain

import android.content.Context
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.domain.usecase.base.BaseUseCaseImpl
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register.MedicineRegisterUseCaseImpl
import jp.welvovan.karte.infra.repository.medicine.MedicineRepositoryImpl
import jp.welvovan.karte.infra.repository.patient.PatientRepositoryImpl
import jp.welvovan.karte.infra.repository.version.VersionRepositoryImpl
import jp.welvovan.karte.models.LoginModel
import jp.welvovan.karte.models.medicine.CheckQrMedicineBody
import jp.welvovan.karte.models.medicine.PrescriptionDispensingModel
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.Screens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import stubserver.StubServer

/** The use cases against the stub server, as the view models reach them through BaseViewModel.apiCall. */
@RunWith(RobolectricTestRunner::class)
class UseCaseApiTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * An anonymous subclass is enough here, since only apiCall, postResult and their event fields
     * are used.
     */
    private val viewModel = object : BaseViewModel() {}
    /**
     * Lazy, so the repositories are built on the application context only when a test first uses
     * them.
     */
    private val baseUseCase by lazy { BaseUseCaseImpl(PatientRepositoryImpl(context), VersionRepositoryImpl(context)) }

    @Before
    fun startServer() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
    }

    @After
    fun stopServer() = server.stop()

    /** Runs [call] off the main thread while the main looper runs, where Retrofit delivers its answers as on a device. */
    private fun <T> await(call: suspend () -> T): T {
        // async starts at once on the IO pool, leaving the test thread free to wait in waitFor.
        val result = CoroutineScope(Dispatchers.IO).async { call() }
        // The test fails here if the call has not completed when waitFor gives up, instead of
        // blocking forever.
        assertTrue(Screens.waitFor { result.isCompleted })
        // By this point the call has completed, so runBlocking only unwraps its value, rethrowing
        // the call's exception if it failed.
        return runBlocking { result.await() }
    }

    /** Logs in with LoginModel as the log-in screen does and stores the token as it does. */
    private fun logIn(): String {
        val model = LoginModel()
        // Any of the five listener outcomes sets done, so the loop below ends on failure as well
        // as on success.
        var done = false
        model.loginListener = object : LoginModel.LoginListener {
            override fun onSuccess() { done = true }
            override fun onAuthenticationFailed() { done = true }
            override fun onCanceled() { done = true }
            override fun onFailed() { done = true }
            override fun onTemporaryRegistered() { done = true }
        }
        model.login(context, "hanako@example.com", "Passw0rd")
        // Up to 100 rounds of 50 ms, about five seconds. Each round idles the main looper so a
        // listener callback can run, then sleeps while the server answers.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done) break
            Thread.sleep(50)
        }
        // Whichever listener fired, the log-in counts only if an access token was obtained.
        assertTrue(model.hasAccessToken())
        val token = model.loginResponse.access_token
        // The refresh token from the log-in response is stored alongside the access token, unlike
        // the fixed value used in setup elsewhere.
        DatabaseHelper.getInstance(context).saveAccount(1, 158f, 50.5f, token, 3600, model.loginResponse.refresh_token,
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        return token
    }

    @Test
    fun logInThenFetchThePatientWithTheStoredToken() {
        logIn()
        val result = await { viewModel.apiCall { baseUseCase.getPatient() } }
        assertTrue(result.toString(), result is Resource.Success)
        val patient = (result as Resource.Success).data!!
        assertEquals("花子", patient.user?.nameGiven)
        assertEquals(158f, patient.height)
    }

    @Test
    fun refusedTokenAndSessionTakenElsewhereReachTheViewModelAsTheirKinds() {
        // An account whose token the server does not accept, with the profile fields left null.
        DatabaseHelper.getInstance(context).saveAccount(1, null, null, "not-a-token", 3600, "r", null, null, null, null, null,
            null, null, true, true)
        val refused = await { viewModel.apiCall { baseUseCase.getPatient() } }
        // The refusal comes back as BadRequest, and postResult turns it into a non-empty error
        // message.
        assertTrue(refused.toString(), refused is Resource.BadRequest)
        viewModel.postResult(context, refused, false)
        assertTrue(viewModel.errorMessage.value.toString().isNotEmpty())

        logIn()
        // After a good log-in, the server drops the session; the same call then yields
        // Resource.Failure, and postResult sets duplicateEvent.
        server.takeSessionElsewhere("hanako@example.com")
        val elsewhere = await { viewModel.apiCall { baseUseCase.getPatient() } }
        assertEquals(Resource.Failure, elsewhere)
        viewModel.postResult(context, elsewhere, false)
        assertEquals(true, viewModel.duplicateEvent.value)
    }

    @Test
    fun aPrescriptionQrReadAgainAfterItsRegistrationIsReportedAsADuplicate() {
        logIn()
        val useCase = MedicineRegisterUseCaseImpl(MedicineRepositoryImpl(context))
        val medicines = arrayListOf(CheckQrMedicineBody(codeType = 2, code = "620004093", name = "ロキソニン錠60mg"))
        // check is a lambda so that the same schedule registration can be run both before and
        // after the dispensing record exists.
        val check = { await { viewModel.apiCall { useCase.registerMedicineSchedule("2026-12-14", "山田医院", "みどり薬局", medicines) } } }
        assertTrue(check() is Resource.Success)
        // Registers a dispensing with the same date, clinic, pharmacy and code, with qrFlag 1. Its
        // result is not checked.
        await { viewModel.apiCall { useCase.registerDispensing(PrescriptionDispensingModel(0, "2026-12-14", "山田医院", "みどり薬局",
            listOf(PrescriptionMedicineModel(codeType = 2, code = "620004093", name = "ロキソニン錠60mg")), qrFlag = 1)) } }
        val again = check()
        // Once the dispensing is registered, the second check answers QrDuplicate, and postResult
        // raises qrDuplicateEvent.
        assertEquals(Resource.QrDuplicate, again)
        viewModel.postResult(context, again, false)
        assertEquals(true, viewModel.qrDuplicateEvent.value)
    }
}
