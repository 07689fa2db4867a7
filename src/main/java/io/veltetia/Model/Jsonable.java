/*
 * Two-way JSON contract: fill this object from a JSONObject and return it, or render it as text.
 */
package io.veltetia.Model;

import org.json.JSONException;
import org.json.JSONObject;

public interface Jsonable<T>{
    T parseFromJsonObject(JSONObject jsonObject) throws JSONException;
    String getJsonString();
}
