/*
 * Presents a form for creating or editing a non-conformity record, in which cascading spinners
 * choose company, client, branch, department and sub-department, and others choose a type and a
 * priority. onCreate loads the companies and, when an ID extra is given, the existing record; it
 * then builds the views and preselects a branch. Selection callbacks copy each choice into the
 * mSelected* fields and refill the next spinner down. The spinnerLock flag stops those callbacks
 * from overwriting a branch chosen in code. attemptSave writes the collected fields through
 * DatabaseHelperNonConformity and marks the data as unsynced.
 */
package io.veltetia.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.veltetia.Adapter.CustomerSpinnerAdapter;
import io.veltetia.Data.DatabaseHelperNonConformity;
import io.veltetia.Data.DatabaseHelperUser;
import io.veltetia.Data.PrefencesHelper;
import io.veltetia.Model.Client;
import io.veltetia.Model.ClientBranch;
import io.veltetia.Model.Company;
import io.veltetia.Model.Department;
import io.veltetia.Model.NonConfirmity;
import io.veltetia.Model.NonConfornityType;
import io.veltetia.Model.SubDepartmant;
import io.veltetia.Model.User;
import io.veltetia.R;
import io.veltetia.Util.BitmapUtil;
import io.veltetia.Util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state lives in the mSelected* fields, where an ID of 0 and a name of "" mean nothing
 * is chosen at that level; those fields, not the spinners, are what gets saved.
 */
