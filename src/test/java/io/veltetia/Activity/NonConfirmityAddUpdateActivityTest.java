/*
 * Tests adding and editing non-conformities. It checks the cascading spinners for firm, client,
 * branch, department and sub-department. It also checks the camera photo, required texts, the
 * branch locked when opened from a job, and editing an unsynced one instead of duplicating it.
 * Further cases cover a remembered branch and a missing id. Stored records are read from Realm and
 * compared with what sync posts to the backend.
 */
package io.veltetia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import io.realm.Realm;
import io.veltetia.BackendTestBase;
import io.veltetia.Data.PrefencesHelper;
import io.veltetia.Model.ClientBranch;
import io.veltetia.Model.ICustomer;
import io.veltetia.Model.NonConfirmity;
import io.veltetia.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NonConfirmityAddUpdateActivityTest extends BackendTestBase {

    /**
     * The spinner ids in cascade order; place() relies on the sub-department being last so no
     * separator follows it.
     */
    private static final int[] PLACE = {R.id.spinner_conformity_companies, R.id.spinner_confirmity_customers,
            R.id.spinner_confirmity_branchs, R.id.spinner_confirmity_departments, R.id.spinner_confirmity_subdeps};

    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Idling the main looper runs the queued selection callbacks, so dependent spinners refill
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names shown by the firm, client, branch, department and sub-department spinners. */
    private static String place(Activity a) {
        StringBuilder names = new StringBuilder();
        for (int id : PLACE) {
            Object item = ((Spinner) a.findViewById(id)).getSelectedItem();
            // An empty spinner shows as "-", which marks a level with no entries.
            names.append(item == null ? "-" : ((ICustomer) item).getName()).append(id == PLACE[4] ? "" : " / ");
        }
        return names.toString();
    }

    private static void type(Activity a, String definition, String suggestion) {
        ((EditText) a.findViewById(R.id.editText_desctription)).setText(definition);
        ((EditText) a.findViewById(R.id.editText_suggestion)).setText(suggestion);
        a.findViewById(R.id.button_non_confirm_save).performClick();
    }

    private static long unsynced() {
        return Realm.getDefaultInstance().where(NonConfirmity.class).equalTo("fromServer", false).count();
    }

    /** The non-conformity saved on the phone: firm, client, branch, department, sub-department, type, priority. */
    private static NonConfirmity stored() {
        return Realm.getDefaultInstance().where(NonConfirmity.class).equalTo("fromServer", false).findFirst();
    }

    private static String ids(NonConfirmity nc) {
        return nc.getCompanyID() + " " + nc.getClientID() + " " + nc.getBranchID() + " " + nc.getDepartmentID() + " "
                + nc.getSubDepartmentID() + " " + nc.getTypeID() + " " + nc.getPriority();
    }

    /** Logs the technician in and opens "add non-conformity" from work order 5001's screen. */
    private NonConfirmityAddUpdateActivity openFromJob() {
        MainActivity main = logIn("teknisyen", "tek123");
        ListView jobs = main.findViewById(R.id.list_view_jobs);
        jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
        WorkorderLoginActivity job = next(main, WorkorderLoginActivity.class);
        job.findViewById(R.id.button_non_confr_job_login).performClick();
        return next(job, NonConfirmityAddUpdateActivity.class);
    }

    @Test
    public void addWithPhotoIsStoredCountedAndPostedBySync() throws Exception {
        MainActivity main = logIn("yonetici", "yon123");
        main.findViewById(R.id.button_main_non_confirmity).performClick();
        NonConfirmityAddUpdateActivity add = next(main, NonConfirmityAddUpdateActivity.class);

        // The admin sees two firms; selecting one fills every lower spinner with its first entry.
        assertEquals(2, ((Spinner) add.findViewById(R.id.spinner_conformity_companies)).getCount());
        select(add, R.id.spinner_conformity_companies, 1);
        assertEquals("Ege Lojistik / Ege Depoculuk / İzmir Depo / Yükleme Alanı / Rampa 1", place(add));
        select(add, R.id.spinner_conformity_companies, 0);
        select(add, R.id.spinner_confirmity_subdeps, 1);
        assertEquals("Anadolu Gıda / Lezzet Lokantası / Kadıköy Şube / Mutfak / Bulaşıkhane", place(add));
        // Type position 2 and priority position 3 are saved as 3 and 4, as the stored ids below
        // show. Each value is its spinner position plus one.
        select(add, R.id.spinner_non_confirmity_type, 2);
        select(add, R.id.spinner_non_confirmity_priority, 3);

        add.findViewById(R.id.button_non_confirm_camera).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 8x8 bitmap is fed back as the camera result. The captured photo is then shown on the
        // camera button.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertNotNull(((ImageView) add.findViewById(R.id.button_non_confirm_camera)).getDrawable());

        // A missing suggestion is refused with a toast, and the next attempt with a missing
        // definition stores nothing and keeps the screen open.
        type(add, "Bulaşıkhane giderinde hamamböceği", "");
        assertEquals(add.getString(R.string.error_missing_information), ShadowToast.getTextOfLatestToast());
        type(add, "", "Gider kapakları kapatılmalı");
        assertEquals(0, unsynced());
        assertFalse(add.isFinishing());
        // The definition contains a double quote so the check below shows it arrives unchanged in
        // the posted JSON.
        type(add, "Bulaşıkhane giderinde 2\" hamamböceği", "Gider kapakları kapatılmalı");
        assertTrue(add.isFinishing());

        NonConfirmity nc = stored();
        assertEquals("1 101 1001 301 402 3 4", ids(nc));
        assertFalse(nc.getPictureBase64().isEmpty());

        // A fresh main screen is built so its counter reads the newly saved record.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = main.findViewById(R.id.view_not_synced_nonconformity);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("1", ((TextView) row.findViewById(R.id.textView_not_synced_count)).getText().toString());
        main.findViewById(R.id.button_main_sync).performClick();
        waitForNetwork();

        JSONObject sent = backend.getNonConformities().get(4); // after the data file's four
        assertEquals("Bulaşıkhane giderinde 2\" hamamböceği", sent.getString("definition"));
        // The posted JSON fields match the stored ids: firm 1, client 101, branch 1001, department
        // 301, sub-department 402, type 3, priority 4.
        assertEquals("1 101 1001 301 402 3 4", sent.getLong("firmid") + " " + sent.getLong("clientid") + " "
                + sent.getLong("branchid") + " " + sent.getLong("departmentid") + " " + sent.getLong("subdepartmentid")
                + " " + sent.getLong("type") + " " + sent.getInt("priority"));
        // The posted picture is the same Base64 string saved on the phone.
        assertEquals(nc.getPictureBase64(), sent.getString("picture"));
        assertEquals(View.GONE, Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.view_not_synced_nonconformity).getVisibility());
    }

    @Test
    public void fromAJobTheBranchIsPresetAndLocked() {
        // Opened from work order 5001, the screen presets that job's place.
        NonConfirmityAddUpdateActivity add = openFromJob();

        assertEquals("Anadolu Gıda / Lezzet Lokantası / Kadıköy Şube / Mutfak / Kuru Depo", place(add));
        // The firm, client and branch spinners are locked, while the department spinner stays
        // free.
        for (int i = 0; i < 3; i++) assertFalse(add.findViewById(PLACE[i]).isEnabled());
        assertTrue(add.findViewById(R.id.spinner_confirmity_departments).isEnabled());

        select(add, R.id.spinner_confirmity_departments, 1);
        type(add, "Salon kapısı aralık", "Kapı altı fırçası takılmalı");
        // The second department saves id 302 with sub-department 0, as the stored id string shows.
        assertTrue(ids(stored()).startsWith("1 101 1001 302 0 "));
    }

    @Test
    public void openedFromTheUnsyncedListItIsUpdatedNotDuplicated() throws Exception {
        NonConfirmityAddUpdateActivity add = openFromJob();
        select(add, R.id.spinner_confirmity_subdeps, 1);
        select(add, R.id.spinner_non_confirmity_type, 1);
        select(add, R.id.spinner_non_confirmity_priority, 2);
        // Type position 1 and priority position 2 become 2 and 3 in the stored ids checked later.
        type(add, "Depoda fare izi", "Yem istasyonu eklenmeli");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_not_synced_nonconformity).performClick();
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        NonConfirmityAddUpdateActivity edit = next(main, NonConfirmityAddUpdateActivity.class);

        // Opening an existing record changes the title to the update text and refills the fields
        // and spinners from it.
        assertEquals(edit.getString(R.string.text_update_non_conformity),
                ((TextView) edit.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Depoda fare izi", ((EditText) edit.findViewById(R.id.editText_desctription)).getText().toString());
        assertEquals("Anadolu Gıda / Lezzet Lokantası / Kadıköy Şube / Mutfak / Bulaşıkhane", place(edit));
        // Changing the client cascades to its first branch, department and sub-department, giving
        // the ids 102, 1101, 304 and 0.
        select(edit, R.id.spinner_confirmity_customers, 1);
        type(edit, "Depoda ve bulaşıkhanede fare izi", "Yem istasyonu eklenmeli");

        // Still one unsynced record, so saving updated the existing entry instead of adding a
        // second one.
        assertEquals(1, unsynced());
        assertEquals("Depoda ve bulaşıkhanede fare izi", stored().getDefinition());
        assertEquals("1 102 1101 304 0 2 3", ids(stored()));
        main.findViewById(R.id.button_main_sync).performClick();
        waitForNetwork();
        assertEquals(1101, backend.getNonConformities().get(4).getLong("branchid"));
    }

    @Test
    public void aFirmChosenAfterTheRememberedBranchIsTheOneSaved() {
        MainActivity main = logIn("yonetici", "yon123");
        // The remembered branch 1101 makes the add screen open on its firm, client and branch.
        // That branch's department has no sub-departments.
        new PrefencesHelper(main).saveLastBranchID(1101);
        main.findViewById(R.id.button_main_non_confirmity).performClick();
        NonConfirmityAddUpdateActivity add = next(main, NonConfirmityAddUpdateActivity.class);
        assertEquals("Anadolu Gıda / Marmara Otel / Otel Merkez / Çamaşırhane / -", place(add));

        // Choosing another firm after the remembered branch was applied must win. The saved ids
        // are that firm's first chain: 2, 201, 2001, 305 and 404.
        select(add, R.id.spinner_conformity_companies, 1);
        type(add, "Rampada kemirgen izi", "Yem istasyonu eklenmeli");
        assertTrue(ids(stored()).startsWith("2 201 2001 305 404 "));

        // a remembered branch without departments
        Realm realm = Realm.getDefaultInstance();
        // The departments of branch 1002 are emptied in a Realm transaction to test a remembered
        // branch with nothing below it.
        realm.beginTransaction();
        realm.where(ClientBranch.class).equalTo("id", 1002L).findFirst().getDepartments().clear();
        realm.commitTransaction();
        new PrefencesHelper(main).saveLastBranchID(1002);
        main.findViewById(R.id.button_main_non_confirmity).performClick();
        add = next(main, NonConfirmityAddUpdateActivity.class);
        assertEquals("Anadolu Gıda / Lezzet Lokantası / Beşiktaş Şube / - / -", place(add));
        // Even from a branch with empty lower levels, choosing another firm still fills the whole
        // chain.
        select(add, R.id.spinner_conformity_companies, 1);
        assertEquals("Ege Lojistik / Ege Depoculuk / İzmir Depo / Yükleme Alanı / Rampa 1", place(add));
    }

    @Test
    public void aNonConformityGoneFromThePhoneIsSavedAsNew() {
        MainActivity main = logIn("teknisyen", "tek123");
        // Id 99 matches no stored non-conformity. Saving then creates a new record and closes the
        // screen instead of failing.
        NonConfirmityAddUpdateActivity add = Robolectric.buildActivity(NonConfirmityAddUpdateActivity.class,
                new Intent(main, NonConfirmityAddUpdateActivity.class)
                        .putExtra(NonConfirmityAddUpdateActivity.EXTRA_NON_CONFIRMITY_ID, 99L)).setup().get();
        type(add, "Depoda fare izi", "Yem istasyonu eklenmeli");
        assertTrue(add.isFinishing());
        assertEquals("Depoda fare izi", stored().getDefinition());
    }
}
