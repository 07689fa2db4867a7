/*
 * Downloads the insecticide list and inserts each item into Realm, then reports completion once on
 * every path. The flag turns true only after all items are stored.
 */
package io.veltetia.Network.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.veltetia.Data.DatabaseHelperInsecticide;
import io.veltetia.Model.Insecticide;
import io.veltetia.Network.HttpHelper;
import io.veltetia.Network.VolleySingleton;
import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncHelperMeds extends  SyncHelper {

    public SyncHelperMeds (VolleySingleton volleySingleton,
                           HttpHelper httpHelper,
                           Realm realm,
                           String auth,
                           SyncListener listener) {
        super(volleySingleton, httpHelper, realm, auth, listener);
    }


    private void sendMedsRequest() {
        JsonObjectRequest request = mHttpHelper.createMedsRequest(mAuth, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Passes true because the medicine list arrives as an array.
                Object[] resp = checkResponse(response, true);

                if((Boolean)resp[RESPONSE_SUCCESS]) {
                    JSONArray insecticides = (JSONArray) resp[RESPONSE_DATA];

                    // The whole loop shares one try block. A bad element stops it, keeps the items
                    // inserted so far and leaves the flag false.
                    try {
                        for (int i = 0; i < insecticides.length(); i++) {
                            DatabaseHelperInsecticide.insertnsecticide(mRealm, new Insecticide()
                                    .parseFromJsonObject(insecticides.getJSONObject(i)));
                        }
                        mSuccessfullySynced = true;

                    } catch (JSONException e) {
                        mSuccessfullySynced = false;
                        e.printStackTrace();
                    }

                } else {
                    // A server-reported failure leaves the flag unchanged rather than setting it
                    // false. On a fresh instance it is still false.
                    Log.e(TAG, "Error while getting Meds Data : " + resp[RESPONSE_ERROR]);
                    mSyncListener.onSomethingWrong("Error while getting Meds Data : " + resp[RESPONSE_ERROR]);
                }

                // Reached from both branches, after any error message has been sent.
                mSyncListener.onSyncComplete(mSuccessfullySynced);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error while getting Meds Data : "
                        + error.getMessage());
                mSyncListener.onSomethingWrong(
                        "Error while getting Meds Data : " + error.getMessage());
                // After an HTTP failure the current flag is reported, which is false on a fresh
                // instance.
                mSyncListener.onSyncComplete(mSuccessfullySynced);
            }
        });

        mVolleySingelton.getRequestQueue().add(request);
    }

    @Override
    public void sync() {
        sendMedsRequest();
    }
}
