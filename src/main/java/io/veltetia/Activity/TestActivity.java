/*
 * Lets a technician test each monitor of one work order, then close or pause the order. The order
 * is loaded from the database by the id in the launching intent or the saved state, and its
 * monitors fill a list. A scanned barcode, or a monitor's cannot-scan option, picks mCurrMonitor,
 * which MonitorDataActivity then edits. The pause button, the back key and quit results go through
 * quitWorkOrder. It may send the user to the service report before finishing. mCurrMonitor is
 * shared between the list callback, the result handler and the saved state, so it must be set
 * before any monitor activity starts.
 */
package io.veltetia.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import io.veltetia.Adapter.MonitorListAdapter;
import io.veltetia.Data.DatabaseHelperMonitor;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Data.PrefencesHelper;
import io.veltetia.Model.WorkOrder;
import io.veltetia.Model.WorkOrderMonitor;
import io.veltetia.R;
import io.veltetia.Util.DateUtil;

public class TestActivity extends BaseActivity implements MonitorListAdapter.OnItemCantScanQRBtnClickListener,
        View.OnClickListener {

    /**
     * Bundle key under which the work order id is read from the launching intent and also written
     * to the saved state.
     */
    public static final String EXTRA_WORKORDER_ID = "TestActivityWorkorderID";

    private static final String STATE_MONITOR_ID = "MonitorID";

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which activity
     * returned.
     */
    private static final short QUIT_QR_REQUEST_CODE = 10;

    private static final short QUIT_CANT_SCAN_BARCODE_REQUEST_CODE = 20;

    private static final short MONITOR_QR_REQUEST_CODE = 30;

    private static final short ITEM_CANT_SCAN_BARCODE_REQUEST_CODE = 40;

    private static final short MONITOR_DATA_REQUEST_CODE = 50;

    private static final short SERVICE_REPORT_REQUEST_CODE = 60;

    private static final short QUIT_OPT_SCAN_BARCODE = 0;

    private static final short QUIT_OPT_SCAN_NFC = 1;

    private static final short QUIT_OPT_CANT_SCAN = 2;

    /**
     * Matches the position of the damaged-QR entry in R.array.cant_scan_monitor_qr_options, the
     * only option that asks for a new barcode.
     */
    private static final short CANT_SCN_MNTR_QR_OPT_DAMAGED_QR = 3;

    private static final String TAG = "TestActivity";

    private MonitorListAdapter mMonitorListAdapter;

    private WorkOrder mWorkOrder;

    /**
     * Monitor being tested or rescanned; it must be non-null before startMonitorActivity runs.
     */
    private WorkOrderMonitor mCurrMonitor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        long workOrderID;
        if (savedInstanceState != null) {
            workOrderID = savedInstanceState.getLong(EXTRA_WORKORDER_ID);
            // The id is saved as a long and cast to int for the lookup; -1 means no monitor was
            // selected when the state was saved.
            int monitorID = (int) savedInstanceState.getLong(STATE_MONITOR_ID);
            if (monitorID != -1) {
                mCurrMonitor = DatabaseHelperMonitor.getWorkOrderMonitor(getRealm(), monitorID);
            }
        } else {
            workOrderID = getIntent().getLongExtra(EXTRA_WORKORDER_ID, -1);
        }
        // A -1 from either source means no work order can be shown, so the activity closes before
        // touching any view.
        if (workOrderID == -1) {
            Log.e(TAG, "Error with getting workorder ID from Workorder Login Activity or Saved Instance");
            finish();
            return;
        }
        mWorkOrder = DatabaseHelperWorkOrder.getWorkOrder(getRealm(), workOrderID);
        if (mWorkOrder == null || mWorkOrder.getMonitors() == null) {
            Log.e(TAG, "Error with getting workorder or workorder data from DB");
            finish();
            return;
        }
        initList();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, so the stored synced flag is cleared while a
        // test is open.
        new PrefencesHelper(this).setIsSynced(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_WORKORDER_ID, mWorkOrder.getId());
        if (mCurrMonitor != null) {
            outState.putLong(STATE_MONITOR_ID, mCurrMonitor.getId());
        } else {
            // Stores -1 as the no-monitor marker that onCreate checks, rather than leaving the key
            // out.
            outState.putLong(STATE_MONITOR_ID, -1);
        }
    }

    private void initList() {
        if (mWorkOrder != null) {
            ((TextView) findViewById(R.id.textView_test_cust_title)).setText(mWorkOrder.getClientName());
        }
        ListView lv = findViewById(R.id.listView_tests);
        // The activity is passed both as context and as the listener for each row's cannot-scan
        // button.
        lv.setAdapter(mMonitorListAdapter = new MonitorListAdapter(this, mWorkOrder.getMonitors(), this));
    }

    private void initViews() {
        // Set button listeners
        findViewById(R.id.button_job_close).setOnClickListener(this);
        findViewById(R.id.button_job_pause).setOnClickListener(this);
        findViewById(R.id.button_job_non_confirmity_for_customer).setOnClickListener(this);
        findViewById(R.id.button_job_old_non_confirmity_for_customer).setOnClickListener(this);
        Button qrScan = findViewById(R.id.button_test_scan_qr);
        // With an empty monitor list there is nothing to match a scan against, so scanning is
        // disabled.
        qrScan.setEnabled(mMonitorListAdapter.getCount() != 0);
        qrScan.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from any child activity ends here with a toast, so no case below sees
        // RESULT_CANCELED.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, R.string.text_canceled, Toast.LENGTH_SHORT).show();
            return;
        }
        String branchBarcodeText;
        switch (requestCode) {
            case QUIT_QR_REQUEST_CODE: {
                branchBarcodeText = data.getStringExtra(QrScanActivity.EXTRA_BARCODE);
                // The scanned text must equal the work order's own barcode before the order may be
                // quit.
                if (mWorkOrder.getBarcodeValue().equals(branchBarcodeText)) {
                    quitWorkOrder();
                } else {
                    Toast.makeText(this, R.string.error_qr_code_didnt_match, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case QUIT_CANT_SCAN_BARCODE_REQUEST_CODE: {
                String comment = data.getStringExtra(CantScanBarcodeActivity.EXTRA_COMMENT);
                // The reason for not scanning is saved on the work order before quitting, so the
                // quit goes ahead without a barcode match.
                DatabaseHelperWorkOrder.setCantScanComment(getRealm(), mWorkOrder, comment);
                quitWorkOrder();
                break;
            }
            case MONITOR_QR_REQUEST_CODE: {
                String monitorBarcodeText = data.getStringExtra(QrScanActivity.EXTRA_BARCODE);
                if (findMonitor(monitorBarcodeText)) {
                    startMonitorActivity();
                }
                break;
            }
            // mCurrMonitor was set in onItemCantScanButtonClick; its barcode is replaced by the
            // newly scanned one and testing continues.
            case ITEM_CANT_SCAN_BARCODE_REQUEST_CODE:
                try {
                    String newItemBarcodeText = data.getStringExtra(QrScanActivity.EXTRA_BARCODE);
                    DatabaseHelperMonitor.updateMonitorBarcodeValue(getRealm(), mCurrMonitor, newItemBarcodeText);
                    startMonitorActivity();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.error_invalid_barcode, Toast.LENGTH_SHORT).show();
                }
                break;
            case MONITOR_DATA_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    updateView();
                }
                break;
            }
            case SERVICE_REPORT_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    quitWorkOrder();
                }
                break;
            }
        }
    }

    private void updateView() {
        // Reloads the work order from the database so the edits made in MonitorDataActivity are
        // read before the list is redrawn.
        mWorkOrder = DatabaseHelperWorkOrder.getWorkOrder(this.getRealm(),mWorkOrder.getId());
        mMonitorListAdapter.notifyDataSetChanged();
    }

    private void quitWorkOrder() {
        // Puts the order in STATE_MISSING_MONITORS with the current time stamp string, even when
        // all monitors turn out to be scanned.
        DatabaseHelperWorkOrder.updateWorkOrderState(getRealm(),mWorkOrder, WorkOrder.STATE_MISSING_MONITORS, null, DateUtil.getCurrentAsStampString());
        // Only a fully scanned order goes on to the service report check; otherwise the activity
        // simply closes.
        if (checkMonitors()) {
            attemptFinish();
        } else {
            finish();
        }
    }

    private void startMonitorActivity() {
        Intent i = new Intent(TestActivity.this, MonitorDataActivity.class);
        // Two slots are sent, but only the monitor id index is filled here, so the other slot
        // stays 0.
        long[] extra = new long[2];
        extra[MonitorDataActivity.EXTRA_MONITOR_ID_INDEX] = mCurrMonitor.getId();
        i.putExtra(MonitorDataActivity.EXTRA_INT_ARRAY, extra);
        startActivityForResult(i, MONITOR_DATA_REQUEST_CODE);
    }

    private boolean findMonitor(String barcodeText) {
        try {
            // The first monitor whose barcode number equals the scanned text wins and becomes
            // mCurrMonitor.
            for (WorkOrderMonitor m : mWorkOrder.getMonitors()) {
                if (m.getBarcodeNo().equals(barcodeText)) {
                    mCurrMonitor = m;
                    return true;
                }
            }
            Toast.makeText(this, R.string.error_qr_code_didnt_match,
                    Toast.LENGTH_SHORT).show();
            return false;
        } catch (NumberFormatException e) {
            Log.e(TAG, "MONITOR NO HATALI" + e.getMessage());
            Toast.makeText(this, R.string.error_invalid_barcode, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean checkMonitors() {
        // Returns true only when every monitor is scanned, which includes an empty list. In that
        // case it also hides the scan and pause buttons, so callers get this side effect as well
        // as the result.
        for (WorkOrderMonitor m : mWorkOrder.getMonitors()) {
            if (!m.isScanned()) {
                return false;
            }
        }
        findViewById(R.id.button_test_scan_qr).setVisibility(View.GONE);
        findViewById(R.id.button_job_pause).setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onItemCantScanButtonClick(final WorkOrderMonitor monitor) {
        mCurrMonitor = monitor;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TestActivity.this);
        alertDialogBuilder.setTitle(R.string.text_please_select_cause);
        alertDialogBuilder.setItems(R.array.cant_scan_monitor_qr_options,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case CANT_SCN_MNTR_QR_OPT_DAMAGED_QR:
                                Toast.makeText(getApplicationContext(), R.string.text_scan_new_barcode, Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(getApplicationContext(), QrScanActivity.class);
                                startActivityForResult(i, ITEM_CANT_SCAN_BARCODE_REQUEST_CODE);
                                break;
                            default:
                                // Any other option is saved as the monitor's status, shifted by
                                // one, with the current time stamp: choosing option 0 stores
                                // status 1, option 2 stores 3.
                                mCurrMonitor = DatabaseHelperMonitor.updateMonitorCheckDateAndStatus(
                                        getRealm(), monitor, DateUtil.getCurrentAsStamp(), (which + 1));
                                mMonitorListAdapter.notifyDataSetChanged();
                                // Only called for its side effect of hiding the scan and pause
                                // buttons once the last monitor is done.
                                checkMonitors();
                                break;
                        }
                    }
                });
        alertDialogBuilder.show();
    }

    private void attemptFinish() {
        // When the service report is not filled in, ServiceReportActivity opens. Its RESULT_OK
        // calls quitWorkOrder again, which re-checks before finishing.
        if (!mWorkOrder.isServiceReportOk()) {
            Toast.makeText(this, R.string.text_please_fill_costumer_report, Toast.LENGTH_SHORT).show();
            Intent i = new Intent(TestActivity.this, ServiceReportActivity.class);
            i.putExtra(ServiceReportActivity.EXTRA_WORK_ORDER_ID, mWorkOrder.getId());
            startActivityForResult(i, SERVICE_REPORT_REQUEST_CODE);
        } else {
            finish();
        }
    }

    /**
     * Override back button's behavior
     */
    @Override
    public void onBackPressed() {
        // Back never just pops the screen; it saves the quit state and may lead to the service
        // report first.
        quitWorkOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_test_scan_qr:
                Intent QRIntent = new Intent(this, QrScanActivity.class);
                startActivityForResult(QRIntent, MONITOR_QR_REQUEST_CODE);
                break;
            case R.id.button_job_pause:
                quitWorkOrder();
                break;
            case R.id.button_job_close:
                // Unlike pause, closing skips the all-monitors-scanned check and goes straight to
                // the service report check.
                DatabaseHelperWorkOrder.updateWorkOrderState(getRealm(),mWorkOrder, WorkOrder.STATE_MISSING_MONITORS,
                        null, DateUtil.getCurrentAsStampString());
                attemptFinish();
                break;
            case R.id.button_job_non_confirmity_for_customer:
                Intent intent = new Intent(this, NonConfirmityAddUpdateActivity.class);
                intent.putExtra(NonConfirmityAddUpdateActivity.EXTRA_BRANCH_ID, mWorkOrder.getBranchid());
                // Locks the branch choice so the new non-conformity is tied to this work order's
                // branch.
                intent.putExtra(NonConfirmityAddUpdateActivity.EXTRA_LOCK_BRANCH_SPINNER, true);
                startActivity(intent);
                break;
            case R.id.button_job_old_non_confirmity_for_customer:
                Intent i = new Intent(this, NonConformityListActivity.class);
                i.putExtra(NonConformityListActivity.EXTRA_BRANCH_NAME, mWorkOrder.getBranchName());
                startActivity(i);
                break;
            default:
                break;
        }
    }

}
