package io.veltetia.Model;

import android.util.Log;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This is class holds data per monitor in a Work Order. Data is parsed from a JsonObject.
 */
public class WorkOrderMonitorData extends RealmObject implements Serializable, Jsonable<WorkOrderMonitorData>{
    /**
     * Tag for Log output from this class.
     */
    private static final String TAG = WorkOrderMonitorData.class.getSimpleName();
    //Primary key for Realm
    @PrimaryKey
    private long id;
    //ID of corresponding Work Order in database
    private long workorderID;
    //ID of corresponding monitor in database
    private long monitorID;
    //Title as in database
    private String title;
    //True if value is text, false otherwise.
    private boolean isTextBox;
    //Value of this monitor data in this Work Order
    private int value;
    //Value of monitor data in the past
    private int oldValue;
    private int petID;
    //True if monitor is a product monitor.
    private boolean isProduct;

    public WorkOrderMonitorData(){
        // -1 marks "no value recorded yet", so a new record is not mistaken for a real value of 0.
        // Both constructors set it for that reason.
        value = oldValue = -1;
    }

    public WorkOrderMonitorData(long monitorID, long workorderID){
        value = oldValue = -1;
        this.monitorID = monitorID;
        this.workorderID = workorderID;
    }

    public long getId() {
        return id;
    }

    public long getWorkorderID() {
        return workorderID;
    }

    public long getMonitorID() {
        return monitorID;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTextBox() {
        return isTextBox;
    }

    public int getValue() {
        return value;
    }

    public int getOldValue() {
        return oldValue;
    }

    public int getPetID() {
        return petID;
    }

    public boolean isProduct() {
        return isProduct;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setValue(int value){
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPetID(int petID) {
        this.petID = petID;
    }

    public void setTextBox(boolean textBox) {
        this.isTextBox = textBox;
    }

    public void setProduct(boolean product) {
        this.isProduct = product;
    }

    public void setOldValue(int oldValue) {
        this.oldValue = oldValue;
    }

    /**
     * Keys are read in order. A missing or non-integer key throws at that point: earlier fields
     * keep their parsed values, later ones keep their old values, and the object is still
     * returned.
     */
    @Override
    public WorkOrderMonitorData parseFromJsonObject(JSONObject jo) {
        try {
            id = jo.getInt("id");
            title = jo.getString("title");
            petID = jo.getInt("petid");
            // Only pettype 1 means a text box. Any other number, including 0 or 2, gives false.
            isTextBox = 1 == jo.getInt("pettype");
            value = jo.getInt("value");
            // monitorID, workorderID and oldValue are never set from JSON and keep whatever they
            // held before.
            isProduct = jo.getInt("isproduct") == 1;

        }catch (JSONException e){
            Log.e(TAG, "Error while getting values " + e.getMessage());
        }
        return this;
    }

    @Override
    public String getJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Keys are written without quotes, which the org.json parser accepts, so this string can
        // be read back by parseFromJsonObject.
        sb.append("id:"); sb.append(id);
        // A null title becomes the quoted text "null", so it reads back as the string "null"
        // rather than null.
        sb.append(", title:"); sb.append(JSONObject.quote(String.valueOf(title)));
        sb.append(", petid:"); sb.append(petID);
        // Booleans are written as 1/0 to match what parseFromJsonObject compares against.
        sb.append(", pettype:"); sb.append(isTextBox ? 1 : 0);
        sb.append(", value:"); sb.append(value);
        sb.append(", isproduct:"); sb.append(isProduct ? 1 : 0);
        sb.append("}");
        return sb.toString();
    }
}
