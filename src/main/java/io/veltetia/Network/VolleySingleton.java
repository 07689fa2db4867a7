/*
 * Keeps one Volley RequestQueue for the process, created on the first getInstance call. The queue
 * is built from the application context so it does not hold an activity alive. Later calls ignore
 * their Context argument.
 */
package io.veltetia.Network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** One Volley request queue for the app. */
public final class VolleySingleton {

    private static VolleySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context cx) {
        mRequestQueue = Volley.newRequestQueue(cx.getApplicationContext());
    }

    /**
     * Synchronized so two threads making the first call cannot create two queues.
     */
    public static synchronized VolleySingleton getInstance(Context cx) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(cx);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
