/*
 * Holds one service-visit report as a Realm-persisted, serializable record: the client, visit
 * type, notes, follow-up slot, signatures and the insecticides applied. A report is built either
 * with create plus the setters, or with parseFromJsonObject from a server object. It is turned
 * back into text by getJsonString, which nests each AppliedInsecticide's own JSON. Realm stores
 * the insecticides as a RealmList, so every path that sets them copies into one.
 */
package io.veltetia.Model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceReport extends RealmObject implements Serializable, Jsonable<CustomerServiceReport> {
    private RealmList<AppliedInsecticide> appliedInsecticides;
    private String clientName;
    private String date;
    private String visitType;
    private String treatment_and_observations;
    private String housekeeping;
    private String proofing;
    /**
     * These default to empty because getJsonString writes them between literal quotes without
     * JSONObject.quote, so an unset value comes out as "" rather than as the text null.
     */
    private String followUpDate = "";
    private String followUpStartTime = "";
    private String followUpFinTime = "";
    private String signerName;
    private String technicianSignature = null;
    private String clientSignature = null;
    /**
     * Realm primary key. create leaves it at 0, so it has to come from setID or from parsing for
     * distinct reports to get distinct keys.
     */
    @PrimaryKey
    private long id;
    private String skipServiceReportComment;

    public CustomerServiceReport(){
    }

    public String getClientName() {
        return clientName;
    }

    public String getDate() {
        return date;
    }

    public String getVisitType() {
        return visitType;
    }

    public List<AppliedInsecticide> getAppliedInsecticides() {
        return appliedInsecticides;
    }

    public String getTechnicianSignature() {
        return technicianSignature;
    }

    public String getClientSignature() {
        return clientSignature;
    }

    public String getSkipServiceReportComment() {
        return skipServiceReportComment;
    }

    public void setSkipServiceReportComment(String skipServiceReportComment) {
        this.skipServiceReportComment = skipServiceReportComment;
    }

    /**
     * The caller's list is copied into a new RealmList and not kept, so later changes to that list
     * do not reach this report.
     */
    public void setAppliedInsecticides(List<AppliedInsecticide> appliedInsecticides) {
        this.appliedInsecticides = new RealmList<>();
        this.appliedInsecticides.addAll(appliedInsecticides);
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    /**
     * Creates the list lazily, so it can be called on a report whose list was never set.
     */
    public void addAppliedInsecticide(AppliedInsecticide insecticide) {
        if(appliedInsecticides == null)
            appliedInsecticides = new RealmList<>();
        appliedInsecticides.add(insecticide);
    }

    public void setTechnicianSignature(String technicianSignature) {
        this.technicianSignature = technicianSignature;
    }

    public void setClientSignature(String clientSignature) {
        this.clientSignature = clientSignature;
    }

    public void setTreatment_and_observations(String treatment_and_observations) {
        this.treatment_and_observations = treatment_and_observations;
    }

    public void setHousekeeping(String housekeeping) {
        this.housekeeping = housekeeping;
    }

    public void setProofing(String proofing) {
        this.proofing = proofing;
    }

    public void setFollowUpDate(String followUpDate) {
        this.followUpDate = followUpDate;
    }

    public void setFollowUpStartTime(String followUpStartTime) {
        this.followUpStartTime = followUpStartTime;
    }

    public void setFollowUpFinTime(String followUpFinTime) {
        this.followUpFinTime = followUpFinTime;
    }

    public void setID(long id) {
        this.id = id;
    }

    @Override
    public CustomerServiceReport parseFromJsonObject(JSONObject jsonObject) {
        // Required keys share one try block: the first missing key stops the block, and every
        // field after it keeps its previous value. Follow-up, treatment, housekeeping and proofing
        // are not read here at all.
        try {
            this.id = jsonObject.getLong("id");
            this.clientName = jsonObject.getString("client_name");
            this.signerName = jsonObject.getString("signer_name");
            this.date = jsonObject.getString("date");
            this.visitType = jsonObject.getString("visittype");
            this.technicianSignature = jsonObject.getString("technician_signature");
            this.clientSignature = jsonObject.getString("client_signature");
            JSONArray appliedIn = jsonObject.getJSONArray("applied_insecticides");
            // A fresh list replaces any earlier contents, so the null check in
            // addAppliedInsecticide never fires inside this loop.
            this.appliedInsecticides = new RealmList<AppliedInsecticide>();
            for(int i=0; i<appliedIn.length(); i++) {
                addAppliedInsecticide(new AppliedInsecticide().parseFromJsonObject(appliedIn.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read in its own try so that a missing comment key does not affect the fields above.
        try {
            this.skipServiceReportComment = jsonObject.getString("skip_service_report_comment");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String getJsonString() {
        // Keys are written unquoted. String.valueOf turns a null field into the text null before
        // JSONObject.quote adds quotes and escapes it.
        String jsonString = "{client_name:" + JSONObject.quote(String.valueOf(this.clientName)) + ", signer_name:" + JSONObject.quote(String.valueOf(this.signerName)) +
                ", date:" + JSONObject.quote(String.valueOf(this.date)) + ", visittype:" + JSONObject.quote(String.valueOf(this.visitType)) +
                ", follow_up_date:\"" + this.followUpDate +
                "\", follow_up_start_time:\"" + this.followUpStartTime +
                "\", follow_up_end_time:\"" + this.followUpFinTime +
                "\", skip_service_report_comment:" + JSONObject.quote(String.valueOf(this.skipServiceReportComment)) +
                ", technician_signature:\"" + this.technicianSignature +
                "\", client_signature:\"" + this.clientSignature +
                "\", treatment_and_observations:" + JSONObject.quote(String.valueOf(this.treatment_and_observations)) +
                ", housekeeping:" + JSONObject.quote(String.valueOf(this.housekeeping)) +
                ", proofing:" + JSONObject.quote(String.valueOf(this.proofing)) +
                ", applied_insecticides: [";
        // Each element is followed by a comma, and the last one is cut off afterwards. With two
        // items the text becomes "[a,b," and then "[a,b", and the closing "]}" is added later. An
        // empty or null list skips this, giving "[]".
        if(this.appliedInsecticides != null && this.appliedInsecticides.size() != 0) {
            for(AppliedInsecticide i: this.appliedInsecticides)
                jsonString += i.getJsonString() + ",";
            jsonString = jsonString.substring(0, jsonString.length()-1);
        }
        jsonString += "]}";
        return jsonString;
    }

    /**
     * Sets only the three identifying fields; the id stays 0 and the insecticide list stays null
     * until set.
     */
    public static CustomerServiceReport create(String clientName, String date, String visitType) {
        CustomerServiceReport csr = new CustomerServiceReport();
        csr.clientName = clientName;
        csr.date = date;
        csr.visitType = visitType;
        return csr;
    }
}
