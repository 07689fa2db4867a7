/*
 * Represents a Realm-stored department with an id, a name and child SubDepartmant records. It
 * fills itself from server JSON and writes itself back, nesting each child's JSON. branchID comes
 * only from the constructor and is neither parsed nor written.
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

public class Department extends RealmObject implements ICustomer, Serializable, Jsonable<Department> {
    private static final String TAG = Department.class.getSimpleName();
    @PrimaryKey
    protected long id;
    protected String name;
    private RealmList<SubDepartmant> subDepartments;
    private long branchID;

    public Department(long branchID){
        this.branchID = branchID;
    }

    public Department(){}

    @Override
    public long getId() {
        return id;
    }

    public long getBranchID() {
        return branchID;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<SubDepartmant> getSubDepartments() {
        return subDepartments;
    }

    /**
     * Copies the given elements into a new RealmList rather than keeping the caller's list.
     */
    public void setSubDepartments(List<SubDepartmant> subDepartments) {
        this.subDepartments = new RealmList<SubDepartmant>();
        this.subDepartments.addAll(subDepartments);
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Department parseFromJsonObject(JSONObject jsonObject) {
        // The id is read first because the sub-department loop below passes this.id to each child.
        // If this block fails, the children get whatever id was already set.
        try {
            this.id = jsonObject.getInt("id");
            this.name = jsonObject.getString("name");
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting id or name " + e.getMessage());
        }
        try {
            // The list is replaced only after the array is found, so a missing key keeps the old
            // list. A bad element partway through leaves the entries before it in the list.
            JSONArray subDprtmns = jsonObject.getJSONArray("subdepartments");
            this.subDepartments = new RealmList<SubDepartmant>();
            for(int i=0; i<subDprtmns.length(); i++) {
                this.subDepartments.add(new SubDepartmant(this.id).parseFromJsonObject(subDprtmns.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting sub depertmants array " + e.getMessage());
        }
        return this;
    }

    @Override
    public String getJsonString() {
        String jsonString = "{id:" + this.id + ", name:" + JSONObject.quote(String.valueOf(this.name)) + ", subdepartments:[";
        // Uses the same trailing-comma trim as the other models: "[x,y," becomes "[x,y" before
        // "]}" is appended.
        if(this.subDepartments != null && this.subDepartments.size() != 0) {
            for(SubDepartmant sub: this.subDepartments)
                jsonString += sub.getJsonString() + ",";
            jsonString = jsonString.substring(0, jsonString.length()-1);
        }
        jsonString += "]}";
        return jsonString ;
    }
}
