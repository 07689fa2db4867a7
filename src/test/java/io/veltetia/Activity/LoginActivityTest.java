package io.veltetia.Activity;

import android.widget.EditText;

import io.veltetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsLoginFields() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText userName = activity.findViewById(R.id.editText_login_username);
        assertNotNull(userName);
        assertTrue(userName.isShown());
        assertTrue(activity.findViewById(R.id.editText_login_password).isShown());
        assertTrue(activity.findViewById(R.id.button_login).isShown());
    }
}
