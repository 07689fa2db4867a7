/*
 * Builds Volley requests for one backend, whose base address comes from a develop flag and can be
 * overridden by JVM system properties. The constructor reads the device ID and develop flag from
 * PrefencesHelper and records the default locale language. Each create method builds its endpoint
 * address and appends those two values as query parameters through addDeviceIDandLangToUrl.
 * Methods other than createLoginRequest send the caller's token under the AUTHORIZATION header,
 * and all requests share the same long-timeout retry policy. Callers must add the returned request
 * to a Volley queue themselves, since nothing here sends it.
 */
package io.veltetia.Network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import io.veltetia.Data.PrefencesHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//Class for preparing correct request for server.
public final class HttpHelper {
    /**
     * Header name under which every method except createLoginRequest sends the auth token it
     * receives.
     */
    private static final String AUTH_HEADER_KEY = "AUTHORIZATION";
    /**
     * Initial timeout in milliseconds passed to DefaultRetryPolicy; 999000 ms is about 16.6
     * minutes per attempt.
     */
    private static final int REQUEST_TIMEOUT = 999000;
    private static final String URL_DEVELOP = "https://dev.backend.example";
    private static final String URL_USER = "https://backend.example";
    private static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * mDeviceID and mLang are set only in the constructor; URL can be replaced later by updateURL.
     */
    private String mDeviceID = "";
    private String URL = "";
    private String mLang = "";


    public HttpHelper(Context cx){
        PrefencesHelper ph = new PrefencesHelper(cx);
        mDeviceID = ph.getUniqeID();
        // Must run before any create method is used, because URL starts empty and request
        // addresses would otherwise be bare paths.
        updateURL(ph.getIsDevelop());
        try {
            mLang = Locale.getDefault().getLanguage();
        }catch (RuntimeException e){
            mLang = "tr";
        }
    }

