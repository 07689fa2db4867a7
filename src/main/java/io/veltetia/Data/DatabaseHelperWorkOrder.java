/*
 * Reads and edits work orders in Realm, each write in its own transaction on a managed object.
 * Every local change clears the syncronized flag, and the setSyncronized overloads set it back to
 * true on work orders together with all of their monitors. Listing either selects unsynchronized
 * orders or unfinished ones, and a counter reports how many orders are unsynchronized.
 */
package io.veltetia.Data;

import io.veltetia.Model.CustomerServiceReport;
import io.veltetia.Model.WorkOrder;
import io.veltetia.Model.WorkOrderMonitor;
import io.realm.Realm;

import java.util.List;

public class DatabaseHelperWorkOrder {

    public static void insertWorkOrder(Realm realm, WorkOrder workOrder) {
        realm.beginTransaction();
        realm.insertOrUpdate(workOrder);
        realm.commitTransaction();
    }

    /**
     * The job state is always written; a null start or finish time leaves the stored time
     * unchanged.
     */
    public static WorkOrder updateWorkOrderState(Realm realm, WorkOrder workOrder,
                                                 int jobState, String startTime,
                                                 String finTime) {
        realm.beginTransaction();
        workOrder.setJobState(jobState);
        if (startTime != null)
            workOrder.setJobStartTime(startTime);
        if (finTime != null)
            workOrder.setJobFinTime(finTime);
        workOrder.setSyncronized(false);
        realm.commitTransaction();
        return workOrder;
    }

    public static WorkOrder getWorkOrder(Realm realm, long workOrderID){
        // Returns null when no work order has this id.
        return realm.where(WorkOrder.class)
                .equalTo("id", workOrderID)
                .findFirst();
    }

    public static List<WorkOrder> getWorkOrders(Realm realm, boolean onlyUnSyncronized) {
        List<WorkOrder> res;
        // True returns every unsynchronized order, finished or not; false returns every order
        // whose state is not STATE_FINISHED, synchronized or not. Both are sorted ascending by
        // jobDate.
        if (onlyUnSyncronized) {
            res = realm.where(WorkOrder.class)
                    .equalTo("syncronized", false)
                    .sort("jobDate")
                    .findAll();
        }else {
            res = realm.where(WorkOrder.class)
                    .notEqualTo("jobState", WorkOrder.STATE_FINISHED)
                    .sort("jobDate")
                    .findAll();
        }
        return res;
    }

    public static long getNotSyncedWorkordersSize(Realm realm) {
        return realm.where(WorkOrder.class)
                .equalTo("syncronized", false).count();
    }

    public static void setCustomerServiceReport(Realm realm, WorkOrder workOrder, CustomerServiceReport customerServiceReport) {
        realm.beginTransaction();
        // The new report id is one past the highest existing report id, or 1 when there are none,
        // e.g. ids 3 and 7 give 8.
        Number idNum = realm.where(CustomerServiceReport.class).max("id");
        long id = 1;
        if (idNum != null) {
            id = idNum.longValue() + 1;
        }
        customerServiceReport.setID(id);
        // copyToRealm returns a managed copy, and that copy, not the argument, is linked to the
        // work order.
        workOrder.setCustomerServiceReport(realm.copyToRealm(customerServiceReport));
        workOrder.setServiceReportOk();
        workOrder.setSyncronized(false);
        realm.commitTransaction();
    }

    public static void setCantScanComment(Realm realm, WorkOrder workorder,
                                          String comment) {
        realm.beginTransaction();
        workorder.setCantScanComment(comment);
        workorder.setSyncronized(false);
        realm.commitTransaction();
    }

    public static void setSyncronized(Realm realm, WorkOrder workorder) {
        realm.beginTransaction();
        workorder.setSyncronized(true);
        // Monitors are flagged in the same transaction, so the order and its monitors are
        // committed together.
        for (WorkOrderMonitor m : workorder.getMonitors()) {
            m.setSyncronized(true);
        }
        realm.commitTransaction();
    }


    /**
     * Same as the single-order overload, for a whole list in one transaction.
     */
    public static void setSyncronized(Realm realm, List<WorkOrder> workOrders) {
        realm.beginTransaction();
        for (WorkOrder w : workOrders) {
            w.setSyncronized(true);
            for (WorkOrderMonitor m : w.getMonitors()) {
                m.setSyncronized(true);
            }
        }
        realm.commitTransaction();
    }


}
