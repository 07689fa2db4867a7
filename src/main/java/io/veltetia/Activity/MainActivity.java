/*
 * Home screen for the stored user: it shows the user's name and company, a list of work orders
 * from the local Realm store, and warning rows that count records not yet synced. A sync is
 * started through the inherited attemptSyncData from the sync button, swipe-to-refresh, logout or
 * a device-id error. onNetworkConnectionStart then shows the progress bar, and onDataSynced hides
 * it, stores the combined sync flag, and either shows a per-category status dialog or completes a
 * pending logout. The mLogginOut flag carries the logout request across the asynchronous sync.
 * refreshView reloads the list and counters on every resume and after an OK activity result.
 */
package io.veltetia.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.veltetia.Adapter.WorkOrderListAdapter;
import io.veltetia.Data.DatabaseHelperNonConformity;
import io.veltetia.Data.DatabaseHelperUser;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.Company;
import io.veltetia.Model.NonConfirmity;
import io.veltetia.Model.User;
import io.veltetia.Model.WorkOrder;
import io.veltetia.Network.NetworkUtil;
import io.veltetia.R;
import io.veltetia.Util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends NetworkActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private View mProgressView;

    /**
     * List handed to the adapter in initComponents; onItemClick looks up clicked positions
     * directly in it.
     */
    private List<WorkOrder> mWorkOrders;
    /**
     * Created in initComponents only when the work-order query returns a non-null list;
     * refreshView calls it without a null check.
     */
    private WorkOrderListAdapter mListAdapterWorkOrders = null;
    /**
     * Set when the user asks to exit or the device id is rejected. It makes onDataSynced log out
     * instead of showing the status dialog, and makes a second exit press log out at once.
     */
    private boolean mLogginOut = false;
    private User mUser = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read before initViews because initViews uses it for the name label, the company label
        // and the admin check.
        mUser = DatabaseHelperUser.getUser(getRealm());

        initViews();
        // initViews must run first: it assigns mProgressView. initComponents then builds the
        // adapter that refreshView and onItemClick rely on.
        initComponents();
    }

    @Override
    protected void onDataSynced(Boolean... params) {
        showProgress(false);
        refreshView();
        if (params[0] != null && !params[0]) {
            Toast.makeText(this, R.string.error_while_sync_user_data, Toast.LENGTH_SHORT).show();
        }
        if (params[1] != null && !params[1]) {
            Toast.makeText(this, R.string.error_while_sync_non_confirmites, Toast.LENGTH_SHORT).show();
        }
        // Only the first two results decide the stored flag; index 2 (meds) appears in the dialog
        // but never affects it.
        boolean isSynced = params[0] != null && params[1] != null && (params[0] && params[1]);
        mPrefencesHelper.setIsSynced(isSynced);
        // The isFinishing check keeps a closing activity from starting the login screen.
        if (mLogginOut && !isFinishing()) {
            clearDataAndLogOut(true);
        } else {
            String title = getString(R.string.text_sync_status);
            String okString = getString(R.string.text_ok);
            String errorString = getString(R.string.text_error);

            String workOrders = getString(R.string.text_workOrders);
            String nonConfirmityes = getString(R.string.nonConformities);
            String meds = getString(R.string.meds);

            StringBuilder status = new StringBuilder();
            status.append(workOrders + "..." + (params[0] != null && params[0] ? okString : errorString) + '\n');
            status.append(nonConfirmityes + "..." + (params[1] != null && params[1] ? okString : errorString) + '\n');
            status.append(meds + "..." + (params[2] != null && params[2] ? okString : errorString) + '\n');

            AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
            adBuilder.setTitle(title);
            adBuilder.setMessage(status);
            adBuilder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adBuilder.show();

            refreshView();
        }
    }

    /**
     * The company label is filled only while it is still empty, so later calls skip the company
     * query. The warning counters and the work-order list are rebuilt from the database on every
     * call.
     */
    private void refreshView() {
        TextView companyView = findViewById(R.id.textView_user_company);
        if (companyView.getText().equals("")) {
            List<Company> companies = DatabaseHelperUser.getCompanyes(getRealm());
            if (mUser != null && companies != null && companies.size() > 0) {
                String companyText;
                // Any user type containing the substring "admin" counts as admin and shows "Admin"
                // instead of the first company name.
                if (mUser.getType().contains("admin")) {
                    companyText = "Admin";
                } else {
                    companyText = companies.get(0).getName();
                }
                ((TextView) findViewById(R.id.textView_user_company)).setText(companyText);
            }
        }
        initNotSyncView();
        mListAdapterWorkOrders.deleteAllData();
        mListAdapterWorkOrders.addAllData(DatabaseHelperWorkOrder.getWorkOrders(getRealm(), false));
        mListAdapterWorkOrders.notifyDataSetChanged();

        // The "nothing to show" text is visible exactly when the reloaded adapter holds no rows.
        boolean showNothingText = mListAdapterWorkOrders.getCount() == 0;
        findViewById(R.id.textView_main_nothing_to_show).setVisibility(showNothingText ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onLoginError(String error) {

    }

    @Override
    protected void onDeviceIdError() {
        Toast.makeText(this, R.string.error_device_id, Toast.LENGTH_SHORT).show();
        mLogginOut = true;
        attemptSyncData(false);
    }

    @Override
    protected void onNetworkConnectionStart() {
        showProgress(true);
    }

    private void initViews() {
        findViewById(R.id.button_main_exit).setOnClickListener(this);
        findViewById(R.id.button_main_non_confirmity).setOnClickListener(this);
        findViewById(R.id.button_main_old_non_confirmities).setOnClickListener(this);
        findViewById(R.id.button_main_sync).setOnClickListener(this);

        initNotSyncView();

        if (mUser != null) {
            boolean isAdmin = mUser.getType().contains("admin");
            TextView userView = findViewById(R.id.textView_user_nameSurn);
            userView.setText(mUser.getNameSurname());
            if (mPrefencesHelper.getIsDevelop()) {
                userView.setTextColor(Color.RED);
            }

            List<Company> companies = DatabaseHelperUser.getCompanyes(getRealm());
            if (companies != null && companies.size() > 0) {
                String companyText;
                if (isAdmin) {
                    companyText = "Admin";
                } else {
                    companyText = companies.get(0).getName();
                }
                ((TextView) findViewById(R.id.textView_user_company)).setText(companyText);
            }

            if (!isAdmin) {
                findViewById(R.id.button_main_non_confirmity).setVisibility(View.GONE);
            }
        }

        mProgressView = findViewById(R.id.progressBar_main_sync);
    }

    /**
     * Each of the three warning rows is shown, with its count, only when its database count is
     * above zero, and is hidden otherwise. Only the non-conformity row gets a click listener,
     * which opens showNonConfirmityesDialog.
     */
    private void initNotSyncView() {

        LinearLayout llWarningView = findViewById(R.id.linearLayout_warning_layout_field);
        View notSyncedWorkOrderView = llWarningView.findViewById(R.id.view_not_synced_workorder);
        View notSyncedNonConformityView = llWarningView.findViewById(R.id.view_not_synced_nonconformity);
        View notSyncedClosedNonConformityView = llWarningView.findViewById(R.id.view_not_synced_closednonconformity);
        long notSyncedWorkordersSize = DatabaseHelperWorkOrder.getNotSyncedWorkordersSize(getRealm());
        long notSyncedConfSize = DatabaseHelperNonConformity.getNotSyncedNonConfSize(getRealm());
        long notSyncedClosedConfSize = DatabaseHelperNonConformity.getNotSyncedClosedNonConfSize(getRealm());

        if (notSyncedWorkordersSize > 0) {
            notSyncedWorkOrderView.setVisibility(View.VISIBLE);

            ((TextView) notSyncedWorkOrderView.findViewById(R.id.textView_not_synced_count)).setText(String.valueOf(notSyncedWorkordersSize));
            ((TextView) notSyncedWorkOrderView.findViewById(R.id.textView_not_synced_comment)).setText(R.string.text_waiting_workorders_to_sync);
        } else {
            notSyncedWorkOrderView.setVisibility(View.GONE);
        }

        if (notSyncedConfSize > 0) {
            notSyncedNonConformityView.setVisibility(View.VISIBLE);

            ((TextView) notSyncedNonConformityView.findViewById(R.id.textView_not_synced_count)).setText(String.valueOf(notSyncedConfSize));
            ((TextView) notSyncedNonConformityView.findViewById(R.id.textView_not_synced_comment)).setText(R.string.text_waiting_non_conf_to_sync);
            notSyncedNonConformityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNonConfirmityesDialog();
                }
            });
        } else {
            notSyncedNonConformityView.setVisibility(View.GONE);
        }

        if (notSyncedClosedConfSize > 0) {
            notSyncedClosedNonConformityView.setVisibility(View.VISIBLE);

            ((TextView) notSyncedClosedNonConformityView.findViewById(R.id.textView_not_synced_count)).setText(String.valueOf(notSyncedClosedConfSize));
            ((TextView) notSyncedClosedNonConformityView.findViewById(R.id.textView_not_synced_comment)).setText(R.string.text_waiting_closed_non_conf_to_sync);
        } else {
            notSyncedClosedNonConformityView.setVisibility(View.GONE);
        }

    }

    void showNonConfirmityesDialog() {

        // Building a dialog on a finishing activity would fail to attach to a window, so it
        // returns early.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final ListView lv = new ListView(this);
        dialog.setView(lv);
        dialog.setTitle(R.string.nonConformities);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });

        final List<NonConfirmity> nonConfirmities = DatabaseHelperNonConformity.getNonConformities(getRealm(),false, null);
        List<String> listViewContent = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", DateUtil.getLocale(this));

        for (NonConfirmity nonConfirmity : nonConfirmities) {
            String timestamp = nonConfirmity.getDate();
            if (timestamp != null) {
                // The last character of the stored date is dropped and the rest is read as
                // seconds. For example, "12345Z" becomes 12345 s, or 12345000 ms for Date. Any
                // other non-numeric content makes parseLong throw.
                timestamp = timestamp.substring(0, timestamp.length() - 1);
                listViewContent.add(formatter.format(new Date(Long.parseLong(timestamp) * 1000)));
            } else {
                listViewContent.add("No Date");
            }
        }
        lv.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listViewContent));
        // Kept in a local because inside the anonymous listener "this" refers to the listener, not
        // the activity.
        final MainActivity activity = this;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(activity, NonConfirmityAddUpdateActivity.class);
                // Position i matches nonConfirmities.get(i) because listViewContent got exactly
                // one entry per item, in the same order.
                intent.putExtra(NonConfirmityAddUpdateActivity.EXTRA_NON_CONFIRMITY_ID, nonConfirmities.get(i).getID());
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * The adapter and list click handler are wired only when the query returns a non-null list;
     * the swipe listener is always set.
     */
    private void initComponents() {
        ListView mListViewWorkOrders = findViewById(R.id.list_view_jobs);
        if ((mWorkOrders = DatabaseHelperWorkOrder.getWorkOrders(getRealm(), false)) != null) {
            mListAdapterWorkOrders = new WorkOrderListAdapter(this, mWorkOrders);

            mListViewWorkOrders.setOnItemClickListener(this);
            mListViewWorkOrders.setAdapter(mListAdapterWorkOrders);

            boolean showNothingText = mListAdapterWorkOrders.getCount() == 0;
            findViewById(R.id.textView_main_nothing_to_show).setVisibility(showNothingText ? View.VISIBLE : View.GONE);
        }

        final SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout_main_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                attemptSyncData(false);
                // The swipe spinner is cleared at once; sync progress is shown by the separate
                // progress bar via showProgress.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * On the first press, if the device is online and the last sync did not fully succeed, it
     * syncs first and onDataSynced completes the logout. Offline or already synced, it logs out
     * now. A second press while the flag is set logs out at once without a toast.
     */
    private void attemptLogOut() {
        if (mLogginOut) {
            clearDataAndLogOut(false);
        } else {
            mLogginOut = true;
            if (NetworkUtil.checkInternetConnection(this) && !mPrefencesHelper.getIsSynced()) {
                Toast.makeText(this, R.string.text_please_vait_sync, Toast.LENGTH_SHORT).show();
                attemptSyncData(false);
            } else {
                clearDataAndLogOut(true);
            }
        }
    }

    private void startNonConfirmityListActivity() {
        startActivity(new Intent(this, NonConformityListActivity.class));
    }

    private void startAddNonConformityActivity() {
        startActivity(new Intent(getApplicationContext(), NonConfirmityAddUpdateActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, R.string.text_canceled, Toast.LENGTH_SHORT).show();
        } else if (resultCode == RESULT_OK) {
            refreshView();
        }
    }

    public static void showNotSupportedToast(Context cx) {
        Toast.makeText(cx, "Not Supported Yet", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as an index into mWorkOrders.
        WorkOrder clickedWorkOrder = mWorkOrders.get(position);
        if (clickedWorkOrder != null) {
            Intent i = new Intent(this, WorkorderLoginActivity.class);
            i.putExtra(WorkorderLoginActivity.EXTRA_WORKORDER_ID, clickedWorkOrder.getId());
            startActivity(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_main_exit:
                attemptLogOut();
                break;
            case R.id.button_main_non_confirmity:
                startAddNonConformityActivity();
                break;
            case R.id.button_main_old_non_confirmities:
                startNonConfirmityListActivity();
                break;
            case R.id.button_main_sync:
                attemptSyncData(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the list is loaded there and again here; it picks up
        // changes made in other screens.
        refreshView();
    }

    /**
     * Logs the user out in the database and opens LoginActivity; this activity is not finished
     * here.
     */
    private void clearDataAndLogOut(boolean showToast) {
        DatabaseHelperUser.logOutUser(getRealm());
        if (showToast) {
            Toast.makeText(this, R.string.text_logged_out, Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Shows the progress UI.
     */
    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