public class NonConfirmityAddUpdateActivity extends ConformityActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = NonConfirmityAddUpdateActivity.class.getSimpleName();
    public static final String EXTRA_BRANCH_ID = "BranchID";
    public static final String EXTRA_LOCK_BRANCH_SPINNER = "LockBranchSpinner";
    public static final String EXTRA_NON_CONFIRMITY_ID = "NON_CONFIRMITY";

    private Spinner sCompanies;
    private Spinner sClient;
    private Spinner sBranch;
    private Spinner sDepartment;
    private Spinner sSubDept;
    private Spinner sType;
    private Spinner sPriority;

    private List<Company> mCompanyes;
    private List<NonConfornityType> types;

    /**
     * Starts as a new record. In update mode it is replaced by the stored record, whose IDs the
     * fill methods use to preselect matching spinner rows.
     */
    private NonConfirmity mNonConfirmity = new NonConfirmity();

    private long mSelectedCompanyID = 0;
    private long mSelectedClientID = 0;
    private long mSelectedBranchID = 0;
    private long mSelectedDepartmentID = 0;
    private long mSelectedSubDepartmentID = 0;

    private String mSelectedClientName = "";
    private String mSelectedBranchName = "";
    private String mSelectedDepartmentName = "";
    private String mSelectedSubDepartmentName = "";

    private String mPictureBase64 = null;
    private String mDefinition = null;
    private String mSuggestion = null;
    private long mTypeID = 0;
    /**
     * Priority as stored, which is the spinner position plus one; 0 means the priority spinner has
     * reported no selection yet.
     */
    private int mPriority = 0;

    private View mProgressView;

    private Company mSelectedCompany = null;
    private Client mSelectedClient = null;
    private ClientBranch mSelectedBranch = null;
    private Department mSelectedDepartment = null;
    private SubDepartmant mSelectedSubDepartment = null;

    /**
     * True while chooseBranch's programmatic selections are still reaching onItemSelected. It
     * makes the company, client and branch callbacks skip their usual refill, so the chosen branch
     * is not reset to position 0. It is cleared by a sub-department selection, by an empty
     * sub-department list, or by a branch without departments.
     */
    private boolean spinnerLock = false;
    boolean mUpdate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_confirmity_add_update);
        PrefencesHelper helper = new PrefencesHelper(this);
        // An ID of -1 means create mode; any other value is looked up as an existing record to
        // edit.
        long nonConfirmityID = getIntent().getLongExtra(EXTRA_NON_CONFIRMITY_ID, -1);
        // The branch extra is read as an int and widened to long, so -1 still serves as the "not
        // given" sentinel.
        long branchID = getIntent().getIntExtra(EXTRA_BRANCH_ID, -1);
        boolean lockBranchSpinner = getIntent().getBooleanExtra(EXTRA_LOCK_BRANCH_SPINNER, false);
        if (branchID == -1) {
            // Falls back to the branch saved in onStop, so a new record opens on the last used
            // branch.
            branchID = helper.getLastBranchID();
        }
        mCompanyes = DatabaseHelperUser.getCompanyes(getRealm());
        // The spinners cannot be filled without the company list, so the screen closes instead of
        // showing empty selectors.
        if (mCompanyes == null) {
            Log.e(TAG, "Error while getting companies from DB");
            finish();
            return;
        }
        if (nonConfirmityID != -1) { // update
            mNonConfirmity = DatabaseHelperNonConformity.getNonConformity(getRealm(), nonConfirmityID);
            if (mNonConfirmity != null) {
                mSelectedCompanyID = mNonConfirmity.getCompanyID();
                mDefinition = mNonConfirmity.getDefinition();
                mSuggestion = mNonConfirmity.getSuggestion();
                mPictureBase64 = mNonConfirmity.getPictureBase64();
                mUpdate = true;
            } else {
                mNonConfirmity = new NonConfirmity();
            }
        }
        // initViews must run before chooseBranch, because chooseBranch uses the spinner fields
        // that initViews assigns.
        initViews();
        if (branchID != -1) {
            chooseBranch(branchID, lockBranchSpinner);
        } else {
            sCompanies.setSelection(0);
        }
    }

    /**
     * Save the selected branchID if activity is stopped
     */
    @Override
    protected void onStop() {
        super.onStop();
        // A 0 ID means no branch was resolved, for example when the company has no clients, so the
        // previous saved branch is kept.
        if (mSelectedBranchID != 0)
            new PrefencesHelper(this).saveLastBranchID(mSelectedBranchID);
    }

    /**
     * If a branch ID is given, iterate through all companies -> clients -> branches to fill the spinners
     * @param branchID The branch ID to select
     * @param lockSpinner Disable the spinners
     */
    private void chooseBranch(long branchID, boolean lockSpinner) {
        // Scans every company, client and branch for the given ID. On a match it sets the lock,
        // then sets each spinner's selection and fills the child spinners directly, since the lock
        // makes the listener skip those levels. The scan does not stop at the first match. Passing
        // lockSpinner=true disables the three upper spinners, overriding the admin check in
        // initViews.
        for (int j = 0; j < mCompanyes.size(); j++) {
            Company company = mCompanyes.get(j);
            for (int i = 0; i < company.getClients().size(); i++) {
                Client client = company.getClients().get(i);
                for (int k = 0; k < client.getBranches().size(); k++) {
                    ClientBranch branch = client.getBranches().get(k);
                    if (branchID == branch.getId()) {
                        // Must be set before the setSelection calls, because the selection
                        // callbacks fire later and would otherwise refill the clients with
                        // position 0.
                        spinnerLock = true;
                        sCompanies.setSelection(j, true);
                        mSelectedCompany = company;
                        mSelectedCompanyID = company.getId();
                        sCompanies.setEnabled(!lockSpinner);
                        fillClientSpinner(company.getClients());
                        sClient.setSelection(i);
                        mSelectedClient = client;
                        mSelectedClientID = client.getId();
                        mSelectedClientName = client.getName();
                        sClient.setEnabled(!lockSpinner);
                        fillBranchSpinner(client.getBranches());
                        sBranch.setSelection(k);
                        mSelectedBranch = branch;
                        mSelectedBranchID = branch.getId();
                        mSelectedBranchName = branch.getName();
                        sBranch.setEnabled(!lockSpinner);
                        fillDepartmantSpinner(branch.getDepartments());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view ID, so only the camera and save buttons registered in initViews are
        // handled here.
        switch (v.getId()) {
            case R.id.button_non_confirm_camera:
                pickCamera();
                break;
            case R.id.button_non_confirm_save:
                showProgress(true);
                // Disabling the button while attemptSave runs prevents a second tap from inserting
                // the record twice. It is re-enabled only when validation fails.
                v.setEnabled(false);
                if (attemptSave()) {
                    finish();
                } else {
                    v.setEnabled(true);
                    Toast.makeText(getBaseContext(), R.string.error_missing_information, Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }
                break;
        }
    }

    /**
     * Finds views by id and initializes them
     */
    private void initViews() {
        findViewById(R.id.button_non_confirm_save).setOnClickListener(this);
        findViewById(R.id.button_non_confirm_camera).setOnClickListener(this);
        mProgressView = findViewById(R.id.progressBar_nonConf_saving);

        sCompanies = findViewById(R.id.spinner_conformity_companies);
        sCompanies.setOnItemSelectedListener(this);
        fillCompanySpinner(mCompanyes);
        User user = DatabaseHelperUser.getUser(getRealm());
        // Only users whose type string contains "admin" may change the company; everyone else
        // keeps the preselected one.
        sCompanies.setEnabled(user.getType().contains("admin")); // only admins

        sClient = findViewById(R.id.spinner_confirmity_customers);
        sClient.setOnItemSelectedListener(this);

        sBranch = findViewById(R.id.spinner_confirmity_branchs);
        sBranch.setOnItemSelectedListener(this);

        sDepartment = findViewById(R.id.spinner_confirmity_departments);
        sDepartment.setOnItemSelectedListener(this);

        sSubDept = findViewById(R.id.spinner_confirmity_subdeps);
        sSubDept.setOnItemSelectedListener(this);

        sType = findViewById(R.id.spinner_non_confirmity_type);
        sType.setOnItemSelectedListener(this);

        sPriority = findViewById(R.id.spinner_non_confirmity_priority);
        // The priority entries come from a string array resource. Position 0 maps to priority 1 in
        // onItemSelected.
        sPriority.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.CONFIR_PRIORITY)));
        sPriority.setOnItemSelectedListener(this);

        // A null type list leaves the type spinner without an adapter, so mTypeID stays 0 unless a
        // selection occurs.
        types = DatabaseHelperNonConformity.getNonConformityTypes(getRealm());
        if (types != null) {
            ArrayList<String> typesString = new ArrayList<>();
            for (NonConfornityType t : types) {
                typesString.add(t.getName());
            }
            sType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, typesString));
        } else {
            Toast.makeText(this, R.string.error_getting_non_conf_types, Toast.LENGTH_SHORT).show();
        }
        if (mUpdate) {
            TextView title = findViewById(R.id.textViewTitle);
            title.setText(R.string.text_update_non_conformity);

            EditText def = findViewById(R.id.editText_desctription);
            def.setText(mDefinition);

            EditText sug  = findViewById(R.id.editText_suggestion);
            sug.setText(mSuggestion);

            // Restores the stored type by ID rather than position, because the type list order
            // comes from the database.
            for (int i = 0; types != null && i < types.size(); i++) {
                if (types.get(i).getId() == mNonConfirmity.getTypeID()) {
                    sType.setSelection(i);
                }
            }
            // Reverses the position+1 mapping: stored priority 3 selects position 2. A stored 0 is
            // taken as unset and leaves the default row.
            if (mNonConfirmity.getPriority() > 0) {
                sPriority.setSelection(mNonConfirmity.getPriority() - 1);
            }

            // The stored picture is a Base64 string and is decoded for display on the camera
            // button itself.
            if (mPictureBase64 != null) {
                ImageView im = findViewById(R.id.button_non_confirm_camera);
                Bitmap bitmap = BitmapUtil.stringToBitmap(mPictureBase64);
                im.setImageBitmap(bitmap);
                im.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

        }

    }

    /**
     * Tries to save the non conformity
     * @return true if successfully saved
     */
    private boolean attemptSave() {
        // The text fields are read at save time rather than tracked live, so the latest edits are
        // always used.
        mDefinition = ((EditText) findViewById(R.id.editText_desctription)).getText().toString();
        mSuggestion = ((EditText) findViewById(R.id.editText_suggestion)).getText().toString();

        // Definition and suggestion are the only validated fields. Empty selections (ID 0) are
        // saved as they are.
        if (!mDefinition.isEmpty() && !mSuggestion.isEmpty()) {
            if (mUpdate) {
                // In update mode the helper receives every field separately along with the stored
                // object, rather than the object being mutated here.
                DatabaseHelperNonConformity.updateNonConformity(getRealm(), mNonConfirmity, mDefinition, mSuggestion,
                        mSelectedCompanyID, mSelectedClientID, mSelectedBranchID, mSelectedDepartmentID, mSelectedSubDepartmentID,
                        mSelectedClientName, mSelectedBranchName, mSelectedDepartmentName, mSelectedSubDepartmentName,
                        mTypeID, mPriority, mPictureBase64);
            } else {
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
                // Only new records get a creation timestamp and fromServer=false, which marks them
                // as created on this device.
                mNonConfirmity.setDate(DateUtil.getCurrentAsStampString());
                mNonConfirmity.setFromServer(false);
                mNonConfirmity.setTypeID(mTypeID);
                mNonConfirmity.setPriority(mPriority);
                // The picture setter is skipped when no photo was taken, so the object keeps
                // whatever picture value it had.
                if (mPictureBase64 != null)
                    mNonConfirmity.setPicture(mPictureBase64);

                DatabaseHelperNonConformity.insertNonConfirmity(getRealm(), mNonConfirmity);
                Toast.makeText(this, R.string.text_saved, Toast.LENGTH_SHORT).show();
            }
            // Both insert and update clear the synced flag so that a later sync picks up the
            // change.
            new PrefencesHelper(this).setIsSynced(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onImageCaptured(String image) {
        mPictureBase64 = image;
        Bitmap bitmap = BitmapUtil.stringToBitmap(image);
        ImageView im = findViewById(R.id.button_non_confirm_camera);
        im.setImageBitmap(bitmap);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each case reads the parent level's selected object, so a null parent or an out-of-range
        // position throws. The catch logs it and leaves the earlier selection in place.
        try {
            switch (parent.getId()) {
                case R.id.spinner_conformity_companies:
                    // While locked, chooseBranch has already set the company and its clients, so
                    // refilling here would reset the client spinner to row 0.
                    if (spinnerLock)
                        break;
                    mSelectedCompany = mCompanyes.get(position);
                    mSelectedCompanyID = mSelectedCompany.getId();
                    fillClientSpinner(mSelectedCompany.getClients());
                    break;
                case R.id.spinner_confirmity_customers:
                    if (spinnerLock)
                        break;
                    mSelectedClient = mSelectedCompany.getClients().get(position);
                    mSelectedClientID = mSelectedClient.getId();
                    mSelectedClientName = mSelectedClient.getName();
                    fillBranchSpinner(mSelectedClient.getBranches());
                    break;
                case R.id.spinner_confirmity_branchs:
                    if (spinnerLock) {
                        // without departments no later selection releases the lock
                        spinnerLock = mSelectedBranch.getDepartments() != null && mSelectedBranch.getDepartments().size() > 0;
                        break;
                    }
                    mSelectedBranch = mSelectedClient.getBranches().get(position);
                    mSelectedBranchID = mSelectedBranch.getId();
                    mSelectedBranchName = mSelectedBranch.getName();
                    fillDepartmantSpinner(mSelectedBranch.getDepartments());
                    break;
                case R.id.spinner_confirmity_departments:
                    // This case has no lock check: chooseBranch fills the department spinner
                    // without choosing a department, so this callback supplies the department and
                    // cascades to sub-departments.
                    mSelectedDepartment = mSelectedBranch.getDepartments().get(position);
                    mSelectedDepartmentID = mSelectedDepartment.getId();
                    mSelectedDepartmentName = mSelectedDepartment.getName();
                    fillSubDepSpinner(mSelectedDepartment.getSubDepartments());
                    break;
                case R.id.spinner_confirmity_subdeps:
                    mSelectedSubDepartment = mSelectedDepartment.getSubDepartments().get(position);
                    mSelectedSubDepartmentID = mSelectedSubDepartment.getId();
                    mSelectedSubDepartmentName = mSelectedSubDepartment.getName();
                    // A sub-department selection is the last step of the cascade started by
                    // chooseBranch, so user changes from here on refill normally.
                    spinnerLock = false;
                    break;
                case R.id.spinner_non_confirmity_type:
                    mTypeID = types.get(position).getId();
                    break;
                case R.id.spinner_non_confirmity_priority:
                    // Converts the zero-based position into the stored priority: position 0
                    // becomes priority 1.
                    mPriority = position + 1;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fill the Spinner from a list of companies
     */
    private void fillCompanySpinner(List<Company> companies) {
        // In update mode the record's company row is selected by ID. Only the ID is set here;
        // mSelectedCompany is assigned when the selection callback arrives.
        sCompanies.setAdapter(new CustomerSpinnerAdapter(this, companies));
        if (mUpdate) {
            for (int i = 0; i < companies.size(); i++) {
                if (companies.get(i).getId() == mNonConfirmity.getCompanyID()) {
                    mSelectedCompanyID = companies.get(i).getId();
                    sCompanies.setSelection(i);
                }
            }
        } else {
            sCompanies.setSelection(0);
        }
    }

    /**
     * Fill the Spinner from a list of clients
     */
    private void fillClientSpinner(List<Client> clients) {
        // With no clients, every lower spinner is cleared and every lower ID and name is reset to
        // 0 and "". This keeps a save from storing a branch or department that belongs to a
        // different company.
        if (clients == null || clients.size() <= 0) {
            sClient.setAdapter(null);
            sBranch.setAdapter(null);
            sDepartment.setAdapter(null);
            sSubDept.setAdapter(null);
            mSelectedClientID = 0;
            mSelectedClientName = "";
            mSelectedBranchID = 0;
            mSelectedBranchName = "";
            mSelectedDepartmentID = 0;
            mSelectedDepartmentName = "";
            mSelectedSubDepartmentID = 0;
            mSelectedSubDepartmentName = "";
        } else {
            sClient.setAdapter(new CustomerSpinnerAdapter(this, clients));
            // When editing, the row matching the record's client ID is selected, and its ID and
            // name are set at once so they are correct even if the callback is skipped under the
            // lock.
            if (mUpdate) {
                for (int i = 0; i < clients.size(); i++) {
                    if (clients.get(i).getId() == mNonConfirmity.getClientID()) {
                        mSelectedClientID = clients.get(i).getId();
                        mSelectedClientName = clients.get(i).getName();
                        sClient.setSelection(i);
                    }
                }
            } else {
                sClient.setSelection(0);
            }
        }
    }

    /**
     * Fill the Spinner from a list of branches
     */
    private void fillBranchSpinner(List<ClientBranch> branches) {
        // With no branches the lower levels are reset the same way as in fillClientSpinner, and
        // the client selection is left as it is.
        if (branches == null || branches.size() <= 0) {
            sBranch.setAdapter(null);
            sDepartment.setAdapter(null);
            sSubDept.setAdapter(null);
            mSelectedBranchID = 0;
            mSelectedBranchName = "";
            mSelectedDepartmentID = 0;
            mSelectedDepartmentName = "";
            mSelectedSubDepartmentID = 0;
            mSelectedSubDepartmentName = "";
        } else {
            sBranch.setAdapter(new CustomerSpinnerAdapter(this, branches));
            // Restores the stored branch by ID. With no match, the adapter keeps its default row
            // and the IDs come from the selection callback.
            if (mUpdate) {
                for (int i = 0; i < branches.size(); i++) {
                    if (branches.get(i).getId() == mNonConfirmity.getBranchID()) {
                        mSelectedBranchID = branches.get(i).getId();
                        mSelectedBranchName = branches.get(i).getName();
                        sBranch.setSelection(i);
                    }
                }
            } else {
                sBranch.setSelection(0);
            }
        }
    }

    /**
     * Fill the Spinner from a list of departmants
     */
    private void fillDepartmantSpinner(List<Department> departmants) {
        // Unlike the levels above, this one checks size()==0, which is the same test for a list
        // that cannot have a negative size.
        if (departmants == null || departmants.size() == 0) {
            sDepartment.setAdapter(null);
            sSubDept.setAdapter(null);
            mSelectedDepartmentID = 0;
            mSelectedDepartmentName = "";
            mSelectedSubDepartmentID = 0;
            mSelectedSubDepartmentName = "";
        } else {
            sDepartment.setAdapter(new CustomerSpinnerAdapter(this, departmants));
            // In update mode the stored department is preselected. In create mode the first
            // department is chosen, and its callback then fills the sub-departments.
            if (mUpdate) {
                for (int i = 0; i < departmants.size(); i++) {
                    if (departmants.get(i).getId() == mNonConfirmity.getDepartmentID()) {
                        mSelectedDepartmentID = departmants.get(i).getId();
                        mSelectedDepartmentName = departmants.get(i).getName();
                        sDepartment.setSelection(i);
                    }
                }
            } else {
                sDepartment.setSelection(0);
            }
        }
    }

    /**
     * Fill the Spinner from a list of subdepartmants
     */
    private void fillSubDepSpinner(List<SubDepartmant> subDepartmants) {
        // An empty sub-department list means no sub-department callback will come to release the
        // lock, so it is released here.
        if (subDepartmants == null || subDepartmants.size() == 0) {
            sSubDept.setAdapter(null);
            mSelectedSubDepartmentID = 0;
            mSelectedSubDepartmentName = "";
            spinnerLock = false;
        } else {
            sSubDept.setAdapter(new CustomerSpinnerAdapter(this, subDepartmants));
            // Same ID-based restore as the higher levels. A match sets the ID and name directly
            // instead of waiting for onItemSelected.
            if (mUpdate) {
                for (int i = 0; i < subDepartmants.size(); i++) {
                    if (subDepartmants.get(i).getId() == mNonConfirmity.getSubDepartmentID()) {
                        mSelectedSubDepartmentID = subDepartmants.get(i).getId();
                        mSelectedSubDepartmentName = subDepartmants.get(i).getName();
                        sSubDept.setSelection(i);
                    }
                }
            } else {
                sSubDept.setSelection(0);
            }
        }
    }

    /**
     * Shows or hides the progress indicator.
     */
    private void showProgress(final boolean show) {
        // INVISIBLE keeps the indicator's layout space, so showing and hiding it does not shift
        // the form.
        mProgressView.setVisibility(show ? View.VISIBLE :  View.INVISIBLE);
    }
}