    public JsonObjectRequest createLoginRequest(String uname, String Password, Response.Listener<JSONObject> respListener, Response.ErrorListener errorListener){
        // The query ends with "&" so addDeviceIDandLangToUrl can append directly; e.g. uname "a b"
        // gives "/api/login/?u=a%20b&p=...&deviceid=ID&lang=en". Only the credentials in the URL
        // are sent, with no auth header.
        String reqUrl = URL + "/api/login/?u=" + Uri.encode(uname) + "&p=" + Uri.encode(Password) + "&";
        reqUrl = addDeviceIDandLangToUrl(reqUrl);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, reqUrl, null, respListener, errorListener);
        // DefaultRetryPolicy takes the initial timeout, retry count and backoff multiplier; only
        // the timeout departs from Volley's defaults.
        jor.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jor;
    }

    public JsonObjectRequest createPackageRequest(final String auth, Response.Listener<JSONObject> respListener, Response.ErrorListener errorListener){
        String reqUrl = URL + "/api/Insectrampackage1?";
        reqUrl = addDeviceIDandLangToUrl(reqUrl);

        // Built once and returned by every getHeaders call of this request, so each retry sends
        // the same headers.
        final Map<String, String> headerMap = new HashMap<>();
        headerMap.put(AUTH_HEADER_KEY, auth);

        // POST with a null JSON body, so the server receives only the query parameters and the
        // auth header.
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, reqUrl, null, respListener, errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerMap;
            }
        };
        jor.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jor;
    }

    public JsonObjectRequest createNonConfirmitiesRequest(final String auth, Response.Listener<JSONObject> respListener, Response.ErrorListener errorListener){
        String reqUrl = URL + "/api/conformities?";
        reqUrl = addDeviceIDandLangToUrl(reqUrl);

        final Map<String, String> headerMap = new HashMap<>();
        headerMap.put(AUTH_HEADER_KEY, auth);
        // Display name of the language, such as "English" in an English locale, unlike the
        // two-letter code in the lang parameter; it is read when the request is created.
        headerMap.put("LANGUAGE", Locale.getDefault().getDisplayLanguage());

        // Unlike the other token-based JSON requests, this one is a GET.
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, reqUrl, null, respListener, errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerMap;
            }
        };
        jor.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jor;
    }

    public JsonObjectRequest createNonConfirmityTypesRequest(final String auth, Response.Listener<JSONObject> respListener, Response.ErrorListener errorListener){
        String reqUrl = URL + "/api/Nonconformitytypes?";
        reqUrl = addDeviceIDandLangToUrl(reqUrl);

        final Map<String, String> headerMap = new HashMap<>();
        headerMap.put(AUTH_HEADER_KEY, auth);
        headerMap.put("LANGUAGE", Locale.getDefault().getDisplayLanguage());

        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, reqUrl, null, respListener, errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerMap;
            }
        };
        jor.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jor;
    }

    public JsonObjectRequest createMedsRequest(final String auth, Response.Listener<JSONObject> respListener, Response.ErrorListener errorListener){
        String reqUrl = URL + "/api/Getmeds?";
        reqUrl = addDeviceIDandLangToUrl(reqUrl);

        final Map<String, String> headerMap = new HashMap<>();
        headerMap.put(AUTH_HEADER_KEY, auth);

        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, reqUrl, null, respListener, errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerMap;
            }
        };
        jor.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jor;
    }

    public StringRequest createPostUserDataRequest(final String auth, final String userJsonString, Response.Listener<String> respListener, Response.ErrorListener errorListener){
        String reqUrl = URL + "/api/Package3?";
        reqUrl = addDeviceIDandLangToUrl(reqUrl);
        // StringRequest hands the response to respListener as raw text instead of a parsed
        // JSONObject.
        StringRequest strReq = new StringRequest(Request.Method.POST, reqUrl, respListener, errorListener){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the caller's JSON text as UTF-8 to match getBodyContentType; a null
                    // string sends no body at all.
                    return userJsonString == null ? null : userJsonString.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", userJsonString, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built on each call, holding the token under AUTH_HEADER_KEY
                // together with a Content-Type entry.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put(AUTH_HEADER_KEY, auth);

                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return strReq;
    }

    public StringRequest createPostNonConfirmitesRequest(final String auth, final JSONArray conformities, final Response.Listener<String> responseListner, Response.ErrorListener errListener){
        String reqUrl = URL + "/api/addconformities?";
        reqUrl = addDeviceIDandLangToUrl(reqUrl);

        // The body is the JSON array supplied by the caller, produced in getBody below.
        StringRequest strReq = new StringRequest(Request.Method.POST, reqUrl,  responseListner, errListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put(AUTH_HEADER_KEY, auth);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
        public byte[] getBody() {
            // JSONArray.toString gives the compact JSON text of every element; getBytes() uses the
            // platform default charset.
            return conformities.toString().getBytes();
        }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return strReq;
    }

    public StringRequest createCloseNonConformitiesRequest(final String auth, final JSONArray conformities, final Response.Listener<String> responseListner, Response.ErrorListener errListener){
        String reqUrl = URL + "/api/closeconformities?";
        reqUrl = addDeviceIDandLangToUrl(reqUrl);

        StringRequest strReq = new StringRequest(Request.Method.POST, reqUrl,  responseListner, errListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put(AUTH_HEADER_KEY, auth);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Same body format as createPostNonConfirmitesRequest; only the endpoint path
                // differs.
                return conformities.toString().getBytes();
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return strReq;
    }

    public StringRequest createPostErrorRequest(final String auth, final String error, final Response.Listener<String> responseListner, Response.ErrorListener errListener){
        String reqUrl = URL + "/api/Errors?";
        reqUrl = addDeviceIDandLangToUrl(reqUrl);

        StringRequest strReq = new StringRequest(Request.Method.POST, reqUrl,  responseListner, errListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put(AUTH_HEADER_KEY, auth);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The error text is sent unchanged as the body, while getBodyContentType labels it
                // as JSON.
                return error.getBytes();
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return strReq;
    }

    /**
     * A set system property wins over the constant; e.g. with develop true and
     * veltetia.url.develop unset, URL becomes URL_DEVELOP. Only requests created afterwards see
     * the change, because each create method reads URL when called.
     */
    public void updateURL(boolean develop){
        URL = develop ? System.getProperty("veltetia.url.develop", URL_DEVELOP)
                : System.getProperty("veltetia.url.user", URL_USER);
    }

    private String addDeviceIDandLangToUrl(String url){
        // Appends without a separator, so every caller's url must already end in "?" or "&"; e.g.
        // "/api/Getmeds?" becomes "/api/Getmeds?deviceid=ID&lang=en". Neither value is URL-encoded
        // here.
        url += "deviceid=" + mDeviceID + "&lang=" + mLang;
        return url;
    }
}
