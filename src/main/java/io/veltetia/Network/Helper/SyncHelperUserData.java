/*
 * Posts the device's work orders together with a version field. Only a reply containing "true"
 * starts the package download of firms and work orders into Realm. Login mode goes straight to the
 * download. Local work orders missing from the downloaded list are set to STATE_FINISHED and
 * marked synchronized. The shared flag becomes true only inside the download, so every post-stage
 * failure reports its current value, which is false on a fresh instance.
 */
package io.veltetia.Network.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import io.veltetia.Data.DatabaseHelperUser;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.Company;
import io.veltetia.Model.WorkOrder;
import io.veltetia.Network.HttpHelper;
import io.veltetia.Network.VolleySingleton;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Helper Class Is Responsible For sending app data (version & work-orders)
 * to server and then getting process data (company & work order data) from server.
 * The server may also answer with logout info for the client.
 */

public class SyncHelperUserData extends  SyncHelper {
    /**
     * When true, sync() skips the post and only downloads.
     */
    private boolean mIsLogingIn;
    private boolean mUserDataPosted = false;

    public SyncHelperUserData(VolleySingleton volleySingleton,
                              HttpHelper httpHelper,
                              Realm realm,
                              String auth,
                              boolean isLogingIn,
                              SyncListener listener) {
        super(volleySingleton, httpHelper, realm, auth, listener);
        mIsLogingIn = isLogingIn;
    }

    private void postUserData() {
        final List<WorkOrder> workOrders
                = DatabaseHelperWorkOrder.getWorkOrders(mRealm, true);

        //no need to post data, if there's nothing to post
        if (workOrders == null)
            return;

        // The body is built as text with unquoted keys and then parsed by JSONObject.
        // Re-serializing it with toString before sending gives the server quoted, standard JSON.
        StringBuilder dataJsonString = new StringBuilder();
        dataJsonString.append("{Version_name:1.9.4");
        dataJsonString.append(",").append("Workorders:[");

        // Each order is followed by a comma, and the last one is removed afterwards. For two
        // orders A and B this builds "[A,B," and then "[A,B]". With no orders the removal is
        // skipped and "Workorders:[]" is still posted.
        if (workOrders.size() > 0) {
            for (WorkOrder workOrder : workOrders)
                dataJsonString.append(workOrder.getJsonString()).append(',');

            dataJsonString.deleteCharAt(dataJsonString.lastIndexOf(","));
        }

        dataJsonString.append("]}");

        // the data is sent to the server as a string
        try {
            JSONObject dataJsonObj = new JSONObject(dataJsonString.toString());
            StringRequest request = mHttpHelper.createPostUserDataRequest(mAuth,
                    dataJsonObj.toString(),
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // "true" is checked before "logout", so a reply containing both counts
                            // as success. Only then are the posted orders marked synchronized and
                            // the download chained.
                            if (response.contains("true")) {
                                // working orders are succesfully posted onto server
                                // assign all posted work orders's synced status true
                                DatabaseHelperWorkOrder
                                        .setSyncronized(mRealm, workOrders);
                                mUserDataPosted = true;
                                sendUserDataPackageRequest();
                            } else if (response.contains("logout")) {
                                // A logout reply reports a device ID problem and ends the sync
                                // without downloading.
                                mSyncListener.onDeviceIDError();
                                mSyncListener.onSyncComplete(mSuccessfullySynced);

                            } else {
                                mSyncListener.onSomethingWrong("[PostData]Server Response: " + response);
                                mSyncListener.onSyncComplete(mSuccessfullySynced);
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Error while posting User Data : "
                                    + error.getMessage());
                            mSyncListener.onSomethingWrong(
                                    "Server Hatasi. " + error.getMessage());
                            mSyncListener.onSyncComplete(mSuccessfullySynced);
                        }
                    });

