/*
 * Base class for the sync helpers. It holds the Volley queue wrapper, the HTTP request factory,
 * the Realm instance, the auth string, the listener and a shared success flag, which subclasses
 * set in their response callbacks before reporting completion. Each subclass implements sync() to
 * queue its requests. checkResponse unpacks a server reply into a three-slot array read through
 * the RESPONSE_* constants.
 */
package io.veltetia.Network.Helper;

import io.veltetia.Network.HttpHelper;
import io.veltetia.Network.VolleySingleton;
import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncHelper {
    //response codes
    protected static final short RESPONSE_SUCCESS = 0;
    protected static final short RESPONSE_ERROR = 1;
    protected static final short RESPONSE_DATA = 2;

    protected static final String DEVICE_ID_ERROR = "DEVICE_ID";

    protected static final String TAG = SyncHelper.class.getSimpleName();

    protected SyncListener mSyncListener;
    /**
     * Starts false and is changed only by subclass callbacks, which pass it to onSyncComplete.
     */
    protected boolean mSuccessfullySynced = false;
    protected String mAuth;
    protected HttpHelper mHttpHelper;
    protected VolleySingleton mVolleySingelton;
    protected Realm mRealm;

    public SyncHelper (VolleySingleton volleySingleton,
                       HttpHelper httpHelper,
                       Realm realm,
                       String auth,
                       SyncListener listener) {
        mSyncListener = listener;
        mAuth = auth;
        mHttpHelper = httpHelper;
        mVolleySingelton = volleySingleton;
        mRealm = realm;
    }

    protected abstract void sync();

    //returns data according to dataIsAnArray
    // res[] = { success, errorMsg, data (JSONArray or JSONObject) };
    protected Object[] checkResponse(JSONObject response, boolean dataIsAnArray) {
        JSONObject pars = null;
        JSONArray parsAry = null;
        String error = null;
        boolean success;

        // Reads success, error and data in that order, and any JSONException forces success to
        // false. Fields read before the failure keep their values. For example, with success true,
        // error "" and data null, getJSONArray throws. The result is then {false, "", null}.
        try {
            success = response.getBoolean("success");
            error = response.getString("error");
            if (dataIsAnArray)
                parsAry = response.getJSONArray("data");
            else
                pars = response.getJSONObject("data");

            if (error == null)
                error = "json parse error";

        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
            if (error == null)
                error = "json parse error";
        }

        // The data slot holds whichever of the two holders matches the flag and may be null after
        // a parse failure, so callers read it only after checking the success slot.
        if(dataIsAnArray)
            return new Object[] {success, error, parsAry};
        else
            return new Object[] {success, error, pars};
    }
}
