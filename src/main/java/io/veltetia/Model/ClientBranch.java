/*
 * Represents one branch of a client, holding its departments, as a Realm object read from JSON and
 * written back to it. Client passes its own id through the constructor. parseFromJsonObject then
 * builds one Department per departments entry, giving each this branch's id. clientID is set only
 * by that constructor: it is neither read from JSON nor written to it.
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

public class ClientBranch extends RealmObject implements ICustomer, Serializable, Jsonable<ClientBranch> {

    private static final String TAG = ClientBranch.class.getSimpleName();

    @PrimaryKey
    private long id;
    private long clientID;
    private String name;
    private String title;
    private RealmList<Department> departments;

    /**
     * Used by Client while parsing; the no-argument constructor leaves clientID at 0.
     */
    public ClientBranch(long clientId) {
        this.clientID = clientId;
    }

    public ClientBranch() {
    }

    @Override
    public long getId() {
        return id;
    }

    public long getClientID() {
        return clientID;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * No empty default is set here, so name and title are null until set or parsed. A JSON null
     * comes back as the text null.
     */
    public String getTitle() {
        return title;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Replaces the list with a fresh one holding the given departments.
     */
    public void setDepartments(List<Department> departments) {
        this.departments = new RealmList<Department>();
        this.departments.addAll(departments);
    }

    @Override
    public ClientBranch parseFromJsonObject(JSONObject jsonObject) {

        // Each group is caught on its own. A failing id keeps its old value, a missing name also
        // skips title, and a missing departments array keeps the old list.
        try {
            this.id = jsonObject.getInt("id");
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting id " + e.getMessage());
        }
        try {
            this.name = jsonObject.getString("name");
            this.title = jsonObject.getString("title");
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting strings " + e.getMessage());
        }
        try {
            JSONArray departments = jsonObject.getJSONArray("departments");
            this.departments = new RealmList<Department>();

            // Departments receive this branch's id, which is why id is read first.
            for (int i = 0; i < departments.length(); i++) {
                this.departments.add(new Department(id).parseFromJsonObject(departments.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting depertmants array " + e.getMessage());
        }

        return this;
    }

    @Override
    public String getJsonString() {
        String jsonString =
                "{id:" + id + ", name:\"" + name
                        + "\", title:\"" + title
                        + "\", departments:[";
        // Each department is followed by a comma, and the last one is cut afterwards. Three
        // departments give [D1,D2,D3], and none give [].
        if (departments != null && departments.size() != 0) {

            for (Department d : departments) {
                jsonString += d.getJsonString() + ",";
            }
            jsonString = jsonString.substring(0, jsonString.length() - 1);
        }
        return jsonString + "]}";
    }
}
