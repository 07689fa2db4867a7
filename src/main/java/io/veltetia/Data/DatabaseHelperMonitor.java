/*
 * Queries work-order monitors and their data rows, and edits managed monitor objects inside short
 * write transactions on the caller's Realm. Barcode and check-date updates clear the monitor's
 * synchronized flag so it reads as changed locally, while the data-value update leaves that flag
 * alone. Each update begins and commits its own transaction, so a caller must not already be in
 * one on the same Realm, since Realm rejects nested transactions.
 */
package io.veltetia.Data;

import io.veltetia.Model.WorkOrderMonitor;
import io.veltetia.Model.WorkOrderMonitorData;
import io.realm.Realm;

import java.util.List;

public class DatabaseHelperMonitor {

    public static List<WorkOrderMonitor> getMonitors(Realm realm, long workOrderID) {
        return realm.where(WorkOrderMonitor.class)
                .equalTo("workOrderID", workOrderID)
                .findAll();
    }

    public static List<WorkOrderMonitorData> getMonitorDatas(Realm realm, long monitorID, long workorderID) {
        // Both ids must match; note the second filter uses the field name workorderID with a
        // lower-case o.
        return realm.where(WorkOrderMonitorData.class)
                .equalTo("monitorID", monitorID)
                .and()
                .equalTo("workorderID", workorderID)
                .findAll();
    }

    public static WorkOrderMonitor updateMonitorBarcodeValue(Realm realm,
                                                             WorkOrderMonitor monitor,
                                                             String barcodeValue){
        realm.beginTransaction();
        // The monitor must be a managed object of this Realm; its setters only persist, and only
        // succeed, inside the open transaction.
        monitor.setNewBarcodeValue(barcodeValue);
        monitor.setSyncronized(false);
        realm.commitTransaction();
        return monitor;
    }

    public static WorkOrderMonitorData updateMonitorDataValue(Realm realm,
                                                              WorkOrderMonitorData data,
                                                              int value){
        realm.beginTransaction();
        data.setValue(value);
        realm.commitTransaction();
        return data;
    }

    public static WorkOrderMonitor updateMonitorCheckDateAndStatus(Realm realm,
                                                                   WorkOrderMonitor monitor,
                                                                   long checkdate,
                                                                   Integer monitorStatus){
        realm.beginTransaction();
        monitor.setCheckDate(checkdate);
        // A null status keeps the stored status, while the check date is always written.
        if (monitorStatus != null) {
            monitor.setMonitorStatus(monitorStatus);
        }
        monitor.setSyncronized(false);
        realm.commitTransaction();
        return monitor;
    }

    public static WorkOrderMonitor getWorkOrderMonitor(Realm realm, long workorderMonitorID){
        // Returns null when no monitor has this id.
        return realm.where(WorkOrderMonitor.class)
                .equalTo("id", workorderMonitorID)
                .findFirst();
    }

}
