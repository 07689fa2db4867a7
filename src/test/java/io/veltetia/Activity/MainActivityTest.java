/*
 * End-to-end tests of the main screen against BackendTestBase's backend. They seed Realm with
 * started work orders and unsynced non-conformities, then check the counters, lists and dialogs
 * and the screens opened from them. They also cover sync, which posts changes, drops work orders
 * the server finished and reports failures. Finally, they check logout, which syncs before
 * clearing data, and a login on another device, which ends this session.
 */
package io.veltetia.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;
import io.veltetia.BackendTestBase;
import io.veltetia.Data.DatabaseHelperNonConformity;
import io.veltetia.Data.DatabaseHelperUser;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.CustomerServiceReport;
import io.veltetia.Model.NonConfirmity;
import io.veltetia.Model.WorkOrder;
import io.veltetia.R;
import io.veltetia.Util.DateUtil;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends BackendTestBase {

    /**
     * Builds a phone-made non-conformity (fromServer false) for firm 1, branch 1001, type 1 and
     * priority 2, dated now, so it counts as unsynced.
     */
    private static NonConfirmity newNonConformity(String definition) {
        NonConfirmity nc = new NonConfirmity();
        nc.setDefinition(definition);
        nc.setSuggestion("Replace it");
        nc.setFirmID(1L);
        nc.setBranchID(1001L);
        nc.setTypeID(1L);
        nc.setPriority(2);
        nc.setDate(DateUtil.getCurrentAsStampString());
        nc.setFromServer(false);
        return nc;
    }

    /**
     * Marks the work order as started at the current time, which makes it a local change that sync
     * must post.
     */
    private static void start(Realm realm, long workOrderID) {
        DatabaseHelperWorkOrder.updateWorkOrderState(realm, DatabaseHelperWorkOrder.getWorkOrder(realm, workOrderID),
                WorkOrder.STATE_STARTED, DateUtil.getCurrentAsStampString(), null);
    }

    /**
     * Sync results are shown as the message of the latest AlertDialog, so tests read them from
     * there.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void mainScreenShowsWorkOrdersCompanyAndUnsyncedCounters() {
        logIn("teknisyen", "tek123");
        Realm realm = Realm.getDefaultInstance();
        start(realm, 5001);
        NonConfirmity nc = newNonConformity("Broken door seal");
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(Calendar.HOUR_OF_DAY, 14);
        afternoon.set(Calendar.MINUTE, 30);
        afternoon.set(Calendar.SECOND, 0);
        // The stamp is stored as milliseconds divided by 100. The dialog list below must render it
        // back as that day's date followed by 14:30:00.
        nc.setDate(String.valueOf(afternoon.getTimeInMillis() / 100));
        DatabaseHelperNonConformity.insertNonConfirmity(realm, nc);
        // The main screen is built after the inserts so its counters and lists read the new data.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Anadolu Gıda", ((TextView) main.findViewById(R.id.textView_user_company)).getText().toString());
        ListView jobs = main.findViewById(R.id.list_view_jobs);
        View row = jobs.getAdapter().getView(0, null, jobs);
        assertEquals("Started", ((TextView) row.findViewById(R.id.text_view_job_status)).getText().toString());
        View notSynced = main.findViewById(R.id.view_not_synced_workorder);
        assertEquals(View.VISIBLE, notSynced.getVisibility());
        // Exactly one started work order is counted as unsynced. The closed non-conformity row is
        // hidden because none exists.
        assertEquals("1", ((TextView) notSynced.findViewById(R.id.textView_not_synced_count)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.view_not_synced_closednonconformity).getVisibility());

        main.findViewById(R.id.view_not_synced_nonconformity).performClick();
        // Clicking the unsynced non-conformity counter opens a dialog whose view is a list of
        // their dates.
        ListView ncList = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(afternoon.getTime()) + " 14:30:00", ncList.getAdapter().getItem(0));
        ncList.performItemClick(ncList.getAdapter().getView(0, null, ncList), 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(NonConfirmityAddUpdateActivity.class.getName(), edit.getComponent().getClassName());
        // Choosing a date opens the edit screen with that non-conformity's id under the
        // "NON_CONFIRMITY" extra.
        assertEquals(nc.getID(), (Long) edit.getLongExtra("NON_CONFIRMITY", -1));

        jobs.performItemClick(row, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkorderLoginActivity.class.getName(), open.getComponent().getClassName());
        // Row 0 of the job list is work order 5001, and clicking it opens the work-order screen
        // for that id.
        assertEquals(5001, open.getLongExtra(WorkorderLoginActivity.EXTRA_WORKORDER_ID, -1));
    }

    @Test
    public void adminSeesAdminAsCompany() {
        MainActivity main = logIn("yonetici", "yon123");

        // For the admin account the company line shows "Admin" instead of a firm name.
        assertEquals("Admin", ((TextView) main.findViewById(R.id.textView_user_company)).getText().toString());
    }

    @Test
    public void syncPostsChangesAndDropsWorkOrdersTheServerFinished() throws Exception {
        MainActivity main = logIn("teknisyen", "tek123");
        Realm realm = Realm.getDefaultInstance();
        start(realm, 5002);
        // Attaching a customer service report to 5001 is what the backend answers by finishing it.
        // After sync, 5001 is finished locally and dropped from the list, leaving only 5002.
        DatabaseHelperWorkOrder.setCustomerServiceReport(realm, DatabaseHelperWorkOrder.getWorkOrder(realm, 5001),
                CustomerServiceReport.create("Lezzet Lokantası", "10/12/2026", "Periodic"));
        DatabaseHelperNonConformity.insertNonConfirmity(realm, newNonConformity("Broken door seal"));

        main.findViewById(R.id.button_main_sync).performClick();
        waitForNetwork();

        assertEquals(WorkOrder.STATE_STARTED, backend.getWorkOrder(5002).getInt("status"));
        assertEquals(WorkOrder.STATE_FINISHED, DatabaseHelperWorkOrder.getWorkOrder(realm, 5001).getJobState());
        ListView jobs = main.findViewById(R.id.list_view_jobs);
        assertEquals(1, jobs.getAdapter().getCount());
        jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
        assertEquals(5002, shadowOf(main).getNextStartedActivity().getLongExtra(WorkorderLoginActivity.EXTRA_WORKORDER_ID, -1));
        // The backend also holds its own non-conformities, so the posted one is found by its
        // definition rather than by position.
        boolean posted = false;
        for (JSONObject nc : backend.getNonConformities()) {
            posted |= "Broken door seal".equals(nc.optString("definition"));
        }
        assertTrue(posted);
        assertEquals(0, DatabaseHelperNonConformity.getNotSyncedNonConfSize(realm));
        // The expected summary is built from the app's localized labels, so the check holds
        // whatever language the resources resolve to.
        assertEquals("Work orders...OK\nNon-conformities...OK\nMeds...OK\n".replace("Work orders", main.getString(R.string.text_workOrders))
                .replace("Non-conformities", main.getString(R.string.nonConformities)).replace("Meds", main.getString(R.string.meds)),
                dialogMessage());
    }

    @Test
    public void syncFailureIsReportedToServer() {
        MainActivity main = logIn("teknisyen", "tek123");
        Realm realm = Realm.getDefaultInstance();
        // Work order 9999 is unknown to the backend; starting it makes the sync's post fail.
        WorkOrder unknown = new WorkOrder(9999, "Nobody", WorkOrder.STATE_ACTIVE, "", null, "2025-01-01", null);
        DatabaseHelperWorkOrder.insertWorkOrder(realm, unknown);
        DatabaseHelperWorkOrder.updateWorkOrderState(realm, unknown, WorkOrder.STATE_STARTED, null, null);

        main.findViewById(R.id.button_main_sync).performClick();
        waitForNetwork();

        assertTrue(dialogMessage().contains(main.getString(R.string.text_workOrders) + "..." + main.getString(R.string.text_error)));
        List<String> reports = backend.getErrorReports();
        assertEquals(1, reports.size());
        // One error report is expected, tagged with "[PostData]" for the failed post step.
        assertTrue(reports.get(0).contains("[PostData]"));
    }

    @Test
    public void logOutSyncsFirstThenClearsDataAndOpensLogin() throws Exception {
        MainActivity main = logIn("teknisyen", "tek123");
        Realm realm = Realm.getDefaultInstance();
        start(realm, 5001);
        // Clearing the synced flag forces the exit button to sync before it wipes the local data.
        main.mPrefencesHelper.setIsSynced(false);

        main.findViewById(R.id.button_main_exit).performClick();
        waitForNetwork();

        // The started state reaching the backend proves the sync ran before the user and work
        // orders were deleted.
        assertEquals(WorkOrder.STATE_STARTED, backend.getWorkOrder(5001).getInt("status"));
        assertNull(DatabaseHelperUser.getUser(realm));
        assertTrue(DatabaseHelperWorkOrder.getWorkOrders(realm, false).isEmpty());
        LoginActivity login = next(main, LoginActivity.class);
        // The login screen opened on exit is prefilled with the credentials just used.
        assertEquals("teknisyen", ((TextView) login.findViewById(R.id.editText_login_username)).getText().toString());
        assertEquals("tek123", ((TextView) login.findViewById(R.id.editText_login_password)).getText().toString());
    }

    @Test
    public void logOutPostsANewNonConformityFirst() throws Exception {
        MainActivity main = logIn("teknisyen", "tek123");
        main.findViewById(R.id.button_main_non_confirmity).performClick();
        NonConfirmityAddUpdateActivity add = next(main, NonConfirmityAddUpdateActivity.class);
        ((TextView) add.findViewById(R.id.editText_desctription)).setText("Broken door seal");
        ((TextView) add.findViewById(R.id.editText_suggestion)).setText("Replace it");
        add.findViewById(R.id.button_non_confirm_save).performClick();

        main.findViewById(R.id.button_main_exit).performClick();
        waitForNetwork();

        // The new non-conformity is the fifth the backend holds, after the four it starts with.
        assertEquals("Broken door seal", backend.getNonConformities().get(4).getString("definition"));
        assertNull(DatabaseHelperUser.getUser(Realm.getDefaultInstance()));
        next(main, LoginActivity.class);
    }

    @Test
    public void loginOnAnotherDeviceLogsThisOneOut() throws Exception {
        MainActivity main = logIn("teknisyen", "tek123");
        // A second login for the same user from another device id, sent straight to the backend.
        // The next sync from this phone must then log it out.
        try (InputStream in = new URL(backend.getUrl() + "/api/login/?u=teknisyen&p=tek123&deviceid=other-phone&lang=en")
                .openStream()) {
            assertTrue(new JSONObject(new String(in.readAllBytes(), "UTF-8")).getBoolean("success"));
        }

        main.findViewById(R.id.button_main_sync).performClick();
        waitForNetwork();

        // Being logged out elsewhere clears the synced flag and the stored user, and sends the
        // technician back to the login screen.
        assertFalse(main.mPrefencesHelper.getIsSynced());
        assertNull(DatabaseHelperUser.getUser(Realm.getDefaultInstance()));
        next(main, LoginActivity.class);
    }
}
