/*
 * Tests the login screen against the local backend from BackendTestBase. A good login syncs and
 * opens the main screen with the user's name and two jobs, and a stored user skips the form. An
 * empty or wrong password keeps the technician on the login screen with no user stored. The
 * develop toggle makes login go to the develop server.
 */
package io.veltetia.Activity;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;
import io.veltetia.BackendTestBase;
import io.veltetia.Data.DatabaseHelperUser;
import io.veltetia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends BackendTestBase {

    @Test
    public void logInSyncsAndOpensMainScreen() {
        MainActivity main = logIn("teknisyen", "tek123");

        assertFalse(sentUrls.toString(), sentUrls.toString().contains("/api/Package3")); // nothing to post while logging in

        assertEquals("Ali Yılmaz", ((TextView) main.findViewById(R.id.textView_user_nameSurn)).getText().toString());
        assertEquals(2, ((ListView) main.findViewById(R.id.list_view_jobs)).getAdapter().getCount());
        // The successful login saves the user name as the last one, so the next login form is
        // prefilled with it.
        assertEquals("teknisyen", main.mPrefencesHelper.getLastUserNamePass()[0]);
    }

    @Test
    public void storedUserGoesStraightToMainScreen() {
        logIn("teknisyen", "tek123");

        // A second launch finds the user stored by the first login and hands over to MainActivity
        // before any form is shown.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        LoginActivity login = typeLogin("teknisyen", "");
        assertNotNull(((EditText) login.findViewById(R.id.editText_login_password)).getError());

        // The wrong password produces a toast and no next activity; the Realm check below makes
        // sure no user record was written.
        login = typeLogin("teknisyen", "wrong");

        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The test reads Realm outside an activity, so it initialises Realm itself before asking
        // for the default instance.
        Realm.init(login);
        assertNull(DatabaseHelperUser.getUser(Realm.getDefaultInstance()));
    }

    @Test
    public void developModeUsesDevelopServerAndShowsNameInRed() {
        // Points the user-server URL at a local port where nothing is expected to answer. The
        // successful login further down can then only have used the develop server.
        System.setProperty("veltetia.url.user", "http://127.0.0.1:1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textView_login_title).performLongClick();
        assertTrue(login.mPrefencesHelper.getIsDevelop());

        MainActivity main = logIn("teknisyen", "tek123");

        // A red name on the main screen is how develop mode is shown to the technician.
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.textView_user_nameSurn)).getCurrentTextColor());
        assertFalse(((ListView) main.findViewById(R.id.list_view_jobs)).getAdapter().isEmpty());
    }
}
