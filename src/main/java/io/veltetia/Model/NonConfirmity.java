/*
 * Holds one nonconformity record as a Realm object: IDs of its client, branch, department,
 * sub-department, type and firm, a priority and a state code, text fields, a Base64 picture string
 * and closing details. Values arrive from the server through parseFromJsonObject, which overwrites
 * fields in place and returns the same instance, and leave through getJsonString, which writes a
 * subset back as JSON-like text. Getters sit between stored and shown values: null ID fields read
 * as 0, and several text fields read as fixed placeholder text when they are null or hold the text
 * "null".
 */
package io.veltetia.Model;

import android.graphics.Bitmap;

import io.veltetia.Util.BitmapUtil;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class NonConfirmity extends RealmObject implements Jsonable<NonConfirmity> {

    /**
     * Priority codes 1 to 4; getPriority reports 0 when no priority has been set, which lies
     * outside this range.
     */
    public static final int PRIORITY_1            = 1;
    public static final int PRIORITY_2            = 2;
    public static final int PRIORITY_3            = 3;
    public static final int PRIORITY_4            = 4;
    /**
     * State codes kept in the state field and read from the "status" key of server JSON; the
     * numbering has no 5.
     */
    public static final int STATE_CLOSED          = 1;
    public static final int STATE__OK             = 2;
    public static final int STATE_FOLLOW_UP       = 3;
    public static final int STATE_CONTINUES       = 4;
    public static final int STATE_NOT_OK          = 6;

    /**
     * Local primary key; the constructor starts it at -1 and parseFromJsonObject never sets it, so
     * the server's own id lands in serverID instead.
     */
    @PrimaryKey
    private long          id;
    private boolean       fromServer;
    private Long          serverID;
    private Long          clientID;
    private Long          branchID;
    private Long          departmentID;
    private Long          subDepartmentID;
    private Long          typeID;
    private Long          firmID;
    private Integer       priority;
    private String        definition;
    private String        suggestion;
    private String        date;
    private String        picture;
    /**
     * Name fields start as empty text rather than null, so their getters return empty text until a
     * value is set; only null or "null" turns into a placeholder.
     */
    private String        clientName        ="";
    private String        branchName        ="";
    private String        departmentName    ="";
    private String        subDepartmentName ="";
    private String        number            ="";
    private String        closePicture;
    private String        closeComment;
    private String        followUpDate;
    private int           state;
    private boolean       closed;
    private boolean       synced;

    /**
     * Realm needs a no-argument constructor; this one sets every field explicitly, with id -1,
     * state STATE_CONTINUES, fromServer false, closed false and synced true as starting values.
     */
    public NonConfirmity() {
        this.id        = -1;
        this.serverID        =  null;
        this.clientID        =  null;
        this.branchID        =  null;
        this.departmentID        =  null;
        this.subDepartmentID        =  null;
        this.typeID        =  null;
        this.firmID        =  null;
        this.priority        =  null;
        this.definition        =  null;
        this.suggestion        =  null;
        this.date        =  null;
        this.picture        =  null;
        this.clientName        ="";
        this.branchName        ="";
        this.departmentName    ="";
        this.subDepartmentName ="";
        this.number    ="";
        this.closePicture        =  null;
        this.closeComment        =  null;
        this.followUpDate        =  null;
        this.state        = STATE_CONTINUES;
        this.fromServer        =  false;
        this.closed        =  false;
        this.synced        =  true;
    }

    public Long getServerID() {
        // Returns 0 when serverID is null; the conditional mixes Long and int, so the result is
        // unboxed to long and boxed again, and serverID is only unboxed when non-null.
        return this.serverID != null ? this.serverID : 0;
    }
    public Long getClientID() {
        return this.clientID == null ? 0 : this.clientID;
    }
    public Long getBranchID() {
        return this.branchID == null ? 0 : this.branchID;
    }

    public Long getDepartmentID() {
        return this.departmentID == null ? 0 : this.departmentID;
    }

    public Long getSubDepartmentID() {
        return this.subDepartmentID == null ? 0 : this.subDepartmentID;
    }

    public Long getTypeID() {
        return this.typeID == null ? 0 : this.typeID;
    }

    /**
     * Reports 0 for an unset priority, so callers must treat 0 as no priority rather than as a
     * PRIORITY_ constant.
     */
    public int getPriority() {
        return this.priority == null ? 0 : this.priority;
    }

    /**
     * Reads firmID, which setFirmID writes and JSON carries under "firmid".
     */
    public Long getCompanyID() {
        return this.firmID == null ? 0 : this.firmID;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDefinition() {
        // Falls back to placeholder text both for null and for the literal text "null", which
        // org.json's getString returns for a JSON null value; so a server definition of null
        // displays as the placeholder.
        return this.definition == null || this.definition.equals("null") ? "No Defination" : this.definition;
    }

    public String getSuggestion() {
        return this.suggestion == null || this.suggestion.equals("null") ? "No Suggestion" : this.suggestion;
    }

    public String getDate() {
        return this.date == null || this.date.equals("null") ? "No Date" : this.date;
    }

    /**
     * Hands the stored string, which may be null, to BitmapUtil on each call; this class keeps no
     * decoded copy.
     */
    public Bitmap getPicture() {
        return BitmapUtil.stringToBitmap(this.picture);
    }

    /**
     * Unlike getPicture this returns the raw Base64 string, with empty text in place of null.
     */
    public String getPictureBase64() {
        return this.picture != null ? this.picture : "";
    }

    /**
     * Same value as getId, only boxed as Long; setID and setId likewise write the same field.
     */
    public Long getID() {
        return this.id;
    }

    public String getClientName() {
        return this.clientName == null || this.clientName.equals("null") ? "No client" : this.clientName;
    }

    public String getBranchName() {
        return this.branchName == null || this.branchName.equals("null") ? "No branch" : this.branchName;
    }

    public String getDepartmentName() {
        return this.departmentName == null || this.departmentName.equals("null") ? "No department" : this.departmentName;
    }

    public String getSubDepartmentName() {
        return this.subDepartmentName == null || this.subDepartmentName.equals("null") ? "No subdepartment" : this.subDepartmentName;
    }

    public String getClosePicture() {
        return closePicture;
    }

    public long getId() {
        return id;
    }

    public String getCloseComment() {
        return closeComment;
    }

    public String getFollowUpDate() {
        return followUpDate;
    }

    public int getState() {
        return state;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setID(long id) {
        this.id = id;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setSubDepartmentName(String subDepartmentName) {
        this.subDepartmentName = subDepartmentName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setServerID(Long serverID) {
        this.serverID = serverID;
    }

    public void setClientID(Long clientID) {
        this.clientID = clientID;
    }

    public void setBranchID(Long branchID) {
        this.branchID = branchID;
    }

    public void setDepartmentID(Long departmentID) {
        this.departmentID = departmentID;
    }

    public void setSubDepartmentID(Long subDepartmentID) {
        this.subDepartmentID = subDepartmentID;
    }

    public void setTypeID(Long typeID) {
        this.typeID = typeID;
    }

    public void setFirmID(Long firmID) {
        this.firmID = firmID;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setClosePicture(String closePicture) {
        this.closePicture = closePicture;
    }

    public void setCloseComment(String closeComment) {
        this.closeComment = closeComment;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFollowUpDate(String followUpDate) {
        this.followUpDate = followUpDate;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public NonConfirmity parseFromJsonObject(JSONObject jsonObject) throws JSONException {
        // Every key is required: a missing key or a value of the wrong type throws JSONException
        // out of this method, leaving the fields set before it already changed. Branch name,
        // picture, close fields, the flags and id are never touched here.
        setServerID(jsonObject.getLong("id"));
        setClientName(jsonObject.getString("clientname"));
        setDepartmentName(jsonObject.getString("departmentname"));
        setSubDepartmentName(jsonObject.getString("subdepartmentname"));
        setDefinition(jsonObject.getString("definition"));
        setSuggestion(jsonObject.getString("suggestion"));
        // The server key "status" feeds state and "numberid" feeds number; getJsonString writes
        // state back under "state".
        setState(jsonObject.getInt("status"));
        setNumber(jsonObject.getString("numberid"));
        setPriority(jsonObject.getInt("priority"));
        setDate(jsonObject.getString("date"));
        setFirmID(jsonObject.getLong("firmid"));
        setBranchID(jsonObject.getLong("branchid"));
        setClientID(jsonObject.getLong("clientid"));
        setDepartmentID(jsonObject.getLong("departmentid"));
        setSubDepartmentID(jsonObject.getLong("subdepartmentid"));
        // The type ID comes from the key "type".
        setTypeID(jsonObject.getLong("type"));

        return this;
    }

    @Override
    public String getJsonString() {
        // Keys are written without quotes, and null ID or priority fields appear as the bare word
        // null; suggestion and definition pass through JSONObject.quote, so a null text becomes
        // the quoted string "null". For example clientID 5 with no branch yields clientid:5,
        // branchid:null.
        return "{" +
                "clientid:"          + this.clientID + ", " +
                "branchid:"          + this.branchID + ", " +
                "departmentid:"      + this.departmentID + ", " +
                "subdepartmentid:"   + this.subDepartmentID + ", " +
                "type:"              + this.typeID + ", " +
                "priority:"          + this.priority + ", " +
                "firmid:"            + this.firmID + ", " +
                "state:"             + this.state + ", " +
                "suggestion:"        + JSONObject.quote(String.valueOf(this.suggestion)) + ", " +
                "definition:"        + JSONObject.quote(String.valueOf(this.definition)) + ", " +
                "suggestion:"        + JSONObject.quote(String.valueOf(this.suggestion)) + ", " +
                "numberid:\""        + this.number + "\", " +
                "date:\""            + this.date + "\", " +
                "picture:\""         + this.picture + "\"" +
                "}";
    }

}
