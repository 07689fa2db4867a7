package io.veltetia.Model;

import android.util.Log;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_veltetia_Model_CompanyRealmProxyInterface;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Company extends RealmObject implements ICustomer, Serializable, Jsonable<Company>,
        io_veltetia_Model_CompanyRealmProxyInterface {

    private static final String TAG = Company.class.getSimpleName();

    @PrimaryKey
    private long id;
    private String name;
    private RealmList<Client> clients;

    public Company() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setClients(List<Client> mClients) {
        realmSet$clients(new RealmList<Client>());
        realmGet$clients().addAll(mClients);
    }

    public RealmList<Client> getClients() {
        return realmGet$clients();
    }

    @Override
    public Company parseFromJsonObject(JSONObject jsonObject) {
        try {
            realmSet$id(jsonObject.getInt("id"));
            realmSet$name(jsonObject.getString("name"));
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting id or name " + e.getMessage());
        }

        try {
            JSONArray clientsJsonArray = jsonObject.getJSONArray("clients");
            realmSet$clients(new RealmList<Client>());

            for (int i = 0; i < clientsJsonArray.length(); i++) {
                realmGet$clients().add(new Client(realmGet$id()).parseFromJsonObject(clientsJsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting clients array " + e.getMessage());
        }
        return this;
    }

    @Override
    public String getJsonString() {
        String jsonString = "{id:" + realmGet$id() + ", name:\"" + realmGet$name() + "\", clients:[";
        if (realmGet$clients() != null && realmGet$clients().size() != 0) {

            for (Client c : realmGet$clients()) {
                jsonString += c.getJsonString() + ",";
            }
            jsonString = jsonString.substring(0, jsonString.length() - 1);
        }
        return jsonString + "]}";
    }

    @Override
    public long getId() {
        return realmGet$id();
    }

    @Override
    public String getName() {
        return realmGet$name();
    }

    @Override
    public void setId(long id) {
        realmSet$id(id);
    }

    @Override
    public void setName(String name) {
        realmSet$name(name);
    }

    @Override
    public RealmList<Client> realmGet$clients() {
        return clients;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$clients(RealmList<Client> clients) {
        this.clients = clients;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
