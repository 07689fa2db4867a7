/*
 * Holds one monitor of a work order as a Realm-stored record that is filled from a server JSON
 * object and serialized back to a JSON-like string. parseFromJsonObject reads the monitor fields
 * and then one WorkOrderMonitorData per "monitorData" entry, passing each the monitor's id and its
 * work order id. getJsonString writes the same fields plus each data item's string. A replacement
 * barcode kept in newBarcodeValue takes precedence over barcodeNo when reading, and checkDate and
 * the data list feed the scanned and activity checks.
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

/**
 * Is a module class for getting data from server
 */
public class WorkOrderMonitor extends RealmObject implements Serializable, Jsonable<WorkOrderMonitor> {
    //Monitor types
    public static final int
            MONITOR_TYPE_CI = 6,
            MONITOR_TYPE_LT = 8, //light tramps//flying student
            MONITOR_TYPE_MT = 9, //Mice trap
            MONITOR_TYPE_RM = 10, //Rat monitor
            MONITOR_TYPE_LFT = 12; //Light flying trap

    //Light flying trap cant scan options
    public static final short
            CANT_SCN_MNTR_QR_OPT_LOST = 1,// Tracker missing
            CANT_SCN_MNTR_QR_OPT_BROKEN = 2,// Tracker broken
            CANT_SCN_MNTR_QR_OPT_UNREACHABLE = 3; // Tracker unreachable (light tramp, flying bait station)

    private static final String TAG = WorkOrderMonitor.class.getSimpleName();

    @PrimaryKey
    private long id;
    private long workOrderID;
    private String monitorTypeName;
    private int monitorType;
    private int monitorNO;
    private String barcodeNo, newBarcodeValue;
    private Long checkDate;
    private int monitorStatus;
    private RealmList<WorkOrderMonitorData> monitorDatas;
    private boolean syncronized = true;

    /**
     * Starts with an empty type name and status 0, so getMonitorName never shows null for the
     * type; workOrderID stays 0 unless the other constructor is used.
     */
    public WorkOrderMonitor() {
        monitorTypeName = "";
        monitorStatus = 0;
        newBarcodeValue = null;
    }

    /**
     * WorkOrder.parseFromJsonObject uses this so each parsed monitor carries its order's id.
     */
    public WorkOrderMonitor(long workOrderID) {
        monitorTypeName = "";
        monitorStatus = 0;
        newBarcodeValue = null;
        this.workOrderID = workOrderID;
    }

    /**
     * A monitor counts as scanned only when checkDate is set and positive; null, 0 or a negative
     * value all mean not scanned.
     */
    public boolean isScanned() {
        return checkDate != null && checkDate > 0;
    }

    public long getWorkOrderID() {
        return workOrderID;
    }

    public int getMonitorStatus() {
        return monitorStatus;
    }

    public Long getCheckDate() {
        return checkDate;
    }

    /**
     * Returns the replacement barcode when one has been set, otherwise the original.
     */
    public String getBarcodeNo() {
        return (newBarcodeValue == null) ? barcodeNo : newBarcodeValue;
    }

    /*
    Monitor name consists of:
    [Monitor number] - [Monitor type name]
     */
    public String getMonitorName() {
        // For monitorNO 3 and type name "Rat monitor" this gives "3 - Rat monitor"; a monitor with
        // no number shows 0.
        return monitorNO + " - " + monitorTypeName;
    }

    public long getId() {
        return id;
    }

    public String getNewBarcodeValue() {
        return newBarcodeValue;
    }

    public boolean isThereActivity() {
        if (monitorDatas != null) {
            for (WorkOrderMonitorData d : monitorDatas) {
                // Activity means any non-product data item whose value is neither -1 nor 0. A null
                // list, or one holding only products or such values, yields false.
                if (!d.isProduct() && d.getValue() != -1 && d.getValue() != 0)
                    return true;
            }
        }
        return false;
    }

