package io.veltetia.Model;

import android.util.Log;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_veltetia_Model_ClientRealmProxyInterface;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client extends RealmObject implements ICustomer, Serializable, Jsonable<Client>,
        io_veltetia_Model_ClientRealmProxyInterface {

    private static final String TAG = Client.class.getSimpleName();

    private long companyID;

    @PrimaryKey
    private long id;
    private String name;
    private String title;
    private RealmList<ClientBranch> branches;

    public Client() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$title("");
    }

    public Client(long companyID) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$title("");
        realmSet$companyID(companyID);
    }

    @Override
    public long getId() {
        return realmGet$id();
    }

    @Override
    public String getName() {
        if (realmGet$name().equals("null")) {
            return "";
        }
        return realmGet$name();
    }

    public String getTitle() {
        if (realmGet$title().equals("null")) {
            return "";
        }
        return realmGet$title();
    }

    public long getCompanyID() {
        return realmGet$companyID();
    }

    public List<ClientBranch> getBranches() {
        return realmGet$branches();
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

    public void setBranches(List<ClientBranch> branches) {
        realmSet$branches(new RealmList<ClientBranch>());
        realmGet$branches().addAll(branches);
    }

    public void addBranch(ClientBranch branch) {
        realmGet$branches().add(branch);
    }

    @Override
    public Client parseFromJsonObject(JSONObject jsonObject) {
        try {
            realmSet$id(jsonObject.getInt("id"));
        } catch (JSONException e) {
            Log.e(TAG, "Error getting id" + e.getMessage());
        }
        try {
            realmSet$companyID(jsonObject.getInt("firmid"));
        } catch (JSONException e) {
            Log.e(TAG, "Error getting companyID" + e.getMessage());
        }
        try {
            realmSet$name(jsonObject.getString("name"));
            realmSet$title(jsonObject.getString("title"));
        } catch (JSONException e) {
            Log.e(TAG, "Error getting strings " + e.getMessage());
        }

        try {
            JSONArray branchs = jsonObject.getJSONArray("clientsbranchs");
            realmSet$branches(new RealmList<ClientBranch>());

            for (int i = 0; i < branchs.length(); i++) {
                realmGet$branches().add(new ClientBranch(realmGet$id()).parseFromJsonObject(branchs.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting branchs array " + e.getMessage());
        }
        return this;
    }

    @Override
    public String getJsonString() {
        String jsonString =
                "{id:" + realmGet$id() + ", name:\"" + realmGet$name()
                        + "\", title:\"" + realmGet$title()
                        + "\", firmid:" + realmGet$companyID() + ", clientsbranchs:[";
        if (realmGet$branches() != null && realmGet$branches().size() != 0) {
            for (ClientBranch b : realmGet$branches()) {
                jsonString += b.getJsonString();
                jsonString += ",";
            }
            jsonString = jsonString.substring(0, jsonString.length() - 1);
        }
        return jsonString + "]}";
    }

    @Override
    public RealmList<ClientBranch> realmGet$branches() {
        return branches;
    }

    @Override
    public long realmGet$companyID() {
        return companyID;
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
    public void realmSet$branches(RealmList<ClientBranch> branches) {
        this.branches = branches;
    }

    @Override
    public void realmSet$companyID(long companyID) {
        this.companyID = companyID;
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
