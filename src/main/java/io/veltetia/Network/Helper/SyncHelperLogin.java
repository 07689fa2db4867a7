/*
 * Sends the username and password in one request, stores the returned user object in Realm and
 * reports the outcome to the listener. The flag becomes true only after the user is inserted.
 */
package io.veltetia.Network.Helper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.veltetia.Data.DatabaseHelperUser;
import io.veltetia.Model.User;
import io.veltetia.Network.HttpHelper;
import io.veltetia.Network.VolleySingleton;
import io.realm.Realm;

import org.json.JSONObject;

public class SyncHelperLogin extends SyncHelper {
    /**
     * Credentials are held only to build the login request.
     */
    private String mUserName;
    private String mPassword;

    public SyncHelperLogin(String userName,
                           String password,
                           VolleySingleton volleySingleton,
                           HttpHelper httpHelper,
                           Realm realm,
                           String auth,
                           SyncListener listener) {
        super(volleySingleton, httpHelper, realm, auth, listener);
        mUserName = userName;
        mPassword = password;
    }

    private void sendLoginRequest() {
        JsonObjectRequest request = mHttpHelper.createLoginRequest(mUserName, mPassword,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Passes false because the login reply carries a single object, not an
                        // array.
                        Object[] resp = checkResponse(response, false);

                        if((Boolean)resp[RESPONSE_SUCCESS]) {
                            User user = new User().parseFromJsonObject((JSONObject)resp[RESPONSE_DATA]);
                            // A null result from parseFromJsonObject is treated as a parse error,
                            // and the flag stays at its current value.
                            if(user != null) {
                                DatabaseHelperUser.insertUser(mRealm, user);
                                mSuccessfullySynced = true;
                            } else
                                mSyncListener.onSomethingWrong("Json Parse Error");
                        }else
                            mSyncListener.onSomethingWrong((String) resp[RESPONSE_ERROR]);

                        // Called on all three response paths: success, parse failure and a
                        // server-reported error.
                        mSyncListener.onSyncComplete(mSuccessfullySynced);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSyncListener.onSomethingWrong(error.getMessage());
                        // Reports the current flag, which is false on a fresh instance, since only
                        // a stored user sets it.
                        mSyncListener.onSyncComplete(mSuccessfullySynced);
                    }
                });

        mVolleySingelton.getRequestQueue().add(request);
    }

    @Override
    public void sync() {
        // Login has no upload step, so sync is just the single request.
        sendLoginRequest();
    }
}
