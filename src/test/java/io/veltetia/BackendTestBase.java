/*
 * Base for Robolectric tests that drive the app's activities over real HTTP. Before each test it
 * starts a BackendServer from a JSON data file, points both URL system properties at it, and hooks
 * a listener onto the RequestQueue held by VolleySingleton. Tests fill in and click views, call
 * waitForNetwork, and then use next to build whichever activity was started. Subclasses read
 * sentUrls to see which calls were made.
 */
package io.veltetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;

import io.veltetia.Activity.LoginActivity;
import io.veltetia.Activity.MainActivity;
import io.veltetia.Network.VolleySingleton;
import io.veltetia.backend.BackendServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against a fresh stand-in backend on 127.0.0.1 and waits for Volley's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected BackendServer backend;
    /** The URL of every request the app has sent since the test began. */
    protected final List<String> sentUrls = new CopyOnWriteArrayList<>();
    /**
     * Counts requests that were queued but have not finished yet. Zero means nothing is pending in
     * the queue.
     */
    private final AtomicInteger mInFlight = new AtomicInteger();
    /**
     * Events can arrive from Volley's dispatcher threads as well as the test thread, so the
     * counter and the URL list use thread-safe types.
     */
    private final RequestQueue.RequestEventListener mListener = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            mInFlight.incrementAndGet();
            sentUrls.add(request.getUrl());
        }
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) mInFlight.decrementAndGet();
    };

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the OS pick a free port, and getUrl reports the port actually bound. The
        // data file path is resolved against the working directory.
        backend = BackendServer.start(0, new File("stubs/backend/backend-data.json"));
        System.setProperty("veltetia.url.user", backend.getUrl());
        System.setProperty("veltetia.url.develop", backend.getUrl());
        // stopBackend must undo this; otherwise the listener would stay on the queue that
        // VolleySingleton holds.
        queue().addRequestEventListener(mListener);
    }

    @After
    public void stopBackend() {
        queue().removeRequestEventListener(mListener);
        backend.stop();
    }

    private RequestQueue queue() {
        return VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
    }

    /** Runs the main looper until every request sent has been answered and delivered. */
    protected void waitForNetwork() {
        // Measured in wall time, so a request that gets no answer fails the test after 15 seconds
        // instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Volley delivers responses on the main looper, so callbacks run during this idle. Any
            // request a callback queues raises the count before the check below, so chained
            // requests are waited for too.
            shadowOf(Looper.getMainLooper()).idle();
            if (mInFlight.get() == 0) {
                return;
            }
            try {
                // Gives the network threads time to get answers before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no answer from the stand-in backend");
    }

    protected LoginActivity typeLogin(String userName, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_login_username)).setText(userName);
        ((EditText) login.findViewById(R.id.editText_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // Returns only once the login request has finished and its callback has run on the main
        // looper.
        waitForNetwork();
        return login;
    }

    /** Logs in from LoginActivity and opens the MainActivity it starts. */
    protected MainActivity logIn(String userName, String password) {
        return next(typeLogin(userName, password), MainActivity.class);
    }

    /** Opens the activity that {@code from} started last, which must be of class {@code cls}. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric removes the intent it returns here, so a second call reads the activity
        // started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The new activity gets the same intent, so its extras reach it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
