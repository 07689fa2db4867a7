/*
 * Covers the monitor test screen of a work order after logging in: scanning a monitor's QR code,
 * picking a can't-scan cause from a row's dialog, and the pause, close and non-conformity buttons.
 * Tests read what the activity started from the shadow's queue of started intents and return scan
 * results with receiveResult, so the order of clicks and started() calls matters. Rows are built
 * straight from the adapter, so they show current data.
 */
package io.veltetia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import io.realm.Realm;
import io.veltetia.BackendTestBase;
import io.veltetia.Data.DatabaseHelperMonitor;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.WorkOrder;
import io.veltetia.Model.WorkOrderMonitor;
import io.veltetia.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestActivityTest extends BackendTestBase {

    private TestActivity mTest;
    private Realm mRealm;

    @Before
    public void openJob() {
        logIn("teknisyen", "tek123");
        mRealm = Realm.getDefaultInstance();
        mTest = Robolectric.buildActivity(TestActivity.class,
                new Intent().putExtra(TestActivity.EXTRA_WORKORDER_ID, 5001L)).setup().get();
    }

    private View row(int position) {
        ListView monitors = mTest.findViewById(R.id.listView_tests);
        // A null convertView makes getView build a new row each call, so the check box reflects
        // stored data at that moment.
        return monitors.getAdapter().getView(position, null, monitors);
    }

    private Intent started(Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in order.
        Intent intent = shadowOf(mTest).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void cantScan(int position, int cause) {
        row(position).findViewById(R.id.button_monitor_cant_read_qr).performClick();
        // The cause dialog is an androidx AlertDialog with a list; the item at the cause index is
        // clicked.
        ListView causes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        causes.performItemClick(causes.getAdapter().getView(cause, null, causes), cause, cause);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedMonitorCodeOpensItsData() {
        mTest.findViewById(R.id.button_test_scan_qr).performClick();
        // M9999 matches no monitor of the job, so a mismatch toast appears and nothing starts
        // before the next scan.
        shadowOf(mTest).receiveResult(started(QrScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("Barcode", "M9999"));
        assertEquals(mTest.getString(R.string.error_qr_code_didnt_match), ShadowToast.getTextOfLatestToast());

        mTest.findViewById(R.id.button_test_scan_qr).performClick();
        shadowOf(mTest).receiveResult(started(QrScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("Barcode", "M7002"));
        // The data screen gets a long array of 0 and the monitor id, under the extra key spelled
        // as shown.
        assertArrayEquals(new long[]{0, 7002}, started(MonitorDataActivity.class).getLongArrayExtra("IntARrray"));
    }

    @Test
    public void cantScanCausesSetTheStatusOrScanANewCode() {
        // Cause i on row i sets monitor 7001 + i to status i + 1 and ticks that row's check box,
        // for i from 0 to 2.
        cantScan(0, 0);
        cantScan(1, 1);
        cantScan(2, 2);
        for (int i = 0; i < 3; i++) {
            WorkOrderMonitor monitor = DatabaseHelperMonitor.getWorkOrderMonitor(mRealm, 7001 + i);
            assertEquals(i + 1, monitor.getMonitorStatus());
            assertTrue(((CheckBox) row(i).findViewById(R.id.checkBox_test_complated)).isChecked());
        }

        WorkOrder other = DatabaseHelperWorkOrder.getWorkOrder(mRealm, 5002);
        mTest = Robolectric.buildActivity(TestActivity.class,
                new Intent().putExtra(TestActivity.EXTRA_WORKORDER_ID, other.getId())).setup().get();
        // On job 5002, cause 3 starts a new scan instead; the scanned code is stored as monitor
        // 7004's new barcode and its data screen opens.
        cantScan(0, 3);
        shadowOf(mTest).receiveResult(started(QrScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("Barcode", "M7004-NEW"));
        assertEquals("M7004-NEW", DatabaseHelperMonitor.getWorkOrderMonitor(mRealm, 7004).getNewBarcodeValue());
        assertArrayEquals(new long[]{0, 7004}, started(MonitorDataActivity.class).getLongArrayExtra("IntARrray"));
    }

    @Test
    public void pauseCloseAndNonConformityButtons() {
        WorkOrder workOrder = DatabaseHelperWorkOrder.getWorkOrder(mRealm, 5001);
        mTest.findViewById(R.id.button_job_pause).performClick();
        // Pause sets STATE_MISSING_MONITORS and finishes the screen; the buttons below still
        // respond on the finishing activity.
        assertEquals(WorkOrder.STATE_MISSING_MONITORS, workOrder.getJobState());
        assertTrue(mTest.isFinishing());

        mTest.findViewById(R.id.button_job_close).performClick();
        assertEquals(5001, started(ServiceReportActivity.class).getLongExtra(ServiceReportActivity.EXTRA_WORK_ORDER_ID, -1));

        mTest.findViewById(R.id.button_job_non_confirmity_for_customer).performClick();
        Intent add = started(NonConfirmityAddUpdateActivity.class);
        // The new non-conformity screen gets branch id 1001 and a flag locking the branch choice,
        // while the old-list button passes the branch name.
        assertEquals(1001, add.getIntExtra("BranchID", -1));
        assertTrue(add.getBooleanExtra("LockBranchSpinner", false));

        mTest.findViewById(R.id.button_job_old_non_confirmity_for_customer).performClick();
        assertEquals("Kadıköy Şube", started(NonConformityListActivity.class)
                .getStringExtra(NonConformityListActivity.EXTRA_BRANCH_NAME));
    }
}
