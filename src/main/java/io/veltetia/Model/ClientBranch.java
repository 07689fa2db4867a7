package io.veltetia.Model;

import android.util.Log;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_veltetia_Model_ClientBranchRealmProxyInterface;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientBranch extends RealmObject implements ICustomer, Serializable, Jsonable<ClientBranch>,
        io_veltetia_Model_ClientBranchRealmProxyInterface {

    private static final String TAG = ClientBranch.class.getSimpleName();

    @PrimaryKey
    private long id;
    private long clientID;
    private String name;
    private String title;
    private RealmList<Department> departments;

    public ClientBranch(long clientId) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$clientID(clientId);
    }

    public ClientBranch() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long getId() {
        return realmGet$id();
    }

    public long getClientID() {
        return realmGet$clientID();
    }

    @Override
    public String getName() {
        return realmGet$name();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public List<Department> getDepartments() {
        return realmGet$departments();
    }

    @Override
    public void setId(long id) {
        realmSet$id(id);
    }

    @Override
    public void setName(String name) {
        realmSet$name(name);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setDepartments(List<Department> departments) {
        realmSet$departments(new RealmList<Department>());
        realmGet$departments().addAll(departments);
    }

    @Override
    public ClientBranch parseFromJsonObject(JSONObject jsonObject) {

        try {
            realmSet$id(jsonObject.getInt("id"));
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting id " + e.getMessage());
        }
        try {
            realmSet$name(jsonObject.getString("name"));
            realmSet$title(jsonObject.getString("title"));
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting strings " + e.getMessage());
        }
        try {
            JSONArray departments = jsonObject.getJSONArray("departments");
            realmSet$departments(new RealmList<Department>());

            for (int i = 0; i < departments.length(); i++) {
                realmGet$departments().add(new Department(realmGet$id()).parseFromJsonObject(departments.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting depertmants array " + e.getMessage());
        }

        return this;
    }

    @Override
    public String getJsonString() {
        String jsonString =
                "{id:" + realmGet$id() + ", name:\"" + realmGet$name()
                        + "\", title:\"" + realmGet$title()
                        + "\", departments:[";
        if (realmGet$departments() != null && realmGet$departments().size() != 0) {

            for (Department d : realmGet$departments()) {
                jsonString += d.getJsonString() + ",";
            }
            jsonString = jsonString.substring(0, jsonString.length() - 1);
        }
        return jsonString + "]}";
    }

    @Override
    public long realmGet$clientID() {
        return clientID;
    }

    @Override
    public RealmList<Department> realmGet$departments() {
        return departments;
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
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$clientID(long clientID) {
        this.clientID = clientID;
    }

    @Override
    public void realmSet$departments(RealmList<Department> departments) {
        this.departments = departments;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
