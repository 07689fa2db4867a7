package io.veltetia.Model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_veltetia_Model_ActiveIngredentRealmProxyInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveIngredent extends RealmObject implements Serializable, Jsonable<ActiveIngredent>,
        io_veltetia_Model_ActiveIngredentRealmProxyInterface {

    private int id;
    private String name;
    private String unit;

    public ActiveIngredent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public ActiveIngredent parseFromJsonObject(JSONObject jsonObject) throws JSONException {
        realmSet$id(jsonObject.getInt("id"));
        realmSet$name(jsonObject.getString("name"));
        realmSet$unit(jsonObject.getString("unit"));
        return this;
    }

    @Override
    public String getJsonString() {
        return "{id:" + realmGet$id() + ", name:\"" + realmGet$name() + "\", unit:\"" + realmGet$unit() + "\"}";
    }

    public int getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getUnit() {
        return realmGet$unit();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$unit() {
        return unit;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$unit(String unit) {
        this.unit = unit;
    }
}