            mVolleySingelton.addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error while converting data json string ");
            mSyncListener.onSomethingWrong("[PostData]Bende json hatasi var");
            mSyncListener.onSyncComplete(mSuccessfullySynced);
        }
    }

    /**
     * Expects a data object holding a "Firms" array and a "Workorders" array.
     */
    private void sendUserDataPackageRequest() {
        JsonObjectRequest request = mHttpHelper.createPackageRequest(mAuth,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Object[] resp = checkResponse(response, false);

                        if ((Boolean) resp[RESPONSE_SUCCESS]) {
                            JSONObject jsonObject = (JSONObject) resp[RESPONSE_DATA];
                            // The flag is set true up front. Each of the two independent try
                            // blocks below can turn it false, and a failure while reading firms
                            // does not skip the work orders.
                            mSuccessfullySynced = true;

                            //get companyes data
                            try {
                                JSONArray companiesJsonArray =
                                        jsonObject.getJSONArray("Firms");

                                for (int i = 0; i < companiesJsonArray.length(); i++) {
                                    DatabaseHelperUser.insertCompany(mRealm, new Company()
                                            .parseFromJsonObject(companiesJsonArray.getJSONObject(i)));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "Error while getting companyes " + e.getMessage());
                                mSuccessfullySynced = false;
                            }

                            //get Work orders data
                            //UPDATE device's work order list
                            //work orders which are no more in the server's list get state 3
                            try {
                                // The local list is copied before the server's orders are
                                // inserted, so the comparison below sees only the orders that
                                // existed before this download.
                                List<WorkOrder> dbWorkOrders = new ArrayList<>(
                                        DatabaseHelperWorkOrder.getWorkOrders(mRealm, false));
                                List<WorkOrder> serverWorkOrders = new ArrayList<>();
                                JSONArray workOrdersJsonArray =
                                        jsonObject.getJSONArray("Workorders");

                                for (int i = 0; i < workOrdersJsonArray.length(); i++) {
                                    WorkOrder workOrder = new WorkOrder()
                                            .parseFromJsonObject(workOrdersJsonArray.getJSONObject(i));
                                    DatabaseHelperWorkOrder.insertWorkOrder(mRealm, workOrder);
                                    serverWorkOrders.add(workOrder);
                                }

                                for (int i = 0; i < dbWorkOrders.size(); i++) {
                                    WorkOrder workOrder = dbWorkOrders.get(i);
                                    // Membership relies on WorkOrder.equals matching a stored
                                    // order to its freshly parsed copy.
                                    if (!serverWorkOrders.contains(workOrder)) {
                                        DatabaseHelperWorkOrder.updateWorkOrderState(mRealm,
                                                workOrder, WorkOrder.STATE_FINISHED,
                                                null, null);
                                        DatabaseHelperWorkOrder.setSyncronized(mRealm, workOrder);
                                    }
                                }

                            } catch (JSONException e) {
                                Log.e(TAG, "Error while getting workorders " + e.getMessage());
                                mSuccessfullySynced = false;
                            }

                        /*
                        * Server sends back "logout" as error
                        * when the device has to log out
                        */
                        } else {
                            // A "logout" error reports a device ID problem instead of a generic
                            // message. The flag is not changed here.
                            boolean deviceIDError = resp[RESPONSE_ERROR].equals("logout");
                            if (deviceIDError)
                                mSyncListener.onDeviceIDError();
                            else
                                mSyncListener.onSomethingWrong((String) resp[RESPONSE_ERROR]);
                        }

                        // Reached from both branches, so a response always produces one completion
                        // call.
                        mSyncListener.onSyncComplete(mSuccessfullySynced);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null) {
                            // not every volley error has a cause
                            Throwable cause = error.getCause() != null ? error.getCause() : error;
                            Log.e(TAG, "Error while getting User Data : " +
                                    cause.getMessage());
                            mSyncListener.onSomethingWrong(
                                    "Error while getting User Data : " + cause.getMessage());
                            mSyncListener.onSyncComplete(mSuccessfullySynced);
                        }
                    }
                });

        mVolleySingelton.getRequestQueue().add(request);
    }

    @Override
    public void sync() {
        // In normal mode the download happens only after the post reply contains "true".
        if(!mIsLogingIn)
            postUserData();
        else {
            //There's no data need to be posted to server
            //mUserDataPosted flag becomes true
            //and sendUserDataPackageRequest is called to get process data
            mUserDataPosted = true;
            sendUserDataPackageRequest();
        }
    }
}
