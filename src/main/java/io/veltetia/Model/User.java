/*
 * Stores a user as a Realm object keyed by an integer id, with a name, an auth string and a type,
 * and marks it Serializable. parseFromJsonObject fills it from server JSON and getJsonString
 * writes the same four fields out.
 */
package io.veltetia.Model;

import android.util.Log;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends RealmObject implements Serializable,Jsonable<User> {

    private static final String TAG = User.class.getSimpleName();

    @PrimaryKey
    private int id;
    private String nameSurname;
    private String auth;
    private String type;

    public User(int id, String nameSurname, String company, String auth)
    {
        this.id          = id;
        this.nameSurname = nameSurname;
        this.auth        = auth;
    }

    public User()
    {
    }

    public int getId() {
        return this.id;
    }

    public String getNameSurname() {
        // Name and auth read as empty text when null, while getType returns null as stored.
        return this.nameSurname == null ? "" : this.nameSurname;
    }
    public String getAuth() {
        return this.auth == null ? "" : this.auth;
    }
    public String getType() {
        return this.type;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setNameSurname(String nameSurname) {
        this.nameSurname = nameSurname;
    }
    public void setAuth(String auth) {
        this.auth = auth;
    }
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public User parseFromJsonObject(JSONObject jsonObject) {
        // Fields are set in order, so a JSONException partway, for example a missing "type",
        // leaves id, name and auth already changed even though the method then returns null;
        // callers must check for null.
        try {
            setId(jsonObject.getInt("id"));
            setNameSurname(jsonObject.getString("namesurname"));
            setAuth(jsonObject.getString("auth"));
            setType(jsonObject.getString("type"));

            return this;

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Json Error while parsing user.");
            return null;
        }
    }

    @Override
    public String getJsonString() {
        // Only the name goes through JSONObject.quote; auth and type are placed between quotes as
        // they stand, and a null in either is written as the text null.
        return "{" +
                "id:" + this.id + ", " +
                "namesurname:" + JSONObject.quote(String.valueOf(this.nameSurname)) + ", " +
                "auth:\"" + this.auth + "\", " +
                "type:\"" + this.type + "\"" +
                "}";
    }
}
