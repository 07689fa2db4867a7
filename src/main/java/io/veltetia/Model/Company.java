/*
 * Top of the customer tree: a company with its clients, stored in Realm and converted to and from
 * JSON. parseFromJsonObject reads the id and name, then builds each Client with the company id,
 * and this cascades into branches and departments. getJsonString writes the same nesting back out.
 */
package io.veltetia.Model;

import android.util.Log;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Company extends RealmObject implements ICustomer, Serializable, Jsonable<Company> {

    private static final String TAG = Company.class.getSimpleName();

    @PrimaryKey
    private long id;
    private String name;
    private RealmList<Client> clients;

    public Company() {
    }

    /**
     * Replaces clients with a fresh list holding the given ones. getClients returns the stored
     * list itself rather than a copy.
     */
    public void setClients(List<Client> mClients) {
        this.clients = new RealmList<Client>();
        clients.addAll(mClients);
    }

    public RealmList<Client> getClients() {
        return clients;
    }

    @Override
    public Company parseFromJsonObject(JSONObject jsonObject) {
        // Id and name share one try, so a missing id also leaves name unread. A missing clients
        // array only logs, and the earlier list is kept.
        try {
            this.id = jsonObject.getInt("id");
            this.name = jsonObject.getString("name");
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting id or name " + e.getMessage());
        }

        try {
            JSONArray clientsJsonArray = jsonObject.getJSONArray("clients");
            this.clients = new RealmList<Client>();

            // Clients are created with this company's id, so the id has to be parsed above first.
            for (int i = 0; i < clientsJsonArray.length(); i++) {
                clients.add(new Client(id).parseFromJsonObject(clientsJsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting clients array " + e.getMessage());
        }
        return this;
    }

    @Override
    public String getJsonString() {
        // Each client's JSON is followed by a comma, and the final comma is dropped. One client
        // gives [C], and none give [].
        String jsonString = "{id:" + id + ", name:\"" + name + "\", clients:[";
        if (clients != null && clients.size() != 0) {

            for (Client c : clients) {
                jsonString += c.getJsonString() + ",";
            }
            jsonString = jsonString.substring(0, jsonString.length() - 1);
        }
        return jsonString + "]}";
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