    public int getMonitorType() {
        return monitorType;
    }

    public int getMonitorNO() {
        return monitorNO;
    }

    public List<WorkOrderMonitorData> getMonitorDatas() {
        return monitorDatas;
    }

    /**
     * Overwrites barcodeNo too, so afterwards both fields hold the new value and getBarcodeNo
     * returns it either way.
     */
    public void setNewBarcodeValue(String newBarcode) {
        this.newBarcodeValue = newBarcode;
        this.barcodeNo = newBarcode;
    }

    public void setSyncronized(boolean syncronized) {
        this.syncronized = syncronized;
    }

    /**
     * Copies into a fresh RealmList, detaching it from the caller's list.
     */
    public void setMonitorDatas(List<WorkOrderMonitorData> monitorDatas) {
        this.monitorDatas = new RealmList<>();
        this.monitorDatas.addAll(monitorDatas);
    }

    public void setCheckDate(long checkDate) {
        this.checkDate = checkDate;
    }

    public void setMonitorStatus(int monitorStatus) {
        this.monitorStatus = monitorStatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMonitorNO(int monitorNO) {
        this.monitorNO = monitorNO;
    }

    public void setMonitorType(int monitorType) {
        this.monitorType = monitorType;
    }

    public void setBarcodeNo(String barcodeNo) {

        this.barcodeNo = barcodeNo;
    }

    @Override
    public WorkOrderMonitor parseFromJsonObject(JSONObject objectFromServer) {
        // All scalar fields share one try block, so the first missing key stops the rest. For
        // example, without "barcodeno" the id, number and type are set but checkDate, type name
        // and status are not.
        try {
            this.id = objectFromServer.getInt("id");
            this.monitorNO = objectFromServer.getInt("monitorno");
            this.monitorType = objectFromServer.getInt("monitortype");
            this.barcodeNo = objectFromServer.getString("barcodeno");
            this.checkDate = objectFromServer.getLong("checkdate");
            this.monitorTypeName = objectFromServer.getString("monitortypename");
            this.monitorStatus = objectFromServer.getInt("monitorStatus");
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting integers " + e.getMessage());
        }

        try {
            // Each data item receives this monitor's id, read above, and the workOrderID given at
            // construction.
            JSONArray jsonMonitorDatas = objectFromServer.getJSONArray("monitorData");
            this.monitorDatas = new RealmList<>();
            for (int i = 0; i < jsonMonitorDatas.length(); i++)
                this.monitorDatas.add(new WorkOrderMonitorData(this.id, this.workOrderID).parseFromJsonObject(jsonMonitorDatas.getJSONObject(i)));

        } catch (JSONException e) {
            Log.e(TAG, "Error while getting monitor datas " + e.getMessage());
        }

        return this;
    }

    //TODO Refactor. Make it work then.
    @Override
    public String getJsonString() {
        String outputStr = "{";

        // The id is written twice, under "id" and "monitorid", and a null checkDate appears as the
        // bare text null.
        outputStr += "id:" + this.id +
                ", monitorid:" + this.id +
                ", monitorno:" + this.monitorNO +
                ", monitortype:" + this.monitorType +
                ", barcodeno:" + JSONObject.quote(String.valueOf(this.barcodeNo)) +
                ", checkdate:" + this.checkDate +
                ", monitorStatus:" + this.monitorStatus +
                ", new_barcode_value:" + JSONObject.quote(String.valueOf(this.newBarcodeValue)) +
                //Product datas!
                ", monitorData:[";

        // As in the order's serializer, the trailing comma after the last item is cut, so an empty
        // or null list gives "monitorData:[]".
        if (monitorDatas != null && monitorDatas.size() != 0) {
            for (WorkOrderMonitorData md : monitorDatas) {
                outputStr += md.getJsonString() + ",";
            }
            outputStr = outputStr.substring(0, outputStr.length() - 1);
        }

        outputStr += "]}";


        return outputStr;
    }


}
