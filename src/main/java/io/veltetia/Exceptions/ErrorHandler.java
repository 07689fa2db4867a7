/*
 * Uploads an error text to the server, wrapped in a JSON report with the device's build details.
 * sendErrorToServer builds the report with getErrorJsonStr, gets a POST request carrying the
 * user's auth from HttpHelper, and adds it to the shared Volley queue. The same object receives
 * the reply, and both success and failure are only logged. The call returns before the request
 * completes.
 */
package io.veltetia.Exceptions;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.veltetia.Network.HttpHelper;
import io.veltetia.Network.VolleySingleton;
import io.veltetia.Util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an error report together with some device infos to the server.
 */

public class ErrorHandler implements Response.Listener<String>, Response.ErrorListener {

    private static final String TAG = ErrorHandler.class.getSimpleName();

    private Context mContext;
    private String mUserAuth;

    public ErrorHandler(Context context, String userAuth) {
        mContext = context;
        mUserAuth = userAuth;
    }

    /**
     * Without an auth value nothing is queued and only an error is logged.
     */
    public void sendErrorToServer(String errorMsg) {
        if (mUserAuth != null) {
            StringRequest request = new HttpHelper(mContext)
                    .createPostErrorRequest(mUserAuth, getErrorJsonStr(errorMsg), this, this);
            VolleySingleton.getInstance(mContext).addToRequestQueue(request);
        } else {
            Log.e(TAG, "Error while posting error. User is null");
        }
    }

    /**
     * Keys are unquoted and only the error message is escaped with JSONObject.quote; the build
     * fields are placed between plain quotes. Parsing and re-serializing yields strict JSON. If
     * the parse fails, the report becomes an empty string, and that is still posted.
     */
    private String getErrorJsonStr(String errorMsg) {
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("{error_cause:");
        errorReport.append(JSONObject.quote(errorMsg));
        errorReport.append(",time:\"");
        errorReport.append(DateUtil.getCurrentAsStampString()).append('"');
        errorReport.append(",Brand: \"");
        errorReport.append(android.os.Build.BRAND).append('"');
        errorReport.append(",Device: \"");
        errorReport.append(android.os.Build.DEVICE).append('"');
        errorReport.append(",Model: \"");
        errorReport.append(android.os.Build.MODEL).append('"');
        errorReport.append(",Product: \"");
        errorReport.append(android.os.Build.PRODUCT).append("\"");

        errorReport.append(",Release: \"");
        errorReport.append("1.9.4").append('"');
        errorReport.append(",Incremental: \"");
        errorReport.append(android.os.Build.VERSION.INCREMENTAL).append("\"}");

        try {
            return new JSONObject(errorReport.toString()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Volley calls these two methods on delivery. Neither retries the request nor reports back to
     * the caller.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "Error while sending error msg to server.");
    }

    @Override
    public void onResponse(String response) {
        Log.i(TAG, "Send error message to server successful");
    }
}
