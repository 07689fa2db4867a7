/*
 * Stores one active ingredient, with its id, name and unit, in Realm and converts it to and from
 * JSON text.
 */
package io.veltetia.Model;

import io.realm.RealmObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveIngredent extends RealmObject implements Serializable, Jsonable<ActiveIngredent> {

    private int id;
    private String name;
    private String unit;

    public ActiveIngredent() {
    }

    /**
     * Each getInt or getString throws JSONException when its key is missing, so the parse fails
     * partway, with earlier fields already set.
     */
    @Override
    public ActiveIngredent parseFromJsonObject(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        this.unit = jsonObject.getString("unit");
        return this;
    }

    @Override
    public String getJsonString() {
        // Writes unquoted keys in the lenient form org.json accepts: id 3, name X and unit ml give
        // {id:3, name:"X", unit:"ml"}.
        return "{id:" + id + ", name:\"" + name + "\", unit:\"" + unit + "\"}";
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }
}
