/*
 * Runs one scenario through the service report screen for work order 5001. Monitor results are
 * stored first and the summary dialog shown on opening is checked; save is then tried without a
 * signer name and without signatures to see each refusal, and an applied insecticide, a follow-up
 * time and both signatures are added before a save that succeeds. A sync from the main screen then
 * checks that the report's fields, including ones with embedded double quotes, reach the backend
 * unchanged and that the job ends finished. The sign helper serves both signature buttons.
 */
package io.veltetia.Activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;
import io.veltetia.BackendTestBase;
import io.veltetia.Canvas.DrawLineCanvas;
import io.veltetia.Data.DatabaseHelperMonitor;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.WorkOrder;
import io.veltetia.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceReportActivityTest extends BackendTestBase {

    /**
     * Opens the signature dialog for the given button, draws one stroke from (5,5) to (40,30) on
     * its canvas so the signature is not blank, and confirms.
     */
    private static void sign(ServiceReportActivity report, int button) {
        report.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DrawLineCanvas canvas = (DrawLineCanvas) shadowOf(dialog).getView();
        // A down event at time 0 and an up event at time 10 are enough to form the stroke.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 30, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedReportIsStoredAndSentAfterTheSummary() throws Exception {
        MainActivity main = logIn("teknisyen", "tek123");
        Realm realm = Realm.getDefaultInstance();
        WorkOrder workOrder = DatabaseHelperWorkOrder.getWorkOrder(realm, 5001);
        // Both monitors get the same check time, one with status 1 and one with a null status; the
        // summary is then expected to count one monitor checked and one lost.
        DatabaseHelperMonitor.updateMonitorCheckDateAndStatus(realm,
                DatabaseHelperMonitor.getWorkOrderMonitor(realm, 7001), 1765000000L, 1);
        DatabaseHelperMonitor.updateMonitorCheckDateAndStatus(realm,
                DatabaseHelperMonitor.getWorkOrderMonitor(realm, 7002), 1765000000L, null);

        ServiceReportActivity report = Robolectric.buildActivity(ServiceReportActivity.class,
                new Intent().putExtra(ServiceReportActivity.EXTRA_WORK_ORDER_ID, 5001L)).setup().get();

        String summary = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(summary, summary.startsWith(report.getString(R.string.text_after_rm_controls)
                + report.getString(R.string.text_monitors_were_checked, 1)));
        // The lost count is formatted as "1 " with a trailing space, so the expected text must
        // match that exactly.
        assertTrue(summary, summary.contains(report.getString(R.string.text_monitors_are_lost, "1 ")));
        assertTrue(summary, summary.contains(report.getString(R.string.text_after_ci_controls)
                + report.getString(R.string.text_monitors_were_checked, 1)));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        report.findViewById(R.id.button_save_customer_report).performClick();
        // Save checks the signer name before the signatures; each refusal shows its own toast and
        // isServiceReportOk stays false.
        assertEquals(report.getString(R.string.error_name_is_blank), ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.editText_service_report_signer_name)).setText("Mehmet \"Memo\" Demir");
        report.findViewById(R.id.button_save_customer_report).performClick();
        assertEquals(report.getString(R.string.error_signature_blank), ShadowToast.getTextOfLatestToast());
        assertFalse(workOrder.isServiceReportOk());

        report.findViewById(R.id.button_add_applied_insecticide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog applied = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) applied.findViewById(R.id.editText_amount_applied)).setText("250 \"jel\"");
        // The amount holds double quotes to test that they survive storage and the JSON upload.
        applied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) report.findViewById(R.id.listView_applied_insecticides)).getAdapter().getCount());

        report.findViewById(R.id.textView_followUp_start_date).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:05 is shown with no leading zero on the hour.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9:05", ((TextView) report.findViewById(R.id.textView_followUp_start_date)).getText().toString());

        sign(report, R.id.button_tecch_signature);
        sign(report, R.id.button_client_signature);
        // With the name and both signatures in place, save marks the report OK and starts the main
        // screen.
        report.findViewById(R.id.button_save_customer_report).performClick();

        assertTrue(workOrder.isServiceReportOk());
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.button_main_sync).performClick();
        waitForNetwork();
        // The report is nested under customer_service_report in the server's work order, and the
        // quoted values are compared exactly.
        JSONObject sent = backend.getWorkOrder(5001).getJSONObject("customer_service_report");
        assertEquals("Mehmet \"Memo\" Demir", sent.getString("signer_name"));
        assertEquals("250 \"jel\"", sent.getJSONArray("applied_insecticides").getJSONObject(0).getString("amountApplied"));
        // visittype is never set in this test, so its value comes from the work order's stored
        // data.
        assertEquals("Periyodik Ziyaret \"Aylık\"", sent.getString("visittype"));
        assertEquals("9:05", sent.getString("follow_up_start_time"));
        assertEquals(WorkOrder.STATE_FINISHED, DatabaseHelperWorkOrder.getWorkOrder(realm, 5001).getJobState());
    }
}
