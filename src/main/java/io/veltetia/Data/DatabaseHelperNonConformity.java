/*
 * Stores and queries non-conformity records in Realm and tracks which still need sending through a
 * synced flag: every local write sets it to false and setNonConformitiesSynced sets it to true.
 * insertNonConfirmity picks between creating a new row and copying fields onto an existing one,
 * matching server records by serverID and local ones by id. New rows get a locally generated id
 * one past the current maximum. The read and count methods filter on fromServer, closed and
 * synced.
 */
package io.veltetia.Data;

import io.veltetia.Model.NonConfirmity;
import io.veltetia.Model.NonConfornityType;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class DatabaseHelperNonConformity {

    public static void insertNonConfirmity(Realm realm, NonConfirmity nonconformity) {
        NonConfirmity mNonConfirmity;
        // Server records are looked up by serverID, local ones by id; a null result sends the
        // object to the insert path below.
        if (nonconformity.isFromServer()) {
            mNonConfirmity = realm.where(NonConfirmity.class)
                    .equalTo("serverID", nonconformity.getServerID())
                    .findFirst();
        } else {
            mNonConfirmity = realm.where(NonConfirmity.class)
                    .equalTo("id", nonconformity.getID())
                    .findFirst();
        }

        if (mNonConfirmity == null) {
            insertNewNonConformity(realm, nonconformity);
        } else {
            updateNonConformity(realm, mNonConfirmity, nonconformity);
        }
    }

    /**
     * Reading the max id and inserting happen in one transaction. With existing ids 1, 2 and 5 the
     * new row gets 6; an empty table makes max return null, giving 1. Any id already on the object
     * is replaced, and because insert does not make mNonConf managed, later changes to it are not
     * stored.
     */
    private static void insertNewNonConformity(Realm realm, NonConfirmity mNonConf) {
        realm.beginTransaction();
        Number idNum = realm.where(NonConfirmity.class).max("id");
        long id = 1;
        if (idNum != null) {
            id = idNum.longValue() + 1;
        }

        mNonConf.setID(id);
        mNonConf.setSynced(false);

        realm.insert(mNonConf);
        realm.commitTransaction();
    }

    /**
     * Copies the editable fields from cpObj onto the managed row; id, serverID, fromServer and the
     * closing fields keep their stored values. The company id is written into the firm id field.
     */
    private static void updateNonConformity(Realm realm, NonConfirmity mNonConf, NonConfirmity cpObj) {
        realm.beginTransaction();
        mNonConf.setState(cpObj.getState());
        mNonConf.setPriority(cpObj.getPriority());
        mNonConf.setTypeID(cpObj.getTypeID());
        mNonConf.setDepartmentName(cpObj.getDepartmentName());
        mNonConf.setSubDepartmentName(cpObj.getSubDepartmentName());
        mNonConf.setDefinition(cpObj.getDefinition());
        mNonConf.setSuggestion(cpObj.getSuggestion());
        mNonConf.setFirmID(cpObj.getCompanyID());
        mNonConf.setClientID(cpObj.getClientID());
        mNonConf.setClientName(cpObj.getClientName());
        mNonConf.setBranchID(cpObj.getBranchID());
        mNonConf.setBranchName(cpObj.getBranchName());
        mNonConf.setDepartmentID(cpObj.getDepartmentID());
        mNonConf.setSubDepartmentID(cpObj.getSubDepartmentID());
        mNonConf.setPicture(cpObj.getPictureBase64());
        mNonConf.setSynced(false);
        realm.commitTransaction();
    }

    /**
     * The list must hold managed objects of this Realm, such as the results of getNonConformities;
     * all are flagged in one transaction.
     */
    public static void setNonConformitiesSynced(Realm realm, List<NonConfirmity> nonCons) {
        realm.beginTransaction();
        for (NonConfirmity c : nonCons) {
            c.setSynced(true);
        }
        realm.commitTransaction();
    }

    public static void closeNonConformity(Realm realm, long nonconformityID, String closePicture, String closeComment, String followUpDate, int state) {
        realm.beginTransaction();
        // The lookup runs inside the transaction; an unknown id changes nothing and the empty
        // transaction is still committed.
        NonConfirmity mnonConformity = realm.where(NonConfirmity.class)
                .equalTo("id", nonconformityID)
                .findFirst();
        if (mnonConformity != null) {
            mnonConformity.setCloseComment(closeComment);
            mnonConformity.setFollowUpDate(followUpDate);
            mnonConformity.setClosePicture(closePicture);
            mnonConformity.setState(state);
            mnonConformity.setClosed(true);
            mnonConformity.setSynced(false);
        }
        realm.commitTransaction();
    }

    public static List<NonConfirmity> getNonConformities(Realm realm, Boolean fromServer, Boolean closed) {
        RealmResults<NonConfirmity> nonConfirmities;
        // A null fromServer ignores both origin and closed; a given fromServer with a null closed
        // ignores only closed. Every branch returns only unsynced rows, e.g. (true, true) yields
        // server records closed on the device and not yet marked synced.
        if (fromServer != null) {

            if (closed != null) {
                nonConfirmities = realm.where(NonConfirmity.class)
                        .equalTo("fromServer", fromServer)
                        .equalTo("closed", closed)
                        .equalTo("synced", false)
                        .findAll();
            } else {
                nonConfirmities = realm.where(NonConfirmity.class)
                        .equalTo("fromServer", fromServer)
                        .equalTo("synced", false)
                        .findAll();
            }
        } else {
            nonConfirmities = realm.where(NonConfirmity.class)
                    .equalTo("synced", false)
                    .findAll();
        }

        return nonConfirmities;
    }

    /**
     * Counts locally created records still marked unsynced.
     */
    public static long getNotSyncedNonConfSize(Realm realm) {
        return realm.where(NonConfirmity.class)
                .equalTo("fromServer", false)
                .equalTo("synced", false)
                .count();
    }

    /**
     * Counts server records closed on the device and still marked unsynced.
     */
    public static long getNotSyncedClosedNonConfSize(Realm realm) {
        return realm.where(NonConfirmity.class)
                .equalTo("fromServer", true)
                .equalTo("closed", true)
                .equalTo("synced", false)
                .count();
    }

    public static NonConfirmity getNonConformity(Realm realm, long nonconformityID){
        return realm.where(NonConfirmity.class).equalTo("id", nonconformityID).findFirst();
    }

    public static List<NonConfornityType> getNonConformityTypes(Realm realm){
        return realm.where(NonConfornityType.class).findAll();
    }


    public static void insertNonConformityType(Realm realm, NonConfornityType data){
        realm.beginTransaction();
        realm.insertOrUpdate(data);
        realm.commitTransaction();
    }

    /**
     * Edits an existing managed record from separate values rather than a copy object; unlike the
     * private overload it leaves state untouched and writes the company id into the firm id field.
     */
    public static void updateNonConformity(Realm realm, NonConfirmity mNonConfirmity,
                                           String mDefinition, String mSuggestion,
                                           long mSelectedCompanyID, long mSelectedClientID, long mSelectedBranchID,
                                           long mSelectedDepartmentID, long mSelectedSubDepartmentID,
                                           String mSelectedClientName, String mSelectedBranchName,
                                           String mSelectedDepartmentName, String mSelectedSubDepartmentName,
                                           long mTypeID, int mPriority, String pictureBase64) {
        realm.beginTransaction();
        mNonConfirmity.setDefinition(mDefinition);
        mNonConfirmity.setSuggestion(mSuggestion);
        mNonConfirmity.setFirmID(mSelectedCompanyID);
        mNonConfirmity.setClientID(mSelectedClientID);
        mNonConfirmity.setBranchID(mSelectedBranchID);
        mNonConfirmity.setDepartmentID(mSelectedDepartmentID);
        mNonConfirmity.setSubDepartmentID(mSelectedSubDepartmentID);
        mNonConfirmity.setClientName(mSelectedClientName);
        mNonConfirmity.setBranchName(mSelectedBranchName);
        mNonConfirmity.setDepartmentName(mSelectedDepartmentName);
        mNonConfirmity.setSubDepartmentName(mSelectedSubDepartmentName);
        mNonConfirmity.setTypeID(mTypeID);
        mNonConfirmity.setPriority(mPriority);
        mNonConfirmity.setPicture(pictureBase64);
        mNonConfirmity.setSynced(false);
        realm.commitTransaction();
    }
}
