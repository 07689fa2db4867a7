/*
 * Holds one work order as a Realm-stored record that is filled from a server JSON object and
 * written back out as a JSON-like string. parseFromJsonObject reads the scalar fields, then builds
 * a WorkOrderMonitor for each entry of "workordermonitors" and hands each one the order's id.
 * getJsonString does the reverse, appending the optional customer service report and each
 * monitor's own getJsonString output. equals and hashCode rest only on id, so two instances with
 * the same id compare equal whatever their other fields hold.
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
 *
 */
public class WorkOrder extends RealmObject implements Serializable, Jsonable<WorkOrder> {
    private static final String TAG = WorkOrder.class.getSimpleName();

    /**
     * These are the possible values of jobState; parseFromJsonObject copies the server's "status"
     * integer into jobState without checking it against them.
     */
    public static final int
            STATE_ACTIVE = 0,
            STATE_STARTED = 1,
            STATE_PAUSED = 2,
            STATE_FINISHED = 3,
            STATE_MISSING_MONITORS = 4;

    @PrimaryKey
    private long id;
    private String jobComment;
    private int jobState;
    private String clientName; //customer name
    private String jobDate;
    private RealmList<WorkOrderMonitor> monitors;
    private String jobStartTime;
    private String jobFinTime;
    /**
     * Starts true for every new instance, including one filled by parseFromJsonObject, and changes
     * only through setSyncronized.
     */
    private boolean syncronized = true;
    private CustomerServiceReport customerServiceReport = null;
    private boolean service_report_ok;
    private String visitTypeName, branchName, cantScanComment;
    private int branchid;


    public WorkOrder() {
    }

    public WorkOrder(String customerName, String comment) {
        this.clientName = customerName;
        this.jobComment = comment;
    }

    /**
     * Stores the given monitors list itself rather than a copy, unlike setMonitors; branch, visit
     * type and finish time stay unset.
     */
    public WorkOrder(long id, String customerName, int jobState, String jobComment, RealmList<WorkOrderMonitor> monitors, String jobDate, String jobStartTime) {
        this.id = id;
        this.clientName = customerName;
        this.jobState = jobState;
        this.jobComment = jobComment;
        this.monitors = monitors;
        this.jobDate = jobDate;
        this.jobStartTime = jobStartTime;

    }

    public long getId() {
        return id;
    }

    public String getClientName() {
        return clientName;
    }

    public int getJobState() {
        return jobState;
    }

    public String getJobComment() {
        return jobComment;
    }

    public String getDate() {
        return jobDate;
    }

    public String getJobStartTime() {
        return jobStartTime;
    }

    public String getJobFinTime() {
        return jobFinTime;
    }

    public CustomerServiceReport getCustomerServiceReport() {
        return customerServiceReport;
    }

    public List<WorkOrderMonitor> getMonitors() {
        return monitors;
    }

    public String getBranchName() {
        return branchName;
    }

    /**
     * The barcode is the branch id rendered as text, so a branchid of 42 yields "42" and an unset
     * branchid yields "0".
     */
    public String getBarcodeValue() {
        return String.valueOf(branchid);
    }

    public String getVisitTypeName() {
        return visitTypeName;
    }

    public String getCantScanComment() {
        return cantScanComment;
    }

    public int getBranchid() {
        return branchid;
    }

    public boolean isSyncronized() {
        return syncronized;
    }

    public boolean isServiceReportOk() {
        return service_report_ok;
    }

    /**
     * There is no way to clear the flag here; only parseFromJsonObject can set it back to false.
     */
    public void setServiceReportOk() {
        this.service_report_ok = true;
    }

    public void setJobState(int jobState) {
        this.jobState = jobState;
    }

    public void setJobStartTime(String jobStartTime) {
        this.jobStartTime = jobStartTime;
    }

    public void setJobFinTime(String jobFinTime) {
        this.jobFinTime = jobFinTime;
    }

    /**
     * Copies the elements into a fresh RealmList, so later changes to the caller's list do not
     * reach this order.
     */
    public void setMonitors(List<WorkOrderMonitor> monitors) {
        this.monitors = new RealmList<>();
        this.monitors.addAll(monitors);
    }

    public void setCustomerServiceReport(CustomerServiceReport customerServiceReport) {
        this.customerServiceReport = customerServiceReport;
    }

