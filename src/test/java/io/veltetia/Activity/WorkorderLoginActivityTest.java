/*
 * Tests the screen that shows work order 5001 and starts it. Start opens an option dialog: the QR
 * option scans a code that must match the branch before the job becomes started and the monitor
 * test screen opens, the second option only shows a toast, and the third collects a can't-scan
 * comment that is synced later. For a finished job start shows a refusal toast, and for one with
 * missing monitors it opens the test screen with no option chosen. State changes made by the
 * activity are read back from mWorkOrder without fetching it again.
 */
package io.veltetia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.realm.Realm;
import io.veltetia.BackendTestBase;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.WorkOrder;
import io.veltetia.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkorderLoginActivityTest extends BackendTestBase {

    private WorkorderLoginActivity mJob;
    private WorkOrder mWorkOrder;

    @Before
    public void openJob() {
        logIn("teknisyen", "tek123");
        mWorkOrder = DatabaseHelperWorkOrder.getWorkOrder(Realm.getDefaultInstance(), 5001);
        mJob = Robolectric.buildActivity(WorkorderLoginActivity.class,
                new Intent().putExtra(WorkorderLoginActivity.EXTRA_WORKORDER_ID, 5001L)).setup().get();
    }

    private String text(int id) {
        return ((TextView) mJob.findViewById(id)).getText().toString();
    }

    /** Start, then the option dialog's choice. */
    private void startWith(int option) {
        mJob.findViewById(R.id.button_job_start).performClick();
        // The option is picked by clicking the list item at that index; these tests use 0 for the
        // QR scan, 1 for the unsupported option and 2 for can't-scan.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(Class<?> expected, Intent data) {
        // Takes the next started intent, checks its target and hands data back to the job screen
        // as a successful result.
        Intent started = shadowOf(mJob).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        shadowOf(mJob).receiveResult(started, Activity.RESULT_OK, data);
    }

    @Test
    public void showsTheJobAndStartsOnlyWithTheBranchQrCode() {
        assertEquals("Lezzet Lokantası", text(R.id.textView_job_cust_name));
        // The day is zero-padded to two digits and the month shown by its English name.
        assertEquals("02", text(R.id.textView_job_date_day));
        assertEquals("June", text(R.id.textView_job_date_month));
        assertEquals("Kadıköy Şube", text(R.id.textView_job_login_branch_name));
        assertEquals(mWorkOrder.getJobComment(), text(R.id.textView_job_comment));

        startWith(0);
        // 2001 does not match the branch code, so the job stays active with a mismatch toast; 1001
        // starts it, records a start time, opens the test screen for the same id and finishes this
        // one.
        answer(QrScanActivity.class, new Intent().putExtra("Barcode", "2001"));
        assertEquals(mJob.getString(R.string.error_qr_code_didnt_match), ShadowToast.getTextOfLatestToast());
        assertEquals(WorkOrder.STATE_ACTIVE, mWorkOrder.getJobState());

        startWith(0);
        answer(QrScanActivity.class, new Intent().putExtra("Barcode", "1001"));
        assertEquals(WorkOrder.STATE_STARTED, mWorkOrder.getJobState());
        assertNotNull(mWorkOrder.getJobStartTime());
        assertEquals(5001, shadowOf(mJob).getNextStartedActivity().getLongExtra(TestActivity.EXTRA_WORKORDER_ID, -1));
        assertTrue(mJob.isFinishing());
    }

    @Test
    public void nfcIsNotSupportedAndCantScanStoresTheComment() throws Exception {
        startWith(1);
        assertEquals("Not Supported Yet", ShadowToast.getTextOfLatestToast());

        startWith(2);
        // The comment holds a double quote to test that it survives local storage and the upload.
        answer(CantScanBarcodeActivity.class, new Intent().putExtra("Comment", "QR label 2\" torn"));
        assertEquals("QR label 2\" torn", mWorkOrder.getCantScanComment());
        assertEquals(TestActivity.class.getName(), shadowOf(mJob).getNextStartedActivity().getComponent().getClassName());
        // A fresh main screen is built only to press its sync button.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.button_main_sync).performClick();
        waitForNetwork();
        assertEquals("QR label 2\" torn", backend.getWorkOrder(5001).getString("cant_scan_comment"));
    }

    @Test
    public void finishedJobIsRefusedAndPausedOneResumes() {
        Realm realm = Realm.getDefaultInstance();
        DatabaseHelperWorkOrder.updateWorkOrderState(realm, mWorkOrder, WorkOrder.STATE_FINISHED, null, null);
        mJob.findViewById(R.id.button_job_start).performClick();
        assertEquals(mJob.getString(R.string.text_job_already_finished), ShadowToast.getTextOfLatestToast());
        // The refused start leaves the screen open.
        assertFalse(mJob.isFinishing());

        DatabaseHelperWorkOrder.updateWorkOrderState(realm, mWorkOrder, WorkOrder.STATE_MISSING_MONITORS, null, null);
        mJob.findViewById(R.id.button_job_start).performClick();
        assertEquals(TestActivity.class.getName(), shadowOf(mJob).getNextStartedActivity().getComponent().getClassName());
        // Resuming leaves the state at STATE_MISSING_MONITORS.
        assertEquals(WorkOrder.STATE_MISSING_MONITORS, mWorkOrder.getJobState());
    }
}
