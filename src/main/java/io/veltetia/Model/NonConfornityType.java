/*
 * Stores a nonconformity type as a Realm object keyed by an integer id with a display name;
 * parseFromJsonObject fills both from "id" and "name" in place, throwing JSONException if either
 * is missing, and getJsonString writes them back with the name between quotes as it stands.
 */
package io.veltetia.Model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class NonConfornityType extends RealmObject implements Jsonable<NonConfornityType> {

    @PrimaryKey
    private int    id;
    private String name;

    public NonConfornityType(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public NonConfornityType() {
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public NonConfornityType parseFromJsonObject(JSONObject jsonObject) throws JSONException {
        this.id   = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        return this;
    }

    @Override
    public String getJsonString() {
        return "{" +
                "id:" + this.id + ", " +
                "name:\"" + this.name + "\"" +
                "}";
    }
}