    public void setCantScanComment(String cantScanComment) {
        this.cantScanComment = cantScanComment;
    }

    /**
     * The int argument is widened to the long id field.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setJobComment(String jobComment) {
        this.jobComment = jobComment;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setVisitTypeName(String visitTypeName) {
        this.visitTypeName = visitTypeName;
    }

    public void setBranchid(int branchid) {
        this.branchid = branchid;
    }

    public void setSyncronized(boolean syncronized) {
        this.syncronized = syncronized;
    }

    @Override
    public WorkOrder parseFromJsonObject(JSONObject json) {
        // Each of the three try blocks stops at its first missing or mistyped key, but the later
        // blocks still run. For example, without "status" the id is already set while jobState and
        // branchid keep their prior values.
        try {
            this.id = json.getInt("id");
            this.jobState = json.getInt("status");
            this.branchid = json.getInt("branchid");
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting integers " + e.getMessage());
        }

        try {
            this.jobDate = json.getString("date");
            this.jobStartTime = json.getString("start_time");
            this.jobFinTime = json.getString("finish_time");
            this.jobComment = json.getString("todo");
            this.clientName = json.getString("clientname");
            this.branchName = json.getString("branchname");
            this.visitTypeName = json.getString("visittypename");
            this.service_report_ok = json.getBoolean("service_report_ok");
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting strings " + e.getMessage());
        }

        try {
            // This runs after id is read, so each monitor is created with this order's id; if "id"
            // failed, monitors get whatever id held before. The list is replaced only once the
            // array is found, and a bad element mid-loop leaves a partly filled list.
            JSONArray jArr = json.getJSONArray("workordermonitors");
            this.monitors = new RealmList<>();
            for (int i = 0; i < jArr.length(); i++)
                this.monitors.add(new WorkOrderMonitor(this.id).parseFromJsonObject(jArr.getJSONObject(i)));

        } catch (JSONException e) {
            Log.e(TAG, "Error while getting monitors array " + e.getMessage());
        }

        return this;
    }

    //TODO Refactor. Make it work then.
    @Override
    public String getJsonString() {
        // Builds the text by concatenation. String fields pass through JSONObject.quote, so quotes
        // and control characters are escaped and a null field becomes the quoted text null, while
        // the two time fields are wrapped in plain quotes.
        String output = "{" +
                "id:" + this.id +
                ", clientname:" + JSONObject.quote(String.valueOf(this.clientName)) +
                ", status:" + this.jobState +
                ", todo:" + JSONObject.quote(String.valueOf(this.jobComment)) +
                ", date:" + JSONObject.quote(String.valueOf(this.jobDate)) +
                ", start_time:\"" + this.jobStartTime + "\"" +
                ", finish_time:\"" + this.jobFinTime + "\"" +
                ", branchname:" + JSONObject.quote(String.valueOf(this.branchName)) +
                ", cant_scan_comment:" + JSONObject.quote(String.valueOf(this.cantScanComment)) +
                ", service_report_ok:" + this.service_report_ok +
                ", visittypename:" + JSONObject.quote(String.valueOf(this.visitTypeName)) +
                ", branchid:" + this.branchid +
                ", status:" + this.jobState;

        //Service report
        if (this.customerServiceReport != null) {
            output += ", customer_service_report:" + this.customerServiceReport.getJsonString();
        }

        //Monitors
        output += ", workordermonitors:[";
        // Each monitor is followed by a comma and the last one is cut off afterwards, so two
        // monitors give "[{...},{...}]". The size check keeps an empty or null list from trimming
        // the opening bracket, giving "[]".
        if (monitors != null && monitors.size() != 0) {
            for (WorkOrderMonitor m : monitors) {
                output += m.getJsonString() + ",";
            }
            output = output.substring(0, output.length() - 1);
        }
        output += "]}";

        return output;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof WorkOrder) {
            WorkOrder workOrder = (WorkOrder) obj;

            // Only ids are compared, so a parsed copy and a stored copy of the same order are
            // equal even if their fields differ.
            return this.getId() == workOrder.getId();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Casts the long id to int, keeping its low 32 bits; equal ids always give equal hashes,
        // as equals requires, and id 5 hashes to 5.
        return (int) getId();
    }
}
