/*
 * Stores a sub-department as a Realm object with an id, a name and the ID of its parent
 * department, reached through the ICustomer and Jsonable methods. parseFromJsonObject reads "id"
 * and "name" into the existing instance, and getJsonString writes both back.
 */
package io.veltetia.Model;

import android.util.Log;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class SubDepartmant extends RealmObject implements ICustomer, Jsonable<SubDepartmant> {

    private static final String TAG = SubDepartmant.class.getSimpleName();

    @PrimaryKey
    private long id;
    private long departmantID;
    private String name;

    public SubDepartmant(long departmantID) {
        this.departmantID = departmantID;
    }

    public SubDepartmant() {
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {

    }

    public long getDepartmantID() {
        return departmantID;
    }

    @Override
    public SubDepartmant parseFromJsonObject(JSONObject jsonObject) {
        try {
            // A JSONException is logged and swallowed and the same object is still returned: if
            // "id" is missing nothing changes, while if only "name" is missing the id is already
            // set.
            this.id   = jsonObject.getInt("id");
            this.name = jsonObject.getString("name");
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting id or name " +  e.getMessage());
        }
        return this;
    }

    @Override
    public String getJsonString() {
        return "{" +
                "id:" + this.id + ", " +
                "name:" + JSONObject.quote(String.valueOf(this.name)) +
                "}";
    }
}
