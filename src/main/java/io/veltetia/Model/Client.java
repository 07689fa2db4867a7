/*
 * Represents a client of a company, with its branches, as a Realm object filled from JSON and
 * written back to it. Company creates each Client with the company id and then calls
 * parseFromJsonObject. That method builds one ClientBranch per entry of the clientsbranchs array,
 * passing in this client's id. getJsonString nests each branch's own JSON, so the output covers
 * the branch and department tree.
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

public class Client extends RealmObject implements ICustomer, Serializable, Jsonable<Client> {

    private static final String TAG = Client.class.getSimpleName();

    private long companyID;

    @PrimaryKey
    private long id;
    private String name;
    private String title;
    private RealmList<ClientBranch> branches;

    /**
     * Title starts empty so that getTitle has a value before any parse.
     */
    public Client() {
        this.title = "";
    }

    public Client(long companyID) {
        this.title = "";
        this.companyID = companyID;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        // A JSON null read with getString arrives as the text null, and both getters show it as
        // empty.
        if (name.equals("null")) {
            return "";
        }
        return name;
    }

    public String getTitle() {
        if (title.equals("null")) {
            return "";
        }
        return title;
    }

    public long getCompanyID() {
        return companyID;
    }

    public List<ClientBranch> getBranches() {
        return branches;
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
     * Copies the given items into a new list, replacing the old one. addBranch requires branches
     * to have been set first, either here or by a parse.
     */
    public void setBranches(List<ClientBranch> branches) {
        this.branches = new RealmList<ClientBranch>();
        this.branches.addAll(branches);
    }

    public void addBranch(ClientBranch branch) {
        branches.add(branch);
    }

    @Override
    public Client parseFromJsonObject(JSONObject jsonObject) {
        try {
            // Each step has its own try, so a missing or mistyped key only logs and leaves that
            // field as it was. Name and title share one try, so a missing name also skips title.
            this.id = jsonObject.getInt("id");
        } catch (JSONException e) {
            Log.e(TAG, "Error getting id" + e.getMessage());
        }
        try {
            this.companyID = jsonObject.getInt("firmid");
        } catch (JSONException e) {
            Log.e(TAG, "Error getting companyID" + e.getMessage());
        }
        try {
            this.name = jsonObject.getString("name");
            this.title = jsonObject.getString("title");
        } catch (JSONException e) {
            Log.e(TAG, "Error getting strings " + e.getMessage());
        }

        try {
            // The id must already be parsed at this point, because each branch is created with it.
            // If the array is missing, the earlier branches are kept.
            JSONArray branchs = jsonObject.getJSONArray("clientsbranchs");
            this.branches = new RealmList<ClientBranch>();

            for (int i = 0; i < branchs.length(); i++) {
                branches.add(new ClientBranch(id).parseFromJsonObject(branchs.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting branchs array " + e.getMessage());
        }
        return this;
    }

    @Override
    public String getJsonString() {
        String jsonString =
                "{id:" + id + ", name:\"" + name
                        + "\", title:\"" + title
                        + "\", firmid:" + companyID + ", clientsbranchs:[";
        // Each branch is followed by a comma, and the last character is cut after the loop.
        // Branches A and B give [A,B], and an empty or null list gives []. companyID is written
        // under the key firmid.
        if (branches != null && branches.size() != 0) {
            for (ClientBranch b : branches) {
                jsonString += b.getJsonString();
                jsonString += ",";
            }
            jsonString = jsonString.substring(0, jsonString.length() - 1);
        }
        return jsonString + "]}";
    }
}
