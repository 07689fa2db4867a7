/*
 * Represents a Realm-stored insecticide with its active ingredients, filled from server JSON. Any
 * JSONException is passed up to the caller instead of being caught. Only the id and name are
 * written back out.
 */
package io.veltetia.Model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Insecticide extends RealmObject implements Serializable, Jsonable<Insecticide>{
    @PrimaryKey
    private int id;
    private String name;
    private RealmList<ActiveIngredent> activeIngredients;

    public Insecticide(){}

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ActiveIngredent> getActiveIngredients() {
        return activeIngredients;
    }

    @Override
    public Insecticide parseFromJsonObject(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        JSONArray meds = jsonObject.getJSONArray("meds");
        this.activeIngredients = new RealmList<ActiveIngredent>();
        for(int i=0; i<meds.length(); i++)
            this.activeIngredients.add(new ActiveIngredent().parseFromJsonObject(meds.getJSONObject(i)));
        return this;
    }

    @Override
    public String getJsonString() {
        // The active ingredients are left out of this output.
        return "{id:" + this.id + ", name:\"" + this.name + "\"}";
    }
}
