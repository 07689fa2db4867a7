/*
 * Drives the non-conformity list screen against the test backend after logging in as the
 * technician, acting on entries through the context menu and the dialogs that follow. The helpers
 * chain in order: longPress opens the state dialog for one entry, press answers the latest alert
 * dialog, explain fills the comment dialog and confirms it, and syncAndGetFromServer pushes local
 * changes through the main screen's sync button before reading the server's copy. Realm storage is
 * shared by every activity a test builds, so a list built later shows earlier changes.
 */
package io.veltetia.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import io.realm.Realm;
import io.veltetia.BackendTestBase;
import io.veltetia.Data.DatabaseHelperNonConformity;
import io.veltetia.Model.NonConfirmity;
import io.veltetia.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class NonConformityListActivityTest extends BackendTestBase {

    /**
     * Main screen returned by logIn; its sync and exit buttons are what send local changes to the
     * backend.
     */
    private MainActivity mMain;
    private NonConformityListActivity mList;

    @Before
    public void openList() {
        mMain = logIn("teknisyen", "tek123");
        // Built with no intent extras, so no branch filter applies and the first test expects both
        // stored entries here.
        mList = Robolectric.buildActivity(NonConformityListActivity.class).setup().get();
    }

    /** Long press on the open non-conformity with the given server id, then "report state". */
    private void longPress(long serverID) {
        ListView lv = mList.findViewById(R.id.listview_non_conformities);
        // Matches on server id, so the helper works whatever order the adapter lists entries in;
        // reaching the end without a match throws an AssertionError naming the id.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((NonConfirmity) lv.getAdapter().getItem(i)).getServerID() == serverID) {
                // The row position is passed as both position and id with no target view; the
                // activity gets the chosen row only through getMenuInfo, hence the overridden menu
                // item.
                final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, i, i);
                mList.onContextItemSelected(new RoboMenuItem(0) {
                    @Override
                    public ContextMenu.ContextMenuInfo getMenuInfo() {
                        return info;
                    }
                });
                return;
            }
        }
        throw new AssertionError("not listed: " + serverID);
    }

    private static void press(int button) {
        // Idling the main looper runs the work the click posted, so the next dialog or stored
        // change exists before the caller looks for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void explain(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private JSONObject syncAndGetFromServer(long serverID) {
        mMain.findViewById(R.id.button_main_sync).performClick();
        // The backend is read only after waitForNetwork, so the read follows the upload started by
        // the sync click.
        waitForNetwork();
        return backend.getNonConformity(serverID);
    }

    private static ListAdapter branchList(String branchName) {
        // Each call builds a fresh list screen filtered by EXTRA_BRANCH_NAME and returns only its
        // adapter, so it reflects the data stored at that moment.
        return ((ListView) Robolectric.buildActivity(NonConformityListActivity.class, new Intent()
                .putExtra(NonConformityListActivity.EXTRA_BRANCH_NAME, branchName)).setup().get()
                .findViewById(R.id.listview_non_conformities)).getAdapter();
    }

    @Test
    public void openedFromAJobListsOnlyThatBranch() throws Exception {
        assertEquals(2, ((ListView) mList.findViewById(R.id.listview_non_conformities)).getAdapter().getCount());

        ListAdapter branch = branchList("Kadıköy Şube");
        assertEquals(1, branch.getCount());
        assertEquals(1L, (long) ((NonConfirmity) branch.getItem(0)).getServerID());

        // the server moved it to another branch: stored again, it is listed there
        NonConfirmity moved = new NonConfirmity().parseFromJsonObject(backend.getNonConformity(1)
                .put("branchid", 1101).put("clientid", 102).put("clientname", "Otel Merkez"));
        moved.setFromServer(true);
        DatabaseHelperNonConformity.insertNonConfirmity(Realm.getDefaultInstance(), moved);
        // After id 1 is stored again with a new branch and client, the old branch lists 0 entries
        // and the new one 2, so the record moved instead of being listed under both.
        assertEquals(0, branchList("Kadıköy Şube").getCount());
        assertEquals(2, branchList("Otel Merkez").getCount());
    }

    @Test
    public void okWithoutTrackingClosesIt() throws Exception {
        longPress(1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Positive on the state dialog, then negative on the follow-up question; no explanation is
        // typed on this path.
        press(DialogInterface.BUTTON_NEGATIVE);

        JSONObject sent = syncAndGetFromServer(1);
        assertEquals(1, sent.getInt("status"));
        // A fresh unfiltered list now holds 1 entry, down from 2.
        assertEquals(1, ((ListView) Robolectric.buildActivity(NonConformityListActivity.class).setup().get()
                .findViewById(R.id.listview_non_conformities)).getAdapter().getCount());
    }

    @Test
    public void closedOneIsPostedByLogOut() throws Exception {
        longPress(1);
        press(DialogInterface.BUTTON_NEGATIVE);
        explain("Still on the floor");

        // No sync click comes first: the exit button alone posts the closed entry, after which the
        // server shows status 6 and Realm holds no non-conformities.
        mMain.findViewById(R.id.button_main_exit).performClick();
        waitForNetwork();
        assertEquals(6, backend.getNonConformity(1).getInt("status"));
        assertEquals(0, Realm.getDefaultInstance().where(NonConfirmity.class).count());
    }

    @Test
    public void okWithTrackingSendsExplanationAndFollowUpDate() throws Exception {
        longPress(1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Two positives lead to the explanation dialog and then a date picker, set to three days
        // from now.
        press(DialogInterface.BUTTON_POSITIVE);
        explain("Check again next week");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // Calendar months are zero-based as DatePickerDialog expects, so the fields pass straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject sent = syncAndGetFromServer(1);
        assertEquals(3, sent.getInt("status"));
        assertEquals("Check again next week", sent.getString("closecomment"));
        // %tF formats the Calendar as year-month-day, the form expected in followupdate.
        assertEquals(String.format("%tF", day), sent.getString("followupdate"));
    }

    @Test
    public void notOkNeedsAnExplanationOfThreeCharacters() throws Exception {
        longPress(1);
        press(DialogInterface.BUTTON_NEGATIVE);
        // "no" has two characters, one short of three, so a toast refuses it and no non-conformity
        // is marked closed.
        explain("no");
        assertEquals(mList.getString(R.string.error_incorrect_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Realm.getDefaultInstance().where(NonConfirmity.class).equalTo("closed", true).count());

        // The refused comment left the entry open, so it can be reported again.
        longPress(1);
        press(DialogInterface.BUTTON_NEGATIVE);
        explain("Still on the floor");

        JSONObject sent = syncAndGetFromServer(1);
        assertEquals(6, sent.getInt("status"));
        assertEquals("Still on the floor", sent.getString("closecomment"));
        assertFalse(sent.has("followupdate"));
    }

    @Test
    public void syncAgainKeepsThePriorityTheServerGave() {
        // A sync with no local change; id 1 then still has state 4 and priority 2.
        mMain.findViewById(R.id.button_main_sync).performClick();
        waitForNetwork();

        NonConfirmity nc = Realm.getDefaultInstance().where(NonConfirmity.class).equalTo("serverID", 1L).findFirst();
        assertEquals(4, nc.getState());
        assertEquals(2, nc.getPriority());
    }
}
