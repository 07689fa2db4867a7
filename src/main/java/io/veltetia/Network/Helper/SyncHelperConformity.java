/*
 * Uploads non-conformities created on the device, sends close updates for those closed on the
 * device, then downloads the server's non-conformity list and the type list into Realm. The list
 * download is chained after the close request answers or fails. The type download starts at once
 * in every branch, and the order in which the two completions arrive is not fixed. onSyncComplete
 * is called once by the list download and once by the type download. Each call carries the flag
 * value that download has just set. Posting new items never changes the completion flag.
 */
package io.veltetia.Network.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import io.veltetia.Data.DatabaseHelperNonConformity;
import io.veltetia.Model.NonConfirmity;
import io.veltetia.Model.NonConfornityType;
import io.veltetia.Network.HttpHelper;
import io.veltetia.Network.VolleySingleton;
import io.realm.Realm;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncHelperConformity  extends  SyncHelper {
    /**
     * When true, sync() skips both uploads and only downloads.
     */
    private boolean mIsLogingIn;
    /**
     * Holds the result of the close upload, or true when there was nothing to close. The list
     * download copies it into mSuccessfullySynced.
     */
    private boolean mSuccesfullyPosted = false;

    public SyncHelperConformity(VolleySingleton volleySingleton,
                                HttpHelper httpHelper,
                                Realm realm,
                                String auth,
                                boolean isLogingIn,
                                SyncListener listener) {
        super(volleySingleton, httpHelper, realm, auth, listener);
        mIsLogingIn = isLogingIn;
    }

    /**
     * Each item's JSON text is parsed back into a JSONObject, so the array carries objects rather
     * than strings. One unparsable item aborts the whole upload, with no request sent.
     */
    private void postNewNonConformities(final List<NonConfirmity> nonConformities) {
        JSONArray conformityArray =  new JSONArray();
        try {
            for (NonConfirmity conformity : nonConformities)
                conformityArray.put(new JSONObject(conformity.getJsonString()));

        } catch (JSONException e) {
            mSyncListener.onSomethingWrong("[PostConf]Bende json hatasi var");
            return;
        }

        StringRequest request = mHttpHelper.createPostNonConfirmitesRequest(mAuth,
                conformityArray,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success is detected by the substring "Eklendi" in the plain-text reply.
                        // Only then are the items marked synced in Realm. On any other reply they
                        // stay unmarked and an error is reported.
                        if (response.contains("Eklendi"))
                            DatabaseHelperNonConformity
                                    .setNonConformitiesSynced(mRealm, nonConformities);
                        else
                            mSyncListener.onSomethingWrong("Error while posting Confirmity Data : " + response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Error while posting Confirmity Data : "
                                + error.getMessage());
                        mSyncListener.onSomethingWrong("Error while posting Confirmity Data : "
                                + error.getMessage());
                    }
                });

        mVolleySingelton.addToRequestQueue(request);
    }

    /**
     * Sends one small object per closed item (server id, state, follow-up date and close comment),
     * then always continues with the list download.
     */
    private void closeOldConformities(final List<NonConfirmity> nonConfirmities) {
        /*
        {
        *id:0, //server id
        *status:0,  //non conformity state
        *date:01.01.2001,
        *comment:"dfkces"
        }
        */

        JSONArray nonConformityArray =  new JSONArray();
        try {
            for (NonConfirmity nonConfirmity : nonConfirmities) {
                // Keys and the id, state and date values are inserted as raw text and rely on
                // JSONObject's lenient parsing, so those values must not contain commas, braces or
                // colons. Only the comment is escaped with JSONObject.quote. String.valueOf turns
                // a null comment into the text null.
                String conformityString = "{id:" + nonConfirmity.getServerID() +
                        ", status:" + nonConfirmity.getState() +
                        ", date:" + nonConfirmity.getFollowUpDate() +
                        ", comment:" + JSONObject.quote(String.valueOf(nonConfirmity.getCloseComment())) + "}";
                nonConformityArray.put(new JSONObject(conformityString));
            }

        } catch (JSONException e) {
            mSyncListener.onSomethingWrong("[PostConf]Bende json hatasi var");
            // The list download still runs after a build error, so the sync still completes.
            // mSuccesfullyPosted keeps its current value, which is false on a fresh instance.
            sendNonConformitiesRequest();
            return;
        }


        StringRequest request = mHttpHelper.createCloseNonConformitiesRequest(mAuth,
                nonConformityArray,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains("Eklendi")) {
                            DatabaseHelperNonConformity
                                    .setNonConformitiesSynced(mRealm, nonConfirmities);
                            // The list download reads this flag, so a failed close makes the whole
                            // sync report false even when the download succeeds.
                            mSuccesfullyPosted = true;
                        } else
                            mSuccesfullyPosted = false;

                        // Chained here so the server's list is fetched only after it has processed
                        // the closes.
                        sendNonConformitiesRequest();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Error while posting Confirmity Data : "
                                + error.getMessage());
                        mSyncListener.onSomethingWrong("Error while posting Confirmity Data : "
                                + error.getMessage());

                        // A network failure still continues to the download. mSuccesfullyPosted
                        // keeps its current value.
                        sendNonConformitiesRequest();
                    }
                });

        mVolleySingelton.addToRequestQueue(request);
    }

    /**
     * Expects an array in data. Each element is parsed into a NonConfirmity, flagged as coming
     * from the server and inserted. A bad element is skipped and marks the sync unsuccessful, but
     * later elements are still inserted.
     */
    private void sendNonConformitiesRequest() {
        JsonObjectRequest request = mHttpHelper.createNonConfirmitiesRequest(mAuth,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Object[] resp = checkResponse(response, true);

                        if((Boolean)resp[RESPONSE_SUCCESS]) {
                            JSONArray nonConformities = (JSONArray)resp[RESPONSE_DATA];
                            // The flag starts from the close-upload result rather than true.
                            mSuccessfullySynced = mSuccesfullyPosted;

                            for (int i = 0; i < nonConformities.length(); i++) {
                                JSONObject conf = null;
                                try {
                                    conf = nonConformities.getJSONObject(i);
                                    NonConfirmity confirmity = new NonConfirmity()
                                            .parseFromJsonObject(conf);
                                    confirmity.setFromServer(true);
                                    DatabaseHelperNonConformity
                                            .insertNonConfirmity(mRealm, confirmity);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mSuccessfullySynced = false;
                                }
                            }
                        } else {
                            mSuccessfullySynced = false;
                            mSyncListener.onSomethingWrong(
                                    "Error while getting non conformity data : " + resp[RESPONSE_ERROR]);
                        }


                        // Reached from both the success and the failure branch, so the listener
                        // always hears once from this download.
                        mSyncListener.onSyncComplete(mSuccessfullySynced);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Error while getting Meds Data : " + error.getMessage());
                        // An HTTP failure reports false directly, without calling
                        // onSomethingWrong.
                        mSuccessfullySynced = false;
                        mSyncListener.onSyncComplete(mSuccessfullySynced);
                    }
                });

        mVolleySingelton.getRequestQueue().add(request);
    }

    /**
     * Fetches the non-conformity types and inserts them. The loop is inside one try block, so a
     * bad element stops it: earlier types stay inserted and the flag becomes false.
     */
    private void sendNonConfirmityTypeRequest() {
        JsonObjectRequest request = mHttpHelper.createNonConfirmityTypesRequest(mAuth,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Object[] resp = checkResponse(response, true);

                        if((Boolean)resp[RESPONSE_SUCCESS]) {
                            JSONArray types = (JSONArray) resp[RESPONSE_DATA];

                            try {
                                for (int i = 0; i < types.length(); i++) {
                                    DatabaseHelperNonConformity.insertNonConformityType(mRealm,
                                            new NonConfornityType()
                                                    .parseFromJsonObject(types.getJSONObject(i)));
                                }
                                // Set only after every element was parsed and inserted.
                                mSuccessfullySynced = true;

                            } catch (JSONException e) {
                                mSuccessfullySynced = false;
                                e.printStackTrace();
                            }

                        } else {
                            mSuccessfullySynced = false;
                            Log.e(TAG, "Error while getting Non Conft Type Data : " + resp[RESPONSE_ERROR]);
                            mSyncListener.onSomethingWrong("Error while getting Non Conft Type Data : "
                                    + resp[RESPONSE_ERROR]);
                        }

                        mSyncListener.onSyncComplete(mSuccessfullySynced);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Error while getting Non Conft Type Data : "
                                + error.getMessage());
                        mSyncListener.onSomethingWrong("Error while getting Non Conft Type Data : "
                                        + error.getMessage());
                        mSuccessfullySynced = false;
                        mSyncListener.onSyncComplete(mSuccessfullySynced);
                    }
                });

        mVolleySingelton.getRequestQueue().add(request);
    }

    @Override
    public void sync() {

        if(!mIsLogingIn) {
            //post new, unsynced non conformities
            List<NonConfirmity> newNonConfirmityes = DatabaseHelperNonConformity
                    .getNonConformities(mRealm, false, false);
            // Posting new items runs alongside the close step and does not hold back or feed into
            // the list download.
            if (newNonConfirmityes != null)
                if(newNonConfirmityes.size() > 0)
                    postNewNonConformities(newNonConfirmityes);

            //close old non conformities, then fetch the server's list
            List<NonConfirmity> oldNonConfirmityes = DatabaseHelperNonConformity
                    .getNonConformities(mRealm, true, true);
            // With nothing to close, mSuccesfullyPosted is forced true, so the download's own
            // result decides the flag.
            if (oldNonConfirmityes != null && oldNonConfirmityes.size() > 0)
                closeOldConformities(oldNonConfirmityes);
            else {
                mSuccesfullyPosted = true;
                sendNonConformitiesRequest();
            }
        } else {
            // The login path skips both uploads and treats posting as done.
            mSuccesfullyPosted = true;
            sendNonConformitiesRequest();
        }

        // Queued right after the first chain starts, independent of the close and list requests.
        sendNonConfirmityTypeRequest();
    }
}
