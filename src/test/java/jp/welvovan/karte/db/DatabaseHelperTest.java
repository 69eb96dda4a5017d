/*
 * Runs the account store through LoginModel and reads it back from DatabaseHelper across a first
 * log-in, a second log-in of the same user and a log-out. The user record is read from JSON
 * through Gson, as a server answer would be, so its id 42 is the key every token read uses.
 */
package jp.welvovan.karte.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.google.gson.Gson;

import jp.welvovan.karte.AppTestRule;
import jp.welvovan.karte.models.LoginModel;
import jp.welvovan.karte.models.UserModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Rule
    public final AppTestRule appTestRule = new AppTestRule();

    @Test
    public void theAccountLogInStoresIsReadBackUntilLogOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginModel.LoginResponse login = new LoginModel.LoginResponse("Bearer", "token-1", 3600, "refresh-1");
        UserModel.UserDataResponse user = new Gson().fromJson(
                "{\"id\":42,\"height\":170.5,\"weight\":60.2,\"user\":{\"welvovan_user_id\":7,\"email\":\"a@example.com\","
                        + "\"name_family\":\"山田\",\"name_given\":\"花子\",\"birthday\":\"1980-01-02\",\"sex\":2}}",
                UserModel.UserDataResponse.class);

        new LoginModel().storeAccount(context, login, user, true, true);

        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // The JSON's outer id, 42, becomes the signed-in user id, not the inner welvovan_user_id
        // of 7.
        assertEquals(42, db.getUserId());
        assertEquals("token-1", db.getAccessTokenString(42));
        // The same token comes back in three forms: bare, as the first query parameter, and as one
        // more parameter for a URL that already has a query.
        assertEquals("?access_token=token-1", db.getAccessToken(42));
        assertEquals("&access_token=token-1", db.getAccessTokenForList(42));

        // The next log-in of the same user replaces the token.
        new LoginModel().storeAccount(context, new LoginModel.LoginResponse("Bearer", "token-2", 3600, "refresh-2"), user, true, true);
        assertEquals("token-2", db.getAccessTokenString(42));

        new LoginModel().logoutAccount(db, 42);
        // After logout the user id reads 0, and every token read throws
        // DatabaseAccessTokenNullException, which PointPatientInfoChecker takes as signed out.
        assertEquals(0, db.getUserId());
        assertThrows(DatabaseAccessTokenNullException.class, () -> db.getAccessTokenString(42));
        assertThrows(DatabaseAccessTokenNullException.class, () -> db.getAccessToken(42));
    }
}
